package sg.bigo.stalar.monitor.protection

// The window crash protection's messages.
// CrashUnit files this one under "window_hook_err" when a crash is a BadTokenException.
object CrashProtectionModule {
    const val ERROR_MSG_BAD_TOKEN = "window token is not valid (BadTokenException)"
}
