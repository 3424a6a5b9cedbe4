/*
 * Turns the channel's reply to a page-load event into a DefaultRes for the caller's optional
 * Callback, and passes error replies through unchanged.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import java.util.HashMap

class PageLoadListener(private val callback: Callback<DefaultRes>?) : ObjectCallback {
  override fun success(res: Any?) {
    // A null or empty reply map becomes onError with code -1.
    val defaultRes = DefaultRes.fromMap(res as HashMap<*, *>?)
    if (defaultRes != null) {
      callback?.success(defaultRes)
    } else {
      callback?.onError("parse res error cause res is null", -1)
    }
  }

  override fun onError(errMsg: String?, errCode: Int) {
    callback?.onError(errMsg, errCode)
  }
}
