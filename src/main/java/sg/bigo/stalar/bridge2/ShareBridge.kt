/*
 * Registers one TerraChannel route when any subclass is constructed. The route parses the payload
 * into a ShareReq, passes it to the subclass's shareToImo, and relays the ShareRes or the error
 * through the channel's ObjectCallback.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel

abstract class ShareBridge {
    abstract fun shareToImo(req: ShareReq, callback: HostCallback<ShareRes>)

    init {
        TerraChannel.registerHandler("pigeons://ShareBridge/nativeShareToImo", object : ObjectHandler {
            override fun handle(params: Any?, callback: ObjectCallback) {
                // 每个HostApi有请求参数，则对所有的请求参数做反序列化
                val request = ShareReq.fromMap(params as HashMap<*, *>?)
                // 根据上述的请求参数，调用自己定义的HostApi接口
                if (request != null) {
                    shareToImo(request, object : HostCallback<ShareRes> {
                        override fun success(res: ShareRes) {
                            callback.success(res.toMap())
                        }

                        override fun onError(errorMsg: String?, errorCod: Int) {
                            callback.onError(errorMsg, errorCod)
                        }
                    })
                } else {
                    // A null or empty payload makes ShareReq.fromMap return null, so the request
                    // is refused with code -1 and shareToImo never runs.
                    callback.onError("parse res error", -1)
                }
            }
        })
    }
}
