/*
 * A drawee view that builds its image request through a list of configurators for blur, resizing
 * and WebP. At inflation it builds fresh options from the global defaults and lets each
 * configurator read XML attributes into them. On each setImageURI a configurator may report that
 * it needs more time (for example, until the view is measured); the URI is then parked until
 * onPendingTaskFinished has been called once per such configurator, after which the controller is
 * built from the options. A load generation counter drops pre-draw tasks queued for an image that
 * has since been replaced.
 */
package com.facebook.drawee.view.bigo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.R;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.view.bigo.resize.ResizeConfig;
import com.facebook.drawee.view.bigo.resize.ResizeConfigurator;
import com.facebook.drawee.view.bigo.config.AttachedPreDrawListener;
import com.facebook.drawee.view.bigo.config.ImageConfigurator;
import com.facebook.drawee.view.bigo.config.PreDrawListener;
import com.facebook.drawee.view.bigo.config.ViewHost;
import com.facebook.drawee.view.bigo.options.ImageOptions;
import com.facebook.drawee.view.bigo.webp.WebpConfigurator;
import com.facebook.drawee.view.bigo.blur.BlurConfigurator;
import com.facebook.drawee.view.bigo.blur.BlurSettings;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BigoImageView extends SimpleDraweeView implements ViewHost {

    /**
     * Computed once per process; true only below API 24, where onVisibilityChanged forwards
     * visibility to the drawable.
     */
    private static boolean needsVisibilityFix = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;

    /**
     * Order matters: buildRequest and setImageURI visit the configurators in list order, blur,
     * then resize, then WebP.
     */
    private List<ImageConfigurator> listeners;

    /**
     * Counts configurators that have not yet reported back for the current URI; reset to zero on
     * every setImageURI.
     */
    private AtomicInteger pendingCount;
    /**
     * Mutable options for this view only; applyImage builds an immutable snapshot from it on each
     * load.
     */
    private ImageOptions.Builder configBuilder;

    /**
     * Held only while pendingCount is above zero and cleared once the image is applied.
     */
    private Uri pendingUri;
    private Object pendingCallerContext;
    /**
     * Incremented on every setImageURI; pre-draw tasks compare against it to detect a newer load.
     */
    private int loadGeneration;

    public BigoImageView(Context context) {
        super(context);
        inflateHierarchy(context, null);
    }

    public BigoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateHierarchy(context, attrs);
    }

    public BigoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateHierarchy(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BigoImageView(Context context,
                         AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateHierarchy(context, attrs);
    }

    private int decrementPending() {
        return pendingCount.decrementAndGet();
    }

    private void incrementPending() {
        pendingCount.incrementAndGet();
    }

    /**
     * Starts from the global default builder when one exists and uses copy() of its blur and
     * resize builders; with no defaults it creates fresh builders.
     */
    private void initConfig() {
        ImageOptions.Builder defaultOptions = ImageOptions.getDefaultBuilder();
        BlurSettings.Builder blurBuilder = defaultOptions == null
            ? null : defaultOptions.getBlurBuilder();

        ResizeConfig.Builder resizeBuilder = defaultOptions == null
            ? null : defaultOptions.getResizeBuilder();

        ImageOptions.Builder builder = ImageOptions.newBuilder();
        builder.setBlurBuilder(blurBuilder == null
            ? BlurSettings.newBuilder() : blurBuilder.copy());
        builder.setResizeBuilder(resizeBuilder == null
            ? ResizeConfig.builder() : resizeBuilder.copy());

        // -1 means no sample size; applyHierarchyConfig tests for exactly this value.
        builder.setSampleSize(defaultOptions == null
            ? -1 : defaultOptions.getSampleSize());
        this.configBuilder = builder;
    }

    private void initListeners() {
        listeners = new ArrayList<>();
        listeners.add(new BlurConfigurator());
        listeners.add(new ResizeConfigurator(this));
        listeners.add(new WebpConfigurator());
    }

    private boolean hasListeners() {
        return listeners != null && listeners.size() > 0;
    }

    private void resetPending() {
        // Lazily created on first use, so any inflateHierarchy call that runs before the
        // constructor body finishes still finds a counter.
        if (pendingCount == null) {
            pendingCount = new AtomicInteger(0);
        }
        pendingCount.set(0);
    }

    /**
     * Needs initConfig and initListeners to have run first, because it writes into configBuilder
     * through the listeners.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        // With no listeners, the superclass inflation below is also skipped.
        if (!hasListeners()) {
            return;
        }
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                                                                   R.styleable.BigoImageView);
            // The finally block recycles the TypedArray even when a configurator throws.
            try {
                for (ImageConfigurator listener : listeners) {
                    if (listener != null) {
                        listener.readAttributes(configBuilder, typedArray);
                    }
                }
            } finally {
                typedArray.recycle();
            }
        }
        // The superclass inflation runs even when attrs is null, using only the defaults.
        super.inflateHierarchy(context, attrs);
    }

    public ImageOptions.Builder getConfigBuilder() {
        return configBuilder;
    }

    @Override
    public int getViewHeight() {
        // Falls back to the layout-params height before the first measure. WRAP_CONTENT (-2) or
        // MATCH_PARENT (-1) come out as 0 through the max below.
        int height = getMeasuredHeight();
        if (height <= 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                height = params.height;
            }
        }
        return Math.max(height, 0);
    }

    @Override
    public int getViewWidth() {
        int width = getMeasuredWidth();
        if (width <= 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                width = params.width;
            }
        }
        return Math.max(width, 0);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Below API 24, the drawable's visibility follows the view, with restart set to false so
        // animations are not restarted.
        if (needsVisibilityFix) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                drawable.setVisible(visibility == View.VISIBLE, false);
            }
        }
    }

    @Override
    public void runOnNextPreDraw(final Runnable runnable) {
        // Runs only if no newer image was set in the meantime.
        final int generation = loadGeneration;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (generation == loadGeneration) {
                    runnable.run();
                }
            }
        };
        // Devices on API 12 and above use the attached-aware registration; older ones use the
        // plain pre-draw listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            AttachedPreDrawListener.register(BigoImageView.this, task);
        } else {
            PreDrawListener.register(BigoImageView.this, task);
        }
    }

    @Override
    public void setImageURI(String uriStr, Object callerContext) {
        Uri uri = com.facebook.common.util.UriUtil.parseUriOrNull(uriStr);
        setImageURI(uri, callerContext);
    }

    public void setImageURL(String url) {
        setImageURI(url, null);
    }

    @Override
    protected void inflateHierarchy(Context context, AttributeSet attrs) {
        resetPending();
        initConfig();
        initListeners();
        applyAttributes(context, attrs);
    }

    /**
     * Each non-null configurator gets to adjust the same builder in list order, so a later one can
     * overwrite a setting made by an earlier one.
     */
    public ImageRequestBuilder buildRequest(Uri uri, ImageOptions config) {
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        if (listeners != null) {
            for (ImageConfigurator listener : listeners) {
                if (listener != null) {
                    listener.applyToRequest(requestBuilder, config);
                }
            }
        }
        return requestBuilder;
    }

    @Override
    public void setImageURI(String uriStr) {
        Uri uri = com.facebook.common.util.UriUtil.parseUriOrNull(uriStr);
        setImageURI(uri);
    }

    @Override
    public void setImageURI(Uri uri) {
        setImageURI(uri, null);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // Resetting drops any count left over from an earlier URI whose configurators never
        // reported back.
        resetPending();
        loadGeneration++;
        if (hasListeners()) {
            for (ImageConfigurator listener : listeners) {
                if (listener != null) {
                    // A true result means that configurator will call onPendingTaskFinished later;
                    // for example, if only the resize one returns true, the count is 1 and the URI
                    // waits.
                    if (listener.applyAutoResize(configBuilder)) {
                        incrementPending();
                    }
                }
            }
        }

        // Zero means no configurator asked to wait, so the controller is built right away.
        if (pendingCount.get() == 0) {
            // no pending
            applyImage(uri, callerContext);
        } else {
            // loaded once every pending configurator has reported back
            pendingUri = uri;
            pendingCallerContext = callerContext;
        }
    }

    @Override
    public void onPendingTaskFinished() {
        // Only the call that brings the count to zero applies the image; earlier calls just
        // decrement. With a count of 2, the first call leaves 1 and the second applies.
        if (decrementPending() == 0) {
            applyImage(pendingUri, pendingCallerContext);
            pendingUri = null;
            pendingCallerContext = null;
        }
    }

    private void applyImage(Uri uri, Object callerContext) {
        // A fresh snapshot of configBuilder is taken here, so option changes made by configurators
        // before this point are included.
        setController(buildController(uri, configBuilder.build(), callerContext));
    }

    private com.facebook.drawee.interfaces.DraweeController
    buildController(Uri uri, ImageOptions config, Object callerContext) {
        // A null URI clears the image: no hierarchy config and no configurators run, and the
        // caller context still reaches the controller.
        if (uri == null) {
            return getControllerBuilder()
                       .setUri((Uri) null)
                       .setCallerContext(callerContext)
                       .setOldController(getController())
                       .build();
        }

        // The hierarchy is adjusted before the request is built, and the old controller is passed
        // so the builder can reuse it.
        applyHierarchyConfig(getHierarchy(), config);

        AbstractDraweeControllerBuilder controllerBuilder = getControllerBuilder();
        controllerBuilder.setImageRequest(buildRequest(uri, config).build());
        controllerBuilder.setCallerContext(callerContext);
        controllerBuilder.setOldController(getController());

        return controllerBuilder.build();
    }

    private void applyHierarchyConfig(com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy,
                                      ImageOptions config) {
        // A missing hierarchy or missing options leaves the hierarchy unchanged.
        if (hierarchy == null || config == null) {
            return;
        }
        if (config.getSampleSize() != -1) {
            // The bundled fork's hierarchy took the sample size here; Fresco 3.1.3's
            // GenericDraweeHierarchy has no such member, so it is not applied (nothing sets one).
        }
    }
}
