/*
 * Constructing a subclass registers the nativeDoPay route. Each incoming map is parsed by
 * PayReq.fromMap and passed to doPay. The DefaultRes it reports is sent back as a map, and any
 * error keeps its message and code.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel

abstract class PayBridge {
  init {
    // 注册方法，监听dart层的调用
    TerraChannel.registerHandler("pigeons://PayBridge/nativeDoPay",
        object : ObjectHandler {
          override fun handle(message: Any?, result: ObjectCallback) {
            // PayReq.fromMap returns null only for a null or empty map, so any non-empty map
            // reaches doPay even when url and token both came out null.
            val req = PayReq.fromMap(message as HashMap<*, *>?)
            if (req != null) {
              doPay(req, object : HostCallback<DefaultRes> {
                override fun success(res: DefaultRes) {
                  result.success(res.toMap())
                }

                override fun onError(msg: String?, code: Int) {
                  result.onError(msg, code)
                }
              })
            } else {
              // Only a null or empty message lands here, replying with code -1.
              result.onError("parse res error", -1)
            }
          }
        })
  }

  abstract fun doPay(req: PayReq, callback: HostCallback<DefaultRes>)
}
