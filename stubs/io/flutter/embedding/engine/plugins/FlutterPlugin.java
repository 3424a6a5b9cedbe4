// Stand-in for the Flutter embedding's FlutterPlugin (io.flutter.*, not served by any registry):
// the binding hands a plugin the engine, its messenger, its texture registry (the engine's
// renderer) and the lookup of Flutter asset paths in the APK.
package io.flutter.embedding.engine.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.view.TextureRegistry;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final FlutterEngine flutterEngine;
        private final FlutterAssets flutterAssets = assetName -> "flutter_assets/" + assetName;

        public FlutterPluginBinding(FlutterEngine flutterEngine) {
            this.flutterEngine = flutterEngine;
        }

        public BinaryMessenger getBinaryMessenger() {
            return flutterEngine.getDartExecutor();
        }

        public FlutterEngine getFlutterEngine() {
            return flutterEngine;
        }

        public TextureRegistry getTextureRegistry() {
            return flutterEngine.getRenderer();
        }

        public FlutterAssets getFlutterAssets() {
            return flutterAssets;
        }
    }

    interface FlutterAssets {
        String getAssetFilePathByName(String assetFileName);
    }
}
