/*
 * Notification display styles; code is reported as show_type.
 */
package sg.bigo.stalar.component.push

enum class ShowType(val code: Int) {
    SHOW_NOTIFICATION_DEFAULT(0)
}
