/*
 * Push lifecycle stages; action is the value PushReporter sends in the action field.
 */
package sg.bigo.stalar.component.push

enum class PushAction(val action: Int) {
    RECEIVE(1), SHOW(2), CLICK(3), PIC_DOWNLOAD(10001), IGNORE(10002)
}
