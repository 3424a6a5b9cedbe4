package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback

/**
 * Adapts a channel reply to a typed Callback. It parses the reply map into a DefaultRes and
 * forwards the result or the error to the wrapped callback, which may be null.
 */
class RestoreStateCallback : ObjectCallback {
  private var callback: Callback<DefaultRes>? = null

  constructor(callback: Callback<DefaultRes>?) {
    this.callback = callback;
  }

  override fun success(message: Any?) {
    val res = DefaultRes.fromMap(message as HashMap<*, *>?)
    // With a null callback the else branch runs, and its safe call does nothing, so the reply is
    // silently dropped.
    if (res != null && callback != null) {
      callback?.success(res)
    } else {
      callback?.onError("parse res error cause res is null", -1)
    }
  }

  override fun onError(msg: String?, code: Int) {
    callback?.onError(msg, code)
  }
}
