package sg.bigo.mobile.android.flutter.terra.impl

import sg.bigo.common.AppUtils
import sg.bigo.common.PackageUtils
import sg.bigo.mobile.android.flutter.terra.adapter.AppBuildMode
import sg.bigo.mobile.android.flutter.terra.adapter.TerraAppInfo

class TerraAppInfoAdapterImpl : TerraAppInfo {
    override fun getAppName(): String {
        return PackageUtils.getVersionName()
    }

    override fun getBuildMode(): AppBuildMode {
        // The first matching check wins, so isEnabled outranks isStrictMode and isDebug; when none
        // match, the result is Release.
        return when {
            AppUtils.isEnabled() -> AppBuildMode.Release
            AppUtils.isStrictMode() -> AppBuildMode.Alpha
            AppUtils.isDebug() -> AppBuildMode.Debug
            else -> AppBuildMode.Release
        }
    }

    override fun getPackageName(): String {
        return PackageUtils.getPackageName()
    }

    override fun getVersionName(): String {
        return PackageUtils.getVersionCode().toString()
    }
}
