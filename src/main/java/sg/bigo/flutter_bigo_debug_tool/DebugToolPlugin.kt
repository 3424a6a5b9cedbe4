package sg.bigo.flutter_bigo_debug_tool

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

import java.util.HashMap

/** FlutterBigoDebugToolPlugin */
class DebugToolPlugin : MethodChannel.MethodCallHandler {

    companion object {

        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            // The channel name must match the name the Dart side opens, or no calls reach this
            // handler.
            val channel = MethodChannel(registrar.messenger(), "flutter_bigo_debug_tool")
            channel.setMethodCallHandler(DebugToolPlugin())
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Only this exact method string is handled; any other name, even a near match, goes to
        // notImplemented.
        if (call.method == "platform://debug/getAppVersion") {
            val map = HashMap<String, String>()
            // The map always carries these fixed values; nothing here reads the real app version.
            map["appBuildVersion"] = "-1"
            map["appShortVersion"] = ""
            result.success(map)
        } else {
            result.notImplemented()
        }
    }
}
