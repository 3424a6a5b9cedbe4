package sg.bigo.crashreporter

import sg.bigo.crashreporter.base.CrashPrefs
import sg.bigo.crashreporter.config.CrashConfig

// Without a crash handler the stored exit info is cleared.
internal val FlushRunnable = Runnable {
    if (CrashConfig.crashHandler == null) {
        CrashPrefs.setExitInfoJson("")
    } else {
        CrashExitInfoSource.flushCrashInfo()
    }
}
