/*
 * Runs a callback once, on the view's next pre-draw, while tracking attach state so it can always
 * deregister. register adds it both as a pre-draw listener and as an attach-state listener. The
 * first pre-draw removes both and then runs the callback. A detach removes both without running
 * it. The observer field is refreshed on every attach, because a view's ViewTreeObserver can
 * change when it joins a window.
 */
package com.facebook.drawee.view.bigo.config;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.RequiresApi;

/**
 * 为View提供preDraw回调的工具类
 * <p>
 * View即将绘制时会回调preDraw，回调执行一次后即注销监听
 * View重新attach时更新持有的ViewTreeObserver，detach时注销监听
 */
@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR1)
public class AttachedPreDrawListener
        implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    private final View view;
    private final Runnable drawCallback;
    private ViewTreeObserver observer;

    private AttachedPreDrawListener(View view, Runnable drawCallback) {
        this.view = view;
        this.observer = view.getViewTreeObserver();
        this.drawCallback = drawCallback;
    }

    /**
     * Both the constructor and this method read getViewTreeObserver, so the listener is added to
     * the same observer that unregister later checks first.
     */
    public static AttachedPreDrawListener register(View view, Runnable drawCallback) {
        AttachedPreDrawListener preDrawListener = new AttachedPreDrawListener(view, drawCallback);
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnPreDrawListener(preDrawListener);
        view.addOnAttachStateChangeListener(preDrawListener);
        return preDrawListener;
    }

    @Override
    public boolean onPreDraw() {
        // Unregistering before running the callback keeps a draw triggered from inside it from
        // firing the callback again; returning true lets the current draw go ahead.
        unregister();
        drawCallback.run();
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // The stored observer is updated here so that a later unregister targets the observer of
        // the current window.
        observer = v.getViewTreeObserver();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        unregister();
    }

    /**
     * A dead ViewTreeObserver rejects listener changes, so removal falls back to the view's
     * current observer; the attach listener is removed in both cases.
     */
    public void unregister() {
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        } else {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        view.removeOnAttachStateChangeListener(this);
    }
}
