/*
 * Value object holding every blur parameter: radius, box-blur passes, fit-mode target size,
 * downscale divisor, mode, enable and cache flags, an optional interceptor and a size-based radius
 * floor. Instances come only from Builder.build, which copies the builder's current values, so a
 * builder can be changed or rebuilt without touching settings already built. Value equality drives
 * cache keys, and BlurUtils reads the getters to choose the scale and the radius.
 */
package com.facebook.drawee.view.bigo.blur;

import androidx.annotation.NonNull;

import com.facebook.infer.annotation.Mutable;

/**
 * 需要模糊图片相关的设置放到此类中
 */
@Mutable
public class BlurSettings {
    /**
     * This is the minimum radius; the radius actually used is the larger of this value and the one
     * derived from sizeLimit.
     */
    private final int blurRadius;
    /**
     * This is the number of box-blur passes, handed unchanged to the native filter.
     */
    private final int iterations;
    /**
     * In mode 3 the downscale divisor is the largest one that keeps both scaled sides strictly
     * above targetWidth and targetHeight.
     */
    private final int targetWidth;
    private final int targetHeight;
    /**
     * This divisor applies to both bitmap sides in mode 1 and any unrecognised mode, including 0.
     * Mode 2 replaces it with 1, and mode 3 computes its own.
     */
    private final int scaleSize;
    /**
     * 1 is fast, 2 is quality and 3 is fit; the builder default of 0 is reported as unknown by
     * getModeName.
     */
    private final int mode;
    /**
     * BlurConfigurator checks this flag before attaching a postprocessor; BlurUtils blurs
     * regardless of it.
     */
    private final boolean enable;
    /**
     * When false, BlurPostProcessor returns no cache key.
     */
    private final boolean enableCache;
    /**
     * 替换模糊图片步骤时使用的拦截器
     */
    public final BlurInterceptor interceptor;
    /**
     * 大于0时，模糊半径至少为原图短边除以此值
     */
    private final int sizeLimit;

    /**
     * This is the only way to start a builder from outside the package, since the Builder
     * constructor is package-private.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public boolean isEnabled() {
        return enable;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    /**
     * Compares radius, iterations, targets, scale, mode, enable, enableCache and sizeLimit. The
     * interceptor is ignored, and BlurCacheKey inherits this rule.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!BlurSettings.class.isInstance(obj)) {
            return false;
        }
        BlurSettings param = (BlurSettings) obj;
        if (blurRadius != param.blurRadius
                || iterations != param.iterations
                || targetWidth != param.targetWidth
                || targetHeight != param.targetHeight
                || sizeLimit != param.sizeLimit
                || scaleSize != param.scaleSize
                || mode != param.mode
                || enable != param.enable
                || enableCache != param.enableCache
                ) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // This 17/31 accumulation runs over exactly the fields equals compares and leaves the
        // interceptor out, so equal settings always produce equal hashes.
        int hashCode = 17;
        hashCode = hashCode * 31 + blurRadius;
        hashCode = hashCode * 31 + iterations;
        hashCode = hashCode * 31 + targetWidth;
        hashCode = hashCode * 31 + targetHeight;
        hashCode = hashCode * 31 + sizeLimit;
        hashCode = hashCode * 31 + scaleSize;
        hashCode = hashCode * 31 + mode;
        hashCode = hashCode * 31 + (enable ? 1 : 0);
        hashCode = hashCode * 31 + (enableCache ? 1 : 0);
        return hashCode;
    }

    @Override
    public String toString() {
        // This text forms the tail of BlurCacheKey.toString.
        return new StringBuffer("BigoBlurSetting{")
                .append("mBlurRadius=")
                .append(blurRadius)
                .append(", mIterations=")
                .append(iterations)
                .append(", mTargetWidth=")
                .append(targetWidth)
                .append(", mTargetHeight=")
                .append(targetHeight)
                .append(", mScaleSize=")
                .append(scaleSize)
                .append(", mode=")
                .append(mode)
                .append(", mEnable=")
                .append(enable)
                .append(", mEnableCache=")
                .append(enableCache)
                .append('}')
                .toString();
    }

    public int getScaleSize() {
        return scaleSize;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    /**
     * Values outside 1 to 3, including the default 0, yield "unknown"; the name is used in the
     * native blur log line.
     */
    public String getModeName() {
        switch (mode) {
            case 2:
                return "quality";
            case 1:
                return "fast";
            case 3:
                return "fit";
        }
        return "unknown";
    }

    public int getMode() {
        return mode;
    }

    public int getIterations() {
        return iterations;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    /**
     * Each value is copied field by field, so later builder changes do not alter this instance.
     * The interceptor reference is shared rather than copied.
     */
    private BlurSettings(@NonNull Builder builder) {
        this.blurRadius = builder.blurRadius;
        this.iterations = builder.iterations;
        this.targetWidth = builder.targetWidth;
        this.targetHeight = builder.targetHeight;
        this.scaleSize = builder.scaleSize;
        this.mode = builder.mode;
        this.enable = builder.enable;
        this.enableCache = builder.enableCache;
        this.interceptor = builder.interceptor;
        this.sizeLimit = builder.sizeLimit;
    }

    public static class Builder {
        private int blurRadius;
        private int mode;
        private int iterations;
        private int targetWidth;
        private int targetHeight;
        private int scaleSize;
        private boolean enable;
        private boolean enableCache;
        private BlurInterceptor interceptor;
        private int sizeLimit;

        /**
         * Mode, enable and sizeLimit stay at Java defaults (0, false, 0), so blur is off and the
         * scale divisor of 4 applies until setters change them.
         */
        Builder() {
            blurRadius = 6;
            iterations = 3;
            targetWidth = 400;
            targetHeight = 400;
            scaleSize = 4;
            enableCache = true;
        }

        public Builder setTargetWidth(int width) {
            targetWidth = width;
            return this;
        }

        public Builder setTargetHeight(int height) {
            targetHeight = height;
            return this;
        }

        public Builder setScaleSize(int size) {
            scaleSize = size;
            return this;
        }

        public Builder setBlurRadius(int radius) {
            blurRadius = radius;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setIterations(int iterations) {
            this.iterations = iterations;
            return this;
        }

        public Builder setEnable(boolean enable) {
            this.enable = enable;
            return this;
        }

        public Builder setEnableCache(boolean enableCache) {
            this.enableCache = enableCache;
            return this;
        }

        public Builder setInterceptor(BlurInterceptor transformation) {
            this.interceptor = transformation;
            return this;
        }

        /**
         * Every field is carried into a separate builder, including the same interceptor
         * reference, so either builder can then be changed without affecting the other.
         */
        public Builder copy() {
            Builder builder = BlurSettings.newBuilder();
            builder.setBlurRadius(blurRadius);
            builder.setIterations(iterations);
            builder.setTargetWidth(targetWidth);
            builder.setTargetHeight(targetHeight);
            builder.setScaleSize(scaleSize);
            builder.setMode(mode);
            builder.setEnable(enable);
            builder.setEnableCache(enableCache);
            builder.setInterceptor(interceptor);
            builder.setSizeLimit(sizeLimit);
            return builder;
        }

        public Builder setSizeLimit(int sizeLimit) {
            this.sizeLimit = sizeLimit;
            return this;
        }

        /**
         * This can be called repeatedly; each call snapshots the values held at that moment.
         */
        public BlurSettings build() {
            return new BlurSettings(this);
        }
    }
}
