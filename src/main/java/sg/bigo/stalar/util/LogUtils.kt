package sg.bigo.stalar.util

fun <T> T.logT(tag: String, type: String? = null): T {
    SLog.debug(tag, this.toString(), type)
    return this
}

fun <T> T.err(tag: String?, e: Throwable? = null, type: String? = null): T {
    SLog.warn(tag, this.toString(), e, type)
    return this
}

// The account data's log calls: the message first, then the tag.
object LogUtils {
    fun log(msg: String, tag: String) = SLog.warn(tag, msg)

    fun trace(msg: String, tag: String) = SLog.debug(tag, msg)
}
