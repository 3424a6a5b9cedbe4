package sg.bigo.common;

import android.content.ContentResolver;

/**
 * The app's ContentResolver.
 */
public final class ResolverUtils {
    private ResolverUtils() {
    }

    public static ContentResolver getContentResolver() {
        return AppContext.getContext().getContentResolver();
    }
}
