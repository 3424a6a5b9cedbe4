package app.settings.core;

import android.content.Context;

/** The application context of the settings SDK. */
public final class ContextHolder {
    private static volatile Context context;

    private ContextHolder() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
