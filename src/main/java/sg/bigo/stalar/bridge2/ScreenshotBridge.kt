/*
 * Lets the other side of TerraChannel ask native code to save a screenshot and to request storage
 * permission. Both handlers are registered in init, so this happens while any subclass is being
 * constructed, before that subclass's own initialisers run. Each handler parses the map argument,
 * calls the abstract method, and relays the HostCallback outcome to the channel as a map or as an
 * error.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel
import java.util.HashMap

abstract class ScreenshotBridge {
  init {
    TerraChannel.registerHandler("pigeons://ScreenshotBridge/nativeSaveScreenshot", object: ObjectHandler {
      override fun handle(objectArg: Any?, result: ObjectCallback){
        // A null or empty input map answers "parse res error" with code -1 and skips
        // saveScreenshot.
        val data = ScreenshotData.fromMap(objectArg as HashMap<*, *>?)
        if (data != null) {
          saveScreenshot(data, object: HostCallback<ScreenshotSaveResult> {
            override fun success(res: ScreenshotSaveResult) {
              result.success(res.toMap())
            }

            override fun onError(errMsg: String?, errCode: Int) {
              result.onError(errMsg, errCode)
            }
          })
        } else {
          result.onError("parse res error", -1)
        }
      }
    })
    TerraChannel.registerHandler("pigeons://ScreenshotBridge/nativeRequestStoragePermission", object: ObjectHandler {
      override fun handle(objectArg: Any?, result: ObjectCallback){
        // The request's code may be null, but the map must hold at least one entry to get past
        // this check.
        val data = DefaultReq.fromMap(objectArg as HashMap<*, *>?)
        if (data != null) {
          requestStoragePermission(data, object: HostCallback<RequestPermissionResult> {
            override fun success(res: RequestPermissionResult) {
              result.success(res.toMap())
            }

            override fun onError(errMsg: String?, errCode: Int) {
              result.onError(errMsg, errCode)
            }
          })
        } else {
          result.onError("parse res error", -1)
        }
      }
    })
  }

  abstract fun saveScreenshot(saveParam: ScreenshotData, callback: HostCallback<ScreenshotSaveResult>)

  /**
   * Replies with a RequestPermissionResult, which is sent back through its toMap.
   */
  abstract fun requestStoragePermission(param: DefaultReq, callback: HostCallback<RequestPermissionResult>)
}
