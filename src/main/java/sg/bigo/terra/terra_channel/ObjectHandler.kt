/*
 * Serves an incoming call with any arguments and answers through the callback.
 */
package sg.bigo.terra.terra_channel

interface ObjectHandler {
    fun handle(arguments: Any?, callback: ObjectCallback)
}
