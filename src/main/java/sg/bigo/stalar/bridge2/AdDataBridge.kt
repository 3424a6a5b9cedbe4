/*
 * Constructing any subclass registers a handler for the nativeGetMarketingInfo route. The handler
 * parses each incoming message into a DefaultReq, passes it to the subclass's getMarketingInfo,
 * and relays the resulting MarketingInfo, flattened by toMap, or the error back through the
 * channel's result. Each new instance registers again.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel

abstract class AdDataBridge {
  init {
    // 注册方法，监听dart层的调用
    TerraChannel.registerHandler("pigeons://AdDataBridge/nativeGetMarketingInfo",
        object : ObjectHandler {
          override fun handle(message: Any?, result: ObjectCallback) {
            // The message is cast to a nullable HashMap before parsing, so the channel is expected
            // to deliver a map or null.
            val req = DefaultReq.fromMap(message as HashMap<*, *>?)
            if (req != null) {
              getMarketingInfo(req, object : HostCallback<MarketingInfo> {
                override fun success(res: MarketingInfo) {
                  result.success(res.toMap())
                }

                override fun onError(msg: String?, code: Int) {
                  result.onError(msg, code)
                }
              })
            } else {
              // Reached when parsing gives null; getMarketingInfo is skipped and the caller gets
              // code -1.
              result.onError("parse res error", -1)
            }
          }
        })
  }

  abstract fun getMarketingInfo(req: DefaultReq, callback: HostCallback<MarketingInfo>)
}
