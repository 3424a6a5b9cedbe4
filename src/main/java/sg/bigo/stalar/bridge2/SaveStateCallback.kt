package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback

/**
 * Receives the reply to a save-state request and converts it to a typed outcome. The reply map
 * becomes a DefaultRes for the wrapped callback. A reply that does not parse becomes an onError
 * with code -1.
 */
class SaveStateCallback : ObjectCallback {
  private var callback: Callback<DefaultRes>? = null

  constructor(callback: Callback<DefaultRes>?) {
    this.callback = callback;
  }

  override fun success(message: Any?) {
    val res = DefaultRes.fromMap(message as HashMap<*, *>?)
    if (res != null && callback != null) {
      callback?.success(res)
    } else {
      callback?.onError("parse res error cause res is null", -1)
    }
  }

  /**
   * Channel errors are forwarded as-is. With no wrapped callback they are ignored.
   */
  override fun onError(msg: String?, code: Int) {
    callback?.onError(msg, code)
  }
}
