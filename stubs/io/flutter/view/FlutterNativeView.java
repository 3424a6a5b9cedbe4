// Stand-in for the Flutter embedding's FlutterNativeView (io.flutter.*, not served by any
// registry): no Dart VM runs here, so no observatory is listening.
package io.flutter.view;

public class FlutterNativeView {
    public static String getObservatoryUri() {
        return null;
    }
}
