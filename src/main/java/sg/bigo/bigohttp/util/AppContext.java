package sg.bigo.bigohttp.util;

import android.content.Context;

public class AppContext {
    /**
     * Null until setContext runs. NetworkUtils needs it set first.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context newContext) {
        context = newContext;
    }
}
