/*
 * Gives each thread one reused StringBuilder, emptied on every obtain.
 */
package sg.bigo.sdk.push.util;

public final class StringBuilderPool {

    // one reusable builder per thread
    private static final ThreadLocal<StringBuilder> builders = new ThreadLocal<>();

    /**
     * Returns the same instance on every call from a thread, so a caller must finish with it
     * before the next obtain on that thread, including obtains made in nested calls.
     */
    public static final StringBuilder obtain() {
        StringBuilder builder = builders.get();
        if (builder == null) {
            builder = new StringBuilder(128);
            builders.set(builder);
        }
        builder.setLength(0);
        return builder;
    }

}
