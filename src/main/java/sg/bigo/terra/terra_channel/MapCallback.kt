/*
 * Receives a HashMap result, or an error message with an int code.
 */
package sg.bigo.terra.terra_channel

import java.util.HashMap

interface MapCallback {
    fun onSuccess(map: HashMap<*, *>?)
    fun onError(message: String?, code: Int)
}
