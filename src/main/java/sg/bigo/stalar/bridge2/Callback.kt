package sg.bigo.stalar.bridge2

interface Callback<T> {
    fun success(value: T)
    /**
     * Unlike HostCallback, message here is non-null.
     */
    fun onError(message: String, code: Int)
}
