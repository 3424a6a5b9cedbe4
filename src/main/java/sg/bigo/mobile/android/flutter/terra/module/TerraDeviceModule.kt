/*
 * Bridges TerraDeviceInfo under the name TerraDevice. The base class gets the interface and a
 * TerraDeviceAdapterImpl to create, and getDeviceInfo ignores its payload and returns the module's
 * map as is.
 */
package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.mobile.android.flutter.terra.BaseAdapterModule
import sg.bigo.mobile.android.flutter.terra.Payload
import sg.bigo.mobile.android.flutter.terra.ResultWrapper
import sg.bigo.mobile.android.flutter.terra.adapter.TerraDeviceInfo
import sg.bigo.mobile.android.flutter.terra.impl.TerraDeviceAdapterImpl

class TerraDeviceModule : BaseAdapterModule<TerraDeviceInfo>() {
    override fun getModuleClass(): Class<TerraDeviceInfo> {
        return TerraDeviceInfo::class.java
    }

    override fun createModule(): TerraDeviceInfo {
        return TerraDeviceAdapterImpl()
    }

    override fun getModuleName(): String {
        return "TerraDevice"
    }

    /**
     * Unlike the app-info getters, this one takes Payload<Any> rather than Payload<out Any>.
     */
    fun getDeviceInfo(call: Payload<Any>, result: ResultWrapper<Map<String, String>>) {
        result.success(module.deviceInfo)
    }
}
