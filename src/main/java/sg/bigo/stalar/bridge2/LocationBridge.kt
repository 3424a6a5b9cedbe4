/*
 * Exposes three native services to the other side of TerraChannel: two location lookups and a
 * language save. Each registered handler parses the incoming map, passes the parsed value to the
 * matching abstract method, and relays that method's callback to the channel's ObjectCallback,
 * turning a success value into a map. A subclass supplies the three methods and answers through
 * the HostCallback it is given.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel
import java.util.HashMap

/**
 * All three handlers are registered on TerraChannel in init, once a subclass is
 * constructed; subclass initialisers run only afterwards.
 */
abstract class LocationBridge {
  init {
    TerraChannel.registerHandler("pigeons://LocationBridge/nativeGetLocation", object: ObjectHandler {
      override fun handle(objectArg: Any?, result: ObjectCallback){
        // A null argument or an empty map gives null here, which answers "parse res error" with
        // code -1 and does not call getLocation.
        val param = DefaultReq.fromMap(objectArg as HashMap<*, *>?)
        if (param != null) {
          // The channel gets its reply only when the implementation calls success or onError on
          // this callback.
          getLocation(param, object: HostCallback<LocationInfo> {
            override fun success(res: LocationInfo) {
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
    TerraChannel.registerHandler("pigeons://LocationBridge/nativeGetLocalLocation", object: ObjectHandler {
      override fun handle(objectArg: Any?, result: ObjectCallback){
        val param = DefaultReq.fromMap(objectArg as HashMap<*, *>?)
        if (param != null) {
          getLocalLocation(param, object: HostCallback<LocationInfo> {
            override fun success(res: LocationInfo) {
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
    TerraChannel.registerHandler("pigeons://LocationBridge/nativeSaveLanguage", object: ObjectHandler {
      override fun handle(objectArg: Any?, result: ObjectCallback){
        // Language is parsed by its own fromMap, and a null result takes the same -1 error path.
        val param = Language.fromMap(objectArg as HashMap<*, *>?)
        if (param != null) {
          saveLanguage(param, object: HostCallback<DefaultRes> {
            override fun success(res: DefaultRes) {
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

  abstract fun getLocation(param: DefaultReq, callback: HostCallback<LocationInfo>)

  abstract fun saveLanguage(language: Language, callback: HostCallback<DefaultRes>)

  /**
   * Takes the same DefaultReq request shape as getLocation and also answers with a LocationInfo,
   * which is sent back through its toMap.
   */
  abstract fun getLocalLocation(param: DefaultReq, callback: HostCallback<LocationInfo>)
}
