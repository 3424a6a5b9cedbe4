package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Registers the app's Flutter plugins with an engine when it is created: the engine plugins are
 * added to it, and each registrar plugin gets the engine's messenger.
 */
@Keep
public final class GeneratedPluginRegistrant {
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new sg.bigo.kyiv.KyivPlugin());
    flutterEngine.getPlugins().add(new sg.bigo.terra.terra_channel.TerraChannelPlugin());
    flutterEngine.getPlugins().add(new sg.bigo.terra_http_impl.TerraHttpPlugin());
    flutterEngine.getPlugins().add(new sg.bigo.fast_image_v2.FastImageV2Plugin());
    PluginRegistry.Registrar registrar = flutterEngine::getDartExecutor;
    sg.bigo.fast_image.FastImagePlugin.registerWith(registrar);
    flutter.plugins.svga.svgaplayer_flutter.SvgaPluginHandler.register(registrar);
    bigo.sg.flutter_bigo_ui.FlutterBigoUiPlugin.register(registrar);
    sg.bigo.flutter.apm.ApmPlugin.register(registrar);
    sg.bigo.flutter_bigo_debug_tool.DebugToolPlugin.registerWith(registrar);
  }
}
