package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback

class AppLinksCallback(
    private val callback: Callback<DefaultRes?>?
) : ObjectCallback {

    override fun success(data: Any?) {
        // A null reply, or one DefaultRes.fromMap cannot parse, becomes onError -1. With a null
        // callback, nothing is reported.
        DefaultRes.fromMap(data as HashMap<*, *>?)?.let {
            callback?.success(it)
            
        } ?: run {
            callback?.onError("parse res error cause res is null", -1)
        }
    }

    override fun onError(msg: String?, code: Int) {
        callback?.onError(msg, code)
    }
}
