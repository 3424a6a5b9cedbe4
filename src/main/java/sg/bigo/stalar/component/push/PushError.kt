/*
 * Push failure kinds; PushReporter.reportError sends code in the action field.
 */
package sg.bigo.stalar.component.push

enum class PushError(val code: Int) {
    ERROR_DATA_INVALID(20001),
    ERROR_NOTIFICATION_PERMISSION_NOT_OPEN(20002),
    ERROR_PIC_DOWNLOAD(20003),
    ERROR_SHOW_ERROR(20004),
    ERROR_CLICK_DATA_ERROR(20005),
}
