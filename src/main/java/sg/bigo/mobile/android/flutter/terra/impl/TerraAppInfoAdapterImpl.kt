package sg.bigo.mobile.android.flutter.terra.impl

import sg.bigo.common.AppContext
import sg.bigo.mobile.android.flutter.terra.adapter.AppBuildMode
import sg.bigo.mobile.android.flutter.terra.adapter.TerraAppInfo

class TerraAppInfoAdapterImpl : TerraAppInfo {
    override fun getAppName(): String {
        return AppContext.getVersionName()
    }

    override fun getBuildMode(): AppBuildMode {
        // The first matching check wins, so isEnabled outranks isStrictMode and isDebug; when none
        // match, the result is Release.
        return when {
            AppContext.isEnabled() -> AppBuildMode.Release
            AppContext.isStrictMode() -> AppBuildMode.Alpha
            AppContext.isDebug() -> AppBuildMode.Debug
            else -> AppBuildMode.Release
        }
    }

    override fun getPackageName(): String {
        return AppContext.getPackageName()
    }

    override fun getVersionName(): String {
        return AppContext.getVersionCode().toString()
    }
}
