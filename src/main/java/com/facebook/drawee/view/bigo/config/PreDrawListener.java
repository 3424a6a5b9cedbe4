/*
 * Runs a callback once, on the view's next pre-draw, with no attach tracking. register adds it to
 * the view's current ViewTreeObserver. The first pre-draw removes it and then runs the callback.
 * The stored observer is taken only at construction, unlike in AttachedPreDrawListener.
 */
package com.facebook.drawee.view.bigo.config;

import android.view.View;
import android.view.ViewTreeObserver;

public class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final View view;
    private final Runnable drawCallback;
    private ViewTreeObserver observer;

    private PreDrawListener(View view, Runnable drawCallback) {
        this.view = view;
        this.observer = view.getViewTreeObserver();
        this.drawCallback = drawCallback;
    }

    public static PreDrawListener register(View view, Runnable drawCallback) {
        PreDrawListener preDrawListener = new PreDrawListener(view, drawCallback);
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnPreDrawListener(preDrawListener);
        return preDrawListener;
    }

    @Override
    public boolean onPreDraw() {
        // Removal comes first, so the callback runs exactly once; returning true lets the draw
        // proceed.
        unregister();
        drawCallback.run();
        return true;
    }

    public void unregister() {
        // A dead ViewTreeObserver rejects listener changes, so the view's current observer is used
        // instead.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        } else {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
    }
}
