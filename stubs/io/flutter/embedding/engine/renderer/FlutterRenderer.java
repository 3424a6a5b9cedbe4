// Stand-in for the Flutter embedding's FlutterRenderer (io.flutter.*, not served by any registry):
// the engine's texture registry (each texture a SurfaceTexture under a rising id) and the
// listeners told when Flutter UI is shown or hidden.
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;
import io.flutter.view.TextureRegistry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

public class FlutterRenderer implements TextureRegistry {
    private final AtomicLong nextTextureId = new AtomicLong(0L);
    private final Set<FlutterUiDisplayListener> listeners = new CopyOnWriteArraySet<>();

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        final SurfaceTexture texture = new SurfaceTexture(0);
        final long id = nextTextureId.getAndIncrement();
        return new SurfaceTextureEntry() {
            @Override
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public void release() {
                texture.release();
            }
        };
    }

    public void addIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        listeners.add(listener);
    }
}
