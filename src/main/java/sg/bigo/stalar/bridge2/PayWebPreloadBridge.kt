/*
 * Constructing a subclass registers the nativeOnlinePayPreload route. The handler turns the
 * incoming map into a DefaultReq, calls the subclass's onlinePayPreload, and sends the reported
 * DefaultRes back as a map. Errors pass through with their original message and code.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel

abstract class PayWebPreloadBridge {
  init {
    // 注册方法，监听dart层的调用
    TerraChannel.registerHandler("pigeons://PayWebPreloadBridge/nativeOnlinePayPreload",
        object : ObjectHandler {
          override fun handle(message: Any?, result: ObjectCallback) {
            val req = DefaultReq.fromMap(message as HashMap<*, *>?)
            if (req != null) {
              // The anonymous HostCallback adapts the subclass's typed result to the untyped
              // channel result.
              onlinePayPreload(req, object : HostCallback<DefaultRes> {
                override fun success(res: DefaultRes) {
                  result.success(res.toMap())
                }

                override fun onError(msg: String?, code: Int) {
                  result.onError(msg, code)
                }
              })
            } else {
              // A request that fails to parse is rejected with code -1 before onlinePayPreload
              // runs.
              result.onError("parse res error", -1)
            }
          }
        })
  }

  abstract fun onlinePayPreload(req: DefaultReq, callback: HostCallback<DefaultRes>)
}
