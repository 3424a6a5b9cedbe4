/*
 * Decodes the channel reply to notifySettingUpdate as a DefaultRes for the caller's Callback. A
 * null parse becomes error -1 and channel errors pass through; a null callback drops both.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import java.util.HashMap

class SettingUpdateCallback(private val callback: Callback<DefaultRes>?) : ObjectCallback {
    override fun success(o: Any?) {
        val res = DefaultRes.fromMap(o as HashMap<*, *>?)
        if (res != null) {
            callback?.success(res)
        } else {
            callback?.onError("parse res error cause res is null", -1)
        }
    }

    override fun onError(msg: String?, code: Int) {
        callback?.onError(msg, code)
    }
}
