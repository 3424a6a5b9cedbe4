/*
 * Lets the channel look up setting values by key, and lets native code push a setting-change
 * notice the other way. Constructing a subclass registers the single nativeConfigsForKeys handler.
 * That handler parses a SettingsConfigsReq, calls configsForKeys and returns its
 * SettingsConfigsRes as a map, or replies with the parse error and -1 when parsing gives null.
 * notifySettingUpdate sends a NotifySettingsUpdate out and decodes the reply through
 * SettingUpdateCallback.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel
import java.util.HashMap

abstract class SettingBridge {

    init {
        TerraChannel.registerHandler(
            "pigeons://SettingBridge/nativeConfigsForKeys",
            object : ObjectHandler {
                override fun handle(o: Any?, result: ObjectCallback) {
                    val req = SettingsConfigsReq.fromMap(o as HashMap<*, *>?)
                    if (req != null) {
                        configsForKeys(req, object : HostCallback<SettingsConfigsRes> {
                            override fun success(res: SettingsConfigsRes) {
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

    fun notifySettingUpdate(req: NotifySettingsUpdate, callback: Callback<DefaultRes>?) {
        TerraChannel.sendObject(
            "pigeons://SettingBridge/flutterNotifySettingUpdate",
            req.toMap(),
            SettingUpdateCallback(callback))
    }

    abstract fun configsForKeys(req: SettingsConfigsReq, callback: HostCallback<SettingsConfigsRes>)
}
