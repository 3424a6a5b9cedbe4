/*
 * Connects the singleton TerraChannel to each Flutter engine the plugin joins. Detaching changes
 * nothing, so its channel, handlers and ready flag stay as they were.
 */
package sg.bigo.terra.terra_channel

import androidx.annotation.NonNull

import io.flutter.embedding.engine.plugins.FlutterPlugin

/** TerraChannelPlugin */
class TerraChannelPlugin: FlutterPlugin {
    companion object {}

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        TerraChannel.attach(flutterPluginBinding.binaryMessenger)
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {}
}
