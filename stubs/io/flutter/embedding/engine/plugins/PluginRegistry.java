// Stand-in for the Flutter embedding's engine plugin registry (io.flutter.*, not served by any
// registry): only add is called.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
