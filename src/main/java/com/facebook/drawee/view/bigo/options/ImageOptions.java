/*
 * Holds the built per-request image settings: blur, resize, webp extras and a sample size. Its
 * Builder keeps the nested builders, so configurators can fill them from XML attributes, creating
 * any that are missing, and later read the built values when they modify a request. Any nested
 * builder left unset becomes null in the built options.
 */
package com.facebook.drawee.view.bigo.options;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.bigo.blur.BlurSettings;
import com.facebook.drawee.view.bigo.resize.ResizeConfig;
import com.facebook.drawee.view.bigo.webp.WebpOptions;

public class ImageOptions {
    private final BlurSettings blurSettings;
    private final ResizeConfig resizeConfig;
    /**
     * This is copied from the builder, where -1 is the unset default.
     */
    private final int sampleSize;
    private final WebpOptions extraConfig;
    /**
     * This field is static, so every caller of getDefaultBuilder shares one builder; it starts as
     * null.
     */
    private static Builder defaultBuilder;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder getDefaultBuilder() {
        return defaultBuilder;
    }

    public WebpOptions getExtraConfig() {
        return extraConfig;
    }

    public ResizeConfig getResizeConfig() {
        return resizeConfig;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public BlurSettings getBlurSettings() {
        return blurSettings;
    }

    private ImageOptions(BlurSettings blurSettings, ResizeConfig resizeConfig, int sampleSize, WebpOptions extraConfig) {
        this.blurSettings = blurSettings;
        this.resizeConfig = resizeConfig;
        this.sampleSize = sampleSize;
        this.extraConfig = extraConfig;
    }

    public static class Builder {

        @Nullable
        private WebpOptions.WebpOptionsBuilder extraBuilder;
        @Nullable
        private ResizeConfig.Builder resizeBuilder;
        @Nullable
        private BlurSettings.Builder blurBuilder;
        /**
         * -1 means the sample size was never set, and it is carried into ImageOptions unchanged.
         */
        private int sampleSize = -1;

        @Nullable
        public WebpOptions.WebpOptionsBuilder getExtraBuilder() {
            return extraBuilder;
        }

        @Nullable
        public ResizeConfig.Builder getResizeBuilder() {
            return resizeBuilder;
        }

        public int getSampleSize() {
            return sampleSize;
        }

        @Nullable
        public BlurSettings.Builder getBlurBuilder() {
            return blurBuilder;
        }

        public Builder setExtraBuilder(WebpOptions.WebpOptionsBuilder extraBuilder) {
            this.extraBuilder = extraBuilder;
            return this;
        }

        /**
         * The builder is stored by reference, so edits made later through getBlurBuilder show up
         * in the next build.
         */
        public Builder setBlurBuilder(BlurSettings.Builder blurBuilder) {
            this.blurBuilder = blurBuilder;
            return this;
        }

        public Builder setResizeBuilder(ResizeConfig.Builder resizeBuilder) {
            this.resizeBuilder = resizeBuilder;
            return this;
        }

        public Builder setSampleSize(int sampleSize) {
            this.sampleSize = sampleSize;
            return this;
        }

        /**
         * Each call builds fresh nested values from the builders' current state, so the same
         * builder can be built again after further changes.
         */
        public ImageOptions build() {
            return new ImageOptions(blurBuilder == null ? null : blurBuilder.build(),
                    resizeBuilder == null ? null : resizeBuilder.build(), sampleSize,
                    extraBuilder == null ? null : extraBuilder.build());
        }
    }
}
