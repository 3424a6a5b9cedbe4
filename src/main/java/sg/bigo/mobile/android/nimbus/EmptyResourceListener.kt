package sg.bigo.mobile.android.nimbus

/**
 * Desc: Event listener that does nothing.
 *
 */
object EmptyResourceListener : ResourceCallback {
    /**
     * Ignores every url and method; usable wherever a callback is required.
     */
    override fun onEvent(url: String, method: String) {
        // no-op
    }
}
