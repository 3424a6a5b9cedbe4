/*
 * Works in two directions over the same channel. Construction registers nativeGetStalarEnv, which
 * parses a DefaultReq, asks the subclass for a StalarAppEnv and returns it as a nested map. The
 * two concrete methods send requests the other way and wrap the typed callback so that the reply
 * is parsed back into a DefaultRes.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel

abstract class StalarEnvBridge {
  init {
    // 注册方法，监听dart层的调用
    TerraChannel.registerHandler(
        "pigeons://StalarEnvBridge/nativeGetStalarEnv", object : ObjectHandler {
      override fun handle(message: Any?, result: ObjectCallback) {
        val req = DefaultReq.fromMap(message as HashMap<*, *>?)
        if (req != null) {
          getStalarEnv(req, object : HostCallback<StalarAppEnv> {
            override fun success(res: StalarAppEnv) {
              result.success(res.toMap())
            }

            override fun onError(msg: String?, code: Int) {
              result.onError(msg, code)
            }
          })
        } else {
          result.onError("parse res error", -1)
        }
      }
    })
  }

  /**
   * The StalarAppEnv passed to success is flattened with toMap, so each nested part must supply
   * its own map form.
   */
  abstract fun getStalarEnv(req: DefaultReq, callback: HostCallback<StalarAppEnv>)

  /**
   * Sends the request map to the flutterOnSaveInstanceState route. SaveStateCallback parses the
   * reply. A null callback still sends the request, but the reply is discarded.
   */
  fun saveInstanceState(req: DefaultReq, callback: Callback<DefaultRes>?) {
    TerraChannel.sendObject("pigeons://StalarEnvBridge/flutterOnSaveInstanceState",
        req.toMap(), SaveStateCallback(callback))
  }

  /**
   * Mirrors saveInstanceState on the restore route. RestoreStateCallback parses the reply into a
   * DefaultRes the same way.
   */
  fun restoreInstanceState(req: DefaultReq, callback: Callback<DefaultRes>?) {
    TerraChannel.sendObject("pigeons://StalarEnvBridge/flutterOnRestoreInstanceState",
        req.toMap(), RestoreStateCallback(callback))
  }
}
