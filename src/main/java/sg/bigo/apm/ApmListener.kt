/*
 * Callbacks from Apm: onInit after plugins initialize, then onStart after they run.
 */
package sg.bigo.apm

interface ApmListener {
    fun onStart()

    fun onInit()
}
