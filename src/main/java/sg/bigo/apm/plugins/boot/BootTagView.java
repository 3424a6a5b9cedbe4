/*
 * A view that calls a one-shot listener after its first dispatchDraw, so a caller learns when a
 * draw pass has reached it.
 */
package sg.bigo.apm.plugins.boot;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class BootTagView extends View {

    public interface LastDrawListener {
        void onDraw();
    }

    private LastDrawListener lastDrawListener;

    public BootTagView(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The listener is cleared after firing, so later redraws don't report again.
        if (lastDrawListener != null) {
            lastDrawListener.onDraw();
            lastDrawListener = null;
        }
    }

    public void setLastDrawListener(LastDrawListener listener) {
        this.lastDrawListener = listener;
    }
}
