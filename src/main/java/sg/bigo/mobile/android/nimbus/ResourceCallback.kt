package sg.bigo.mobile.android.nimbus

/**
 * Told of a page's call that was refused (code 103): the page url and the method it asked for.
 */
interface ResourceCallback {
    fun onEvent(url: String, method: String)
}
