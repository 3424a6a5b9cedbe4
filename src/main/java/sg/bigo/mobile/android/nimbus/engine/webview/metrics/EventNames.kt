package sg.bigo.mobile.android.nimbus.engine.webview.metrics

/**
 * Readable name of a page load stage, used when logging stages that were never reported.
 */
fun nameOf(stage: Int) = when (stage) {
    0 -> "INIT"
    5 -> "PAGE_START"
    1 -> "PAGE_FINISHED"
    4 -> "LOAD_URL"
    101 -> "FRONT_HTML"
    102 -> "FRONT_ON_LOAD"
    else -> "UNKONW"
}
