/*
 * Built resize settings: a fixed width and height plus an enabled flag. They are created through a
 * Builder that also carries an autoResize flag. ResizeConfigurator reads that flag from the
 * builder to defer requests until the view is measured. The built config keeps only the enabled
 * flag and the two sizes.
 */
package com.facebook.drawee.view.bigo.resize;

public class ResizeConfig {
    private final int width;
    private final int height;
    private final boolean enabled;

    public static Builder builder() {
        return new Builder();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * ResizeConfigurator treats a width or height of 0 or less as a request to use the view's
     * measured size for that side.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The values are copied once, so builder changes made afterwards do not affect this config.
     */
    public ResizeConfig(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
        this.enabled = builder.enabled;
        boolean autoResize = builder.autoResize;
    }

    public static class Builder {
        private int width;
        private int height;
        private boolean enabled;
        private boolean autoResize;

        /**
         * This constructor is private, so builders come only from ResizeConfig.builder or copy; a
         * new builder starts at 0x0 with both flags false.
         */
        private Builder() {
        }

        public boolean isAutoResize() {
            return autoResize;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setAutoResize(boolean autoResize) {
            this.autoResize = autoResize;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * All four fields are copied into a separate builder that can then be changed
         * independently.
         */
        public Builder copy() {
            Builder builder = ResizeConfig.builder();
            builder.setWidth(width);
            builder.setHeight(height);
            builder.setEnabled(enabled);
            builder.setAutoResize(autoResize);
            return builder;
        }

        public ResizeConfig build() {
            return new ResizeConfig(this);
        }
    }

}
