/*
 * Turns WebP support on per view through an XML flag and applies it to image requests.
 * readAttributes records the flag in the options' extra builder. applyToRequest later reads the
 * built WebpOptions back and, when enabled, turns on progressive rendering and preview-frame
 * decoding. It never delays loading.
 */
package com.facebook.drawee.view.bigo.webp;

import android.content.res.TypedArray;

import com.facebook.drawee.R;
import com.facebook.drawee.view.bigo.config.ImageConfigurator;
import com.facebook.drawee.view.bigo.options.ImageOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class WebpConfigurator implements ImageConfigurator {

    @Override
    public void readAttributes(ImageOptions.Builder config, TypedArray attrs) {
        if (config != null && attrs != null) {
            boolean enableWebp = attrs.getBoolean(R.styleable.BigoImageView_webpIncrease, false);
            if (enableWebp) {
                // Reuses an extra builder that is already present, so only the enabled flag
                // changes; one is created only when none exists.
                WebpOptions.WebpOptionsBuilder builder = config.getExtraBuilder();
                if (builder == null) {
                    builder = WebpOptions.builder();
                    config.setExtraBuilder(builder);
                }
                builder.setEnabled(true);
            }
        }
    }

    @Override
    public void applyToRequest(ImageRequestBuilder requestBuilder, ImageOptions config) {
        if (requestBuilder != null && config != null) {
            WebpOptions options = config.getExtraConfig();
            // Missing or disabled WebP options leave the request as the earlier configurators left
            // it.
            if (options != null && options.isEnabled()) {
                requestBuilder.setProgressiveRenderingEnabled(true);
                com.facebook.imagepipeline.common.ImageDecodeOptions imageDecodeOptions =
                    com.facebook.imagepipeline.common.ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build();
                requestBuilder.setImageDecodeOptions(imageDecodeOptions);
            }
        }
    }

    @Override
    public boolean applyAutoResize(ImageOptions.Builder config) {
        // Always false, so this configurator never adds to the view's pending count.
        return false;
    }
}
