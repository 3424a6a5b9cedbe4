package sg.bigo.mobile.android.flutter.terra

import io.flutter.plugin.common.MethodChannel
import sg.bigo.kyiv.bridge.ValueHolder

/**
 * The reply of a module call, typed by what the module answers; a ValueHolder goes to Dart as its
 * value.
 */
class ResultWrapper<T>(private val result: MethodChannel.Result) {
    fun success(value: T?) = result.success(if (value is ValueHolder) value.getValue() else value)

    fun error(code: String, message: String?, details: Any?) = result.error(code, message, details)

    fun notImplemented() = result.notImplemented()
}
