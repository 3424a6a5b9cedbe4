/*
 * Bridges TerraAppInfo to callers. The base class is given the interface, the default
 * implementation to create and the module name "TerraAppInfo". Each getter ignores its payload and
 * answers its result with one value read from the module.
 */
package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.mobile.android.flutter.terra.BaseAdapterModule
import sg.bigo.mobile.android.flutter.terra.Payload
import sg.bigo.mobile.android.flutter.terra.ResultWrapper
import sg.bigo.mobile.android.flutter.terra.adapter.TerraAppInfo
import sg.bigo.mobile.android.flutter.terra.impl.TerraAppInfoAdapterImpl

class TerraAppInfoModule : BaseAdapterModule<TerraAppInfo>() {
    override fun getModuleClass(): Class<TerraAppInfo> {
        return TerraAppInfo::class.java
    }

    override fun createModule(): TerraAppInfo {
        return TerraAppInfoAdapterImpl()
    }

    override fun getModuleName(): String {
        return "TerraAppInfo"
    }

    fun getAppVersion(call: Payload<out Any>, result: ResultWrapper<String>) {
        result.success(module.appVersion)
    }

    fun getPackageName(call: Payload<out Any>, result: ResultWrapper<String>) {
        result.success(module.packageName)
    }

    fun getVersionName(call: Payload<out Any>, result: ResultWrapper<String>) {
        result.success(module.versionName)
    }

    /**
     * Sends the enum ordinal, so the first AppBuildMode constant arrives as 0, and reordering the
     * constants changes the numbers callers receive.
     */
    fun getBuildMode(call: Payload<out Any>, result: ResultWrapper<Int>) {
        result.success(module.buildMode.ordinal)
    }
}
