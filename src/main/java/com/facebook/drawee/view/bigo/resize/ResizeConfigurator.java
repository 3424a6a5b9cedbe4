/*
 * Turns resize attributes into ResizeOptions on an image request, falling back to the host view's
 * measured size where no fixed size is set. readAttributes fills the resize builder.
 * applyAutoResize lets the caller postpone the request until the next pre-draw when auto-resize is
 * on. applyToRequest then resolves width and height. The host passed in is the BigoImageView
 * itself, which is how the view's size is reached at request time.
 */
package com.facebook.drawee.view.bigo.resize;

import android.content.res.TypedArray;

import androidx.annotation.NonNull;

import com.facebook.drawee.R;
import com.facebook.drawee.view.bigo.BigoImageView;
import com.facebook.drawee.view.bigo.TypedArrayUtil;
import com.facebook.drawee.view.bigo.config.BaseConfigurator;
import com.facebook.drawee.view.bigo.options.ImageOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 对调整图片大小相关配置进行配置的类
 * <p>
 * 提供配置大小调整相关配置的方法，例如：{@link #readAttributes(ImageOptions.Builder, TypedArray)}
 */
public class ResizeConfigurator extends BaseConfigurator {
    public ResizeConfigurator(@NonNull BigoImageView bigoImageView) {
        super(bigoImageView);
    }

    @Override
    public void readAttributes(ImageOptions.Builder optionsBuilder, TypedArray a) {
        if (optionsBuilder == null) {
            return;
        }
        if (a == null) {
            return;
        }
        // An existing resize builder is reused, or a new one is stored, so earlier settings
        // survive unless an attribute overrides them.
        ResizeConfig.Builder resizeBuilder = optionsBuilder.getResizeBuilder();
        if (resizeBuilder == null) {
            resizeBuilder = ResizeConfig.builder();
            optionsBuilder.setResizeBuilder(resizeBuilder);
        }
        // This starts from the builder's current enabled flag, and only an explicit resizeEnable
        // attribute overrides it.
        boolean resize = resizeBuilder.isEnabled();
        if (TypedArrayUtil.hasAttribute(a, R.styleable.BigoImageView_resizeEnable)) {
            resize = a.getBoolean(R.styleable.BigoImageView_resizeEnable, false);
        }
        // getDimensionPixelSize converts dimension units to whole pixels; -1 stands for absent.
        int width = -1;
        if (TypedArrayUtil.hasAttribute(a, R.styleable.BigoImageView_resizeWidth)) {
            width = a.getDimensionPixelSize(R.styleable.BigoImageView_resizeWidth, -1);
        }
        int height = -1;
        if (TypedArrayUtil.hasAttribute(a, R.styleable.BigoImageView_resizeHeight)) {
            height = a.getDimensionPixelSize(R.styleable.BigoImageView_resizeHeight, -1);
        }
        // A fixed size needs both dimensions and switches resizing on even when resizeEnable is
        // false. Example: resizeWidth alone leaves the width, the height and the enable flag as
        // resolved so far.
        if (width != -1 && height != -1) {
            resizeBuilder.setWidth(width);
            resizeBuilder.setHeight(height);
            resize = true;
        }
        // Auto-resize likewise starts from the builder's value, so an earlier auto setting is
        // cleared only by an explicit false attribute.
        boolean resizeAuto = resizeBuilder.isAutoResize();
        if (TypedArrayUtil.hasAttribute(a, R.styleable.BigoImageView_resizeAuto)) {
            resizeAuto = a.getBoolean(R.styleable.BigoImageView_resizeAuto, false);
        }
        if (resizeAuto) {
            resize = true;
        }
        // Auto-resize forces enabled to true; otherwise the resolved enable flag is stored and
        // auto stays off.
        if (resizeAuto) {
            resizeBuilder.setEnabled(true);
            resizeBuilder.setAutoResize(true);
        } else {
            resizeBuilder.setEnabled(resize);
            resizeBuilder.setAutoResize(false);
        }
    }

    /**
     * Returns true when auto-resize is set, telling the caller to defer the request. It also
     * registers a callback that calls onPendingTaskFinished on the host at the next pre-draw.
     */
    @Override
    public boolean applyAutoResize(ImageOptions.Builder optionsBuilder) {
        if (optionsBuilder == null) {
            return false;
        }
        ResizeConfig.Builder resizeBuilder = optionsBuilder.getResizeBuilder();
        // Without a resize builder there is nothing to wait for.
        boolean pendingAutoResize = false;
        if (resizeBuilder != null) {
            pendingAutoResize = resizeBuilder.isAutoResize();
        }
        if (pendingAutoResize) {
            // By the next pre-draw the view has been laid out, so the width and height read after
            // the host is notified reflect its layout.
            viewHost.runOnNextPreDraw(new Runnable() {
                @Override
                public void run() {
                    viewHost.onPendingTaskFinished();
                }
            });
        }
        return pendingAutoResize;
    }

    @Override
    public void applyToRequest(ImageRequestBuilder imageRequestBuilder, ImageOptions options) {
        if (imageRequestBuilder == null) {
            return;
        }
        if (options == null) {
            return;
        }
        // The options are expected to carry a resize config, which readAttributes creates whenever
        // it is given non-null inputs.
        ResizeConfig resizeConfig = options.getResizeConfig();
        if (!resizeConfig.isEnabled()) {
            return;
        }
        int width = resizeConfig.getWidth();
        int height = resizeConfig.getHeight();
        // Each non-positive fixed side falls back to the view's current size on its own. Example:
        // a 0x300 config on a 720-wide view gives 720x300.
        if (width <= 0) {
            width = viewHost.getViewWidth();
        }
        if (height <= 0) {
            height = viewHost.getViewHeight();
        }
        // If either side is still not positive, as before layout, this configurator leaves the
        // request's resize options unset.
        if (width > 0 && height > 0) {
            imageRequestBuilder.setResizeOptions(new ResizeOptions(width, height));
        }
    }
}
