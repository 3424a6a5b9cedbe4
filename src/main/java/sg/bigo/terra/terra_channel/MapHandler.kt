/*
 * Serves an incoming HashMap call and answers through the given callback.
 */
package sg.bigo.terra.terra_channel

import java.util.HashMap

interface MapHandler {
    fun handle(map: HashMap<*, *>?, callback: MapCallback)
}
