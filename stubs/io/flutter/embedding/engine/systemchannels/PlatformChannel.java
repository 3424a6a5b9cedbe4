// Stand-in for the Flutter embedding's PlatformChannel (not served): only the system chrome style
// (status and navigation bar colours and icon brightness) that the app applies to its windows.
package io.flutter.embedding.engine.systemchannels;

public class PlatformChannel {
    public enum Brightness { LIGHT, DARK }

    public static class SystemChromeStyle {
        public final Integer statusBarColor;
        public final Brightness statusBarIconBrightness;
        public final Integer systemNavigationBarColor;
        public final Brightness systemNavigationBarIconBrightness;
        public final Integer systemNavigationBarDividerColor;

        public SystemChromeStyle(Integer statusBarColor, Brightness statusBarIconBrightness,
                Integer systemNavigationBarColor, Brightness systemNavigationBarIconBrightness,
                Integer systemNavigationBarDividerColor) {
            this.statusBarColor = statusBarColor;
            this.statusBarIconBrightness = statusBarIconBrightness;
            this.systemNavigationBarColor = systemNavigationBarColor;
            this.systemNavigationBarIconBrightness = systemNavigationBarIconBrightness;
            this.systemNavigationBarDividerColor = systemNavigationBarDividerColor;
        }
    }
}
