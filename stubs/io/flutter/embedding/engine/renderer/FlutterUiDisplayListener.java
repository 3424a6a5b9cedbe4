// Stand-in for the Flutter embedding's FlutterUiDisplayListener (io.flutter.*, not served by any registry).
package io.flutter.embedding.engine.renderer;

public interface FlutterUiDisplayListener {
    void onFlutterUiDisplayed();

    void onFlutterUiNoLongerDisplayed();
}
