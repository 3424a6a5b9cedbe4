/*
 * Defines a pluggable logging sink that takes tagged messages at five levels and reports the
 * lowest level it wants to receive.
 */
package sg.bigo.sdk.stat.log

interface Logger {
    val logLevel: Int

    fun verbose(tag: String, msg: String)

    fun debug(tag: String, msg: String)

    fun info(tag: String, msg: String)

    fun warn(tag: String, msg: String)

    fun error(tag: String, msg: String)

    fun error(tag: String, error: Throwable)
}
