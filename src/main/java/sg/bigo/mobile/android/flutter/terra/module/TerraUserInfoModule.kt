/*
 * Exposes the TerraInfoProvider adapter to the bridge as "TerraUserInfo", answering two read-only
 * queries whose payloads are ignored.
 */
package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.mobile.android.flutter.terra.BaseAdapterModule
import sg.bigo.mobile.android.flutter.terra.Payload
import sg.bigo.mobile.android.flutter.terra.ResultWrapper
import sg.bigo.mobile.android.flutter.terra.adapter.TerraInfoProvider
import sg.bigo.mobile.android.flutter.terra.impl.TerraInfoProviderImpl

class TerraUserInfoModule : BaseAdapterModule<TerraInfoProvider>() {

    override fun getModuleClass(): Class<TerraInfoProvider> {
        return TerraInfoProvider::class.java
    }

    fun getThirdPartyUserInfo(call: Payload<Any>, result: ResultWrapper<Map<String, Any?>?>) {
        // The result type allows a null map, which is sent on unchanged.
        result.success(module.getThirdPartyUserInfo())
    }

    fun getProfileInfo(call: Payload<*>, result: ResultWrapper<UserInfo>) {
        // Replies with the provider's UserInfo, whose getValue gives the name, uid, login flag,
        // token and extra map.
        result.success(module.profileInfo)
    }

    override fun createModule(): TerraInfoProvider {
        return TerraInfoProviderImpl()
    }

    override fun getModuleName(): String {
        return "TerraUserInfo"
    }
}
