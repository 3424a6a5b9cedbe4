// Stand-in for the Flutter embedding's FlutterEngine (io.flutter.*, not served by any registry):
// only its renderer is called.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public class FlutterEngine {
    private final FlutterRenderer renderer = new FlutterRenderer();

    public FlutterRenderer getRenderer() {
        return renderer;
    }
}
