package sg.bigo.mobile.android.flutter.terra

import io.flutter.plugin.common.MethodChannel

/**
 * The reply of a module call, typed by what the module answers.
 */
class ResultWrapper<T>(private val result: MethodChannel.Result) {
    fun success(value: T?) = result.success(value)

    fun error(code: String, message: String?, details: Any?) = result.error(code, message, details)

    fun notImplemented() = result.notImplemented()
}
