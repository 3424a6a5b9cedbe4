package sg.bigo.apm

class ExceptionState {
    var isDumped: Boolean = false
        private set
    /**
     * Set by Apm's uncaught exception handler before plugins are notified.
     */
    var throwable : Throwable? = null
        set(value) {
            field = value
        }

    val hasThrowable: Boolean get() = throwable != null

    fun isJavaCrashed() = hasThrowable

    // No native crash hook reports here, so a native crash is never recorded.
    fun isNativeCrashed() = false
}
