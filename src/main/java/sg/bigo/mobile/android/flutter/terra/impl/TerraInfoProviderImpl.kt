/*
 * Supplies empty user data: a new empty map of third-party info and a default-constructed UserInfo
 * on every access.
 */
package sg.bigo.mobile.android.flutter.terra.impl

import sg.bigo.mobile.android.flutter.terra.adapter.TerraInfoProvider
import sg.bigo.mobile.android.flutter.terra.module.UserInfo

class TerraInfoProviderImpl : TerraInfoProvider {
    override fun getThirdPartyUserInfo(): Map<String/*key*/, Any/*value*/> {
        return hashMapOf()
    }

    override val profileInfo: UserInfo get() {
        return UserInfo()
    }
}
