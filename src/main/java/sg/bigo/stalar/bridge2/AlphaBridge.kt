/*
 * The constructor registers the nativeCheckAlphaUpdate route on the channel. Incoming maps become
 * a DefaultReq, and the abstract checkAlphaUpdate answers them. The adapter callback then converts
 * a DefaultRes to a map for result.success, or forwards the message and code to result.onError
 * unchanged.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel

abstract class AlphaBridge {
  init {
    // 注册方法，监听dart层的调用
    TerraChannel.registerHandler("pigeons://AlphaBridge/nativeCheckAlphaUpdate",
        object : ObjectHandler {
          override fun handle(message: Any?, result: ObjectCallback) {
            val req = DefaultReq.fromMap(message as HashMap<*, *>?)
            if (req != null) {
              // Only this adapter touches the channel result, so the subclass must call success or
              // onError exactly as it wants the caller to see it.
              checkAlphaUpdate(req, object : HostCallback<DefaultRes> {
                override fun success(res: DefaultRes) {
                  result.success(res.toMap())
                }

                override fun onError(msg: String?, code: Int) {
                  result.onError(msg, code)
                }
              })
            } else {
              // An unparsable request fails with code -1 and never reaches checkAlphaUpdate.
              result.onError("parse res error", -1)
            }
          }
        })
  }

  abstract fun checkAlphaUpdate(req: DefaultReq, callback: HostCallback<DefaultRes>)
}
