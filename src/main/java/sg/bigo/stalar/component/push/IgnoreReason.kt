/*
 * Reasons PushItem.isValid drops a push; comment is sent as ignore_reason.
 */
package sg.bigo.stalar.component.push

enum class IgnoreReason(val comment: String) {
    UID_CHANGED("uid is changed."),
    VERSION_CHECK("version check")
}
