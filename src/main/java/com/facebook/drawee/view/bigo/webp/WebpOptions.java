/*
 * Immutable WebP settings with a single enabled flag, created only through its builder, which
 * defaults the flag to false.
 */
package com.facebook.drawee.view.bigo.webp;

public class WebpOptions {

    private final boolean enabled;

    public WebpOptions(WebpOptionsBuilder builder) {
        enabled = builder.enabled;
    }

    public static WebpOptionsBuilder builder() {
        return new WebpOptionsBuilder();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class WebpOptionsBuilder {
        private boolean enabled;

        /**
         * Private, so builder() is the only way to get a builder.
         */
        private WebpOptionsBuilder() {
        }

        public WebpOptionsBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public WebpOptions build() {
            return new WebpOptions(this);
        }
    }
}
