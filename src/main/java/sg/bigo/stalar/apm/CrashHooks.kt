package sg.bigo.stalar.apm

object CrashHooks {

    @JvmStatic
    fun onCrashInfo(map: Map<String?, String?>, crashThreadName: String) {
        // intentionally empty
    }

    @JvmStatic
    fun onCrash(thread: Thread, throwable: Throwable) {
        // intentionally empty
    }
}
