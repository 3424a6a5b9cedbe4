/*
 * Connects a drawee controller to one z collector and forwards z's y records to registered w_2
 * listeners. y(true) gives z a back-reference to this object and adds it to the controller under
 * three listener types, and y(false) undoes both. z reports an early record through z(y) and the
 * final one through y(y), and z(boolean) resets the resulting stage flags and disables collection.
 */
package com.facebook.drawee.backends.pipeline.c.c;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;

public class x_2 {
    private final com.facebook.drawee.backends.pipeline.w_2 z;
    @NonNull
    private final z y;
    /**
     * Set once the early record has arrived, and u once the final one has; both stay set until
     * z(boolean).
     */
    private boolean v = false;
    private boolean u = false;
    private boolean w;
    private CopyOnWriteArrayList<w_2> x;

    public x_2(
        com.facebook.drawee.backends.pipeline.w_2 controller
    ) {
        this.z = controller;
        this.y = new z();
    }

    /**
     * When a request got its early record but no final one, passes an empty id to z's x, which
     * marks the record cancelled and emits it as final.
     */
    public void v() {
        if (!this.v) {
            return;
        }
        if (this.u) {
            return;
        }
        if (w && x != null && !x.isEmpty()) {
            if (y != null) {
                y.x("");
            }
        }
    }

    public String w() {
        return z.g();
    }

    /**
     * Null when the hierarchy or its z() drawable is missing; z then leaves the drawable size
     * unset.
     */
    Rect x() {
        final com.facebook.drawee.x.y hierarchy = z.y();
        if (hierarchy != null && hierarchy.z() != null) {
            return hierarchy.z().getBounds();
        }
        return null;
    }

    public void y(Uri uri) {
        y.y(uri);
    }

    public void z(Uri uri) {
        y.z(uri);
    }

    public void y(boolean enabled) {
        this.w = enabled;
        // register or unregister the perf listener for each listener type it implements
        if (enabled) {
            y.z(this);
            z.z((com.facebook.drawee.backends.pipeline.c.y) y);
            z.z(y);
            z.z((com.facebook.imagepipeline.a.w_2) y);
        } else {
            y.z((x_2) null);
            z.y((com.facebook.drawee.backends.pipeline.c.y) y);
            z.y(y);
            z.y((com.facebook.imagepipeline.a.w_2) y);
        }
    }

    public void z(w_2 listener) {
        if (listener == null) {
            return;
        }
        if (this.x == null) {
            this.x = new CopyOnWriteArrayList<>();
        }
        this.x.add(listener);
    }

    public void z() {
        if (this.x != null) {
            this.x.clear();
        }
    }

    void z(y data) {
        v = true;
        if (w && x != null && !x.isEmpty()) {
            for (w_2 listener : x) {
                listener.y(data);
            }
        }
    }

    void y(y data) {
        u = true;
        if (w && x != null && !x.isEmpty()) {
            for (w_2 listener : x) {
                listener.z(data);
            }
        }
    }

    public void z(boolean clearListeners) {
        this.v = false;
        this.u = false;
        if (clearListeners) {
            z();
        }
        this.y(false);
    }

    Context y() {
        return z.h();
    }
}
