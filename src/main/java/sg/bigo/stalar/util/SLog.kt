/*
 * Sends messages to the app.log loggers with a bracketed app-name prefix on each tag and an
 * optional "[subTag]:" before the text. One level threshold decides which calls get through, and
 * the short-named methods at the end only forward to the leveled ones.
 */
package sg.bigo.stalar.util

import app.log.LogFacade
import app.log.Logger
import sg.bigo.stalar.appName

object SLog {
    /**
     * Each gated method returns early when logLevel is above its own limit. The default of 7 drops
     * every gated call, while setLevel(4), for example, lets warn, error and assertLog through and
     * keeps verbose and debug silent.
     */
    private var logLevel = 7
    @JvmStatic
    fun setLevel(level: Int) {
        logLevel = level
        Logger.setLevel(level)
    }

    /**
     * Computed once on first use; if reading appName throws, the plain fallback is used for all
     * later tags.
     */
    private val prefix by lazy {
        try {
            "[$appName]"
        } catch (e: Exception) {
            Logger.error("Stalar-SLog", "getAppNameError", e)
            "Stalar"
        }
    }

    @JvmStatic
    fun verbose(tag: String?, msg: String?, subTag: String? = null) {
        if (logLevel > 2) return
        Logger.verbose(prefix + tag, "${subTag?.let { "[$it]:" } ?: ""}$msg")
    }

    @JvmStatic
    fun debug(tag: String?, msg: String?, subTag: String? = null) {
        if (logLevel > 3) return
        Logger.debug(prefix + tag, "${subTag?.let { "[$it]:" } ?: ""}$msg")
    }

    @JvmStatic
    fun error(tag: String?, msg: String?, throwable: Throwable? = null, subTag: String? = null) {
        if (logLevel > 5) return
        Logger.warn(
            prefix + tag,
            "${subTag?.let { "[$it]:" } ?: ""}$msg",
            throwable
        )
    }

    @JvmStatic
    fun warn(tag: String?, msg: String?, throwable: Throwable? = null, subTag: String? = null) {
        if (logLevel > 4) return
        Logger.info(
            prefix + tag,
            "${subTag?.let { "[$it]:" } ?: ""}$msg",
            throwable
        )
    }

    @JvmStatic
    fun logRaw(
        tag: String?,
        msg: String?,
        throwable: Throwable? = null,
        subTag: String? = null,
        push: Boolean = false
    ) {
        // logRaw skips the level check and goes to LogFacade instead of Logger.
        LogFacade.info(
            prefix + tag,
            "${subTag?.let { "[$it]:" } ?: ""}$msg",
            throwable
        )
    }

    @JvmStatic
    fun assertLog(
        tag: String?,
        msg: String?,
        throwable: Throwable? = null,
        push: Boolean = true,
        subTag: String? = null
    ) {
        if (logLevel > 6) return
        Logger.error(
            prefix + tag,
            "${subTag?.let { "[$it]:" } ?: ""}$msg",
            throwable
        )
    }

    @JvmStatic
    fun info(tag: String?, msg: String?) {
        warn(tag, msg)
    }

    @JvmStatic
    fun warning(tag: String?, msg: String?) {
        assertLog(tag, msg)
    }

    @JvmStatic
    fun debugShort(tag: String?, msg: String?) {
        debug(tag, msg)
    }

    @JvmStatic
    fun errorWithThrowable(tag: String?, msg: String?, throwable: Throwable? = null) {
        assertLog(tag, msg, throwable)
    }

    /**
     * i reaches warn through info, so it obeys warn's limit.
     */
    @JvmStatic
    fun i(tag: String?, msg: String?) {
        info(tag, msg)
    }

    @JvmStatic
    fun e(tag: String?, msg: String?, throwable: Throwable? = null) {
        error(tag, msg, throwable)
    }
}
