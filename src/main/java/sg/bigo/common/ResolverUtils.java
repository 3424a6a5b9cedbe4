package sg.bigo.common;

import android.content.ContentResolver;

/**
 * The app's ContentResolver. Written from its callers: the class was missing.
 */
public final class ResolverUtils {
    private ResolverUtils() {
    }

    public static ContentResolver getContentResolver() {
        return AppContext.getContext().getContentResolver();
    }
}
