/*
 * Entry point that installs HttpStatManager's network and foreground listeners on the given
 * Application.
 */
package sg.bigo.bigohttp.stat;

import android.app.Application;

import androidx.annotation.NonNull;

public class HttpStatInitializer {
    public static void init(@NonNull Application application) {
        HttpStatManager manager = HttpStatManager.getInstance();
        manager.install(application);
    }
}
