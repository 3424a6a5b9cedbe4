// Stand-in for the Flutter embedding's FlutterEngine (io.flutter.*, not served by any registry):
// its renderer (the texture registry), its plugins (each added plugin is attached with a binding
// of this engine) and its message pipe, a LoopbackMessenger: the Dart executor is the pipe's
// platform end; no Dart program runs here, so the other end is open to a caller that speaks for it.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.LoopbackMessenger;

public class FlutterEngine {
    private final FlutterRenderer renderer = new FlutterRenderer();
    private final LoopbackMessenger messenger = new LoopbackMessenger();
    private final PluginRegistry plugins = plugin -> plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(this));

    public FlutterRenderer getRenderer() {
        return renderer;
    }

    public BinaryMessenger getDartExecutor() {
        return messenger.platform;
    }

    /** The Dart program's end of the message pipe. */
    public BinaryMessenger getDartMessenger() {
        return messenger.dart;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }
}
