// Stand-in for the Flutter embedding's FlutterView (io.flutter.*, not served by any registry):
// only its render modes are named by the code.
package io.flutter.embedding.android;

public class FlutterView {
    public enum RenderMode {
        surface,
        texture
    }
}
