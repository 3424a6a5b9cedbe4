/*
 * Five priority methods, each taking a tag and a message; LogUtil filters by level before calling
 * them.
 */
package sg.bigo.pay.sdk.base

/**
 * Receives the SDK's log output
 */
interface Logger {
    fun verbose(tag: String, msg: String)
    fun warn(tag: String, msg: String)
    fun debug(tag: String, msg: String)
    fun info(tag: String, msg: String)
    fun error(tag: String, msg: String)
}
