package sg.bigo.crashreporter

import sg.bigo.crashreporter.base.CrashPrefs
import sg.bigo.crashreporter.config.CrashConfig

// Without an exit info limit the stored exit info is cleared.
internal val FlushRunnable = Runnable {
    if (CrashConfig.exitInfoLimit == null) {
        CrashPrefs.setExitInfoJson("")
    } else {
        CrashExitInfoSource.flushCrashInfo()
    }
}
