package sg.bigo.apm.common

/**
 * a exception handler which is able to delegate exceptions to another handler
 */
class DelegatingExceptionHandler(private var delegate: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {
        // With no delegate set, the exception stops here.
        delegate?.uncaughtException(t, e)
    }

    fun setDelegate(later: Thread.UncaughtExceptionHandler?) {
        this.delegate = later
    }

}
