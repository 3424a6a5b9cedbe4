/*
 * Holds a fixed start time and a settable stage time that starts equal to it.
 */
package sg.bigo.stalar.reporter

class TimeMark(val startTime: Long = 0L) {

    var stageTime = startTime
        get() {
            return field
        }
        set(value) {
            field = value
        }
}
