package sg.bigo.mobile.android.flutter.terra.adapter

import sg.bigo.mobile.android.flutter.terra.Module
import sg.bigo.mobile.android.flutter.terra.module.UserInfo

/**
 * profileInfo may be null, and getThirdPartyUserInfo values may be null too.
 */
interface TerraInfoProvider : Module {
    val profileInfo: UserInfo?
    fun getThirdPartyUserInfo(): Map<String, Any?>
}
