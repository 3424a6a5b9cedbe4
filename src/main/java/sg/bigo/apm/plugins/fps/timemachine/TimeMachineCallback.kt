/*
 * Receives the start and stop signals that TimeMachine sends.
 */
package sg.bigo.apm.plugins.fps.timemachine

/**
 * 时间机器
 */
interface TimeMachineCallback {

    fun onStop()

    fun onStart()
}
