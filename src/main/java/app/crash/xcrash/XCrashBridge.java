/*
 * Passes crash handler setup, with the listener, unchanged to XCrashInitializer.init.
 */
package app.crash.xcrash;

import android.app.Application;

import sg.bigo.crashreporter.config.CrashManager;

public class XCrashBridge {
    static void delegateInit(Application application, CrashManager.CrashListener crashListener) {
        XCrashInitializer.init(application, crashListener);
    }
}
