/*
 * Reads blur attributes from a view's TypedArray into the options builder's blur builder, and
 * later, when a request is built, attaches a blur postprocessor if the built settings call for
 * one. Each attribute is read with -1 standing for absent. Radius, mode, target size and
 * image-size limit also switch blur on. Scale, iterations and the cache flag only tune it. Blur
 * never asks for the request to be deferred until the view is measured.
 */
package com.facebook.drawee.view.bigo.blur;

import android.content.res.TypedArray;
import android.net.Uri;

import com.facebook.drawee.R;
import com.facebook.drawee.view.bigo.TypedArrayUtil;
import com.facebook.drawee.view.bigo.config.ImageConfigurator;
import com.facebook.drawee.view.bigo.options.ImageOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class BlurConfigurator implements ImageConfigurator {

    @Override
    public void readAttributes(ImageOptions.Builder optionsBuilder, TypedArray a) {
        if (optionsBuilder == null || a == null) {
            return;
        }
        BlurSettings.Builder blurParamBuilder = optionsBuilder.getBlurBuilder();
        // The blur builder is created on first use and stored back, so later readers and
        // ImageOptions.Builder.build see this same instance; absent attributes keep whatever
        // values it already holds.
        if (blurParamBuilder == null) {
            blurParamBuilder = BlurSettings.newBuilder();
            optionsBuilder.setBlurBuilder(blurParamBuilder);
        }
        // -1 marks an attribute as absent, so an explicit -1 in XML is treated exactly like a
        // missing attribute.
        int blurRadius = a.getInt(R.styleable.BigoImageView_blurRadius, -1);
        int blurMode = a.getInt(R.styleable.BigoImageView_blurMode, -1);
        int blurScale = a.getInt(R.styleable.BigoImageView_blurScale, -1);
        int blurTargetX = a.getInt(R.styleable.BigoImageView_blurTargetX, -1);
        int blurTargetY = a.getInt(R.styleable.BigoImageView_blurTargetY, -1);
        int blurIteration = a.getInt(R.styleable.BigoImageView_blurIteration, -1);
        int imageSize = a.getInt(R.styleable.BigoImageView_blurImageScale, -1);
        // The cache flag is set only when the attribute is present; reading it unconditionally
        // with a default of true would overwrite a false set on this builder earlier.
        if (TypedArrayUtil.hasAttribute(a, R.styleable.BigoImageView_blurEnableCache)) {
            blurParamBuilder.setEnableCache(a.getBoolean(R.styleable.BigoImageView_blurEnableCache, true));
        }
        if (blurRadius != -1) {
            blurParamBuilder.setBlurRadius(blurRadius);
            blurParamBuilder.setEnable(true);
        }
        // 模糊模式：1为fast，2为quality，3为fit
        if (blurMode == 1) {
            // Only 1, 2 and 3 are recognised; any other value, such as 0, leaves both the mode and
            // the enable flag as they were.
            blurParamBuilder.setMode(1);
            blurParamBuilder.setEnable(true);
        } else if (blurMode == 2) {
            blurParamBuilder.setMode(2);
            blurParamBuilder.setEnable(true);
        } else if (blurMode == 3) {
            blurParamBuilder.setMode(3);
            blurParamBuilder.setEnable(true);
        }
        if (blurScale != -1) {
            blurParamBuilder.setScaleSize(blurScale);
        }
        // A target size applies only when both X and Y are given. Example: blurTargetX=200 with no
        // Y keeps the builder's current targets, which are 400x400 for a fresh builder.
        if (blurTargetX != -1 && blurTargetY != -1) {
            blurParamBuilder.setTargetWidth(blurTargetX).setTargetHeight(blurTargetY);
            blurParamBuilder.setEnable(true);
        }
        if (blurIteration != -1) {
            blurParamBuilder.setIterations(blurIteration);
        }
        // blurImageScale feeds sizeLimit, which lets the radius grow with the short side of the
        // scaled bitmap in BlurUtils.blurNative.
        if (imageSize != -1) {
            blurParamBuilder.setSizeLimit(imageSize);
            blurParamBuilder.setEnable(true);
        }
    }

    @Override
    public void applyToRequest(ImageRequestBuilder imageRequestBuilder, ImageOptions options) {
        if (imageRequestBuilder == null || options == null) {
            return;
        }
        Uri uri = imageRequestBuilder.getSourceUri();
        if (uri == null) {
            return;
        }
        BlurSettings blurParam = options.getBlurSettings();
        if (blurParam == null) {
            return;
        }
        // Blur is attached only when it is enabled and either the fixed radius or the size limit
        // is non-zero. A fresh builder has radius 6, so any enabled fresh setting passes. Example:
        // enable=true with radius 0 and sizeLimit 0 adds no postprocessor.
        if (blurParam.isEnabled() && (blurParam.getBlurRadius() != 0 || blurParam.getSizeLimit() != 0)) {
            // The postprocessor gets the request's source Uri so that its cache key ties the
            // blurred result to that image.
            imageRequestBuilder.setPostprocessor(new BlurPostProcessor(uri, blurParam));
        }
    }

    @Override
    public boolean applyAutoResize(ImageOptions.Builder optionsBuilder) {
        // Blur does not depend on the view's measured size, so it never asks the caller to wait
        // for a draw.
        return false;
    }

}
