/*
 * Asks the runtime for a garbage collection, sleeps 100 ms, then runs pending finalization.
 */
package sg.bigo.apm.plugins.memoryleak

object MemoryGcTrigger {

    fun triggerGc() {
        Runtime.getRuntime().gc()
        sleepBriefly()
        System.runFinalization()
    }

    private fun sleepBriefly() {
        try {
            Thread.sleep(100)
        } catch (e: InterruptedException) {
            throw AssertionError()
        }
    }
}
