// Stand-in for the Flutter embedding's TextureRegistry (io.flutter.*, not served by any registry):
// hands out SurfaceTextures keyed by an id that the Dart side draws from.
package io.flutter.view;

import android.graphics.SurfaceTexture;

public interface TextureRegistry {
    SurfaceTextureEntry createSurfaceTexture();

    interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();

        long id();

        void release();
    }
}
