package sg.bigo.stalar.util

fun <T> T.logT(tag: String, type: String? = null): T {
    SLog.debug(tag, this.toString(), type)
    return this
}

fun <T> T.err(tag: String?, e: Throwable? = null, type: String? = null): T {
    SLog.warn(tag, this.toString(), e, type)
    return this
}
