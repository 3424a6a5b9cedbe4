/*
 * Answers app metadata by reading AppContext on every property access, with nothing cached;
 * appVersion and versionName both return the same version name.
 */
package sg.bigo.mobile.android.flutter.terra.impl

import sg.bigo.common.AppContext
import sg.bigo.mobile.android.flutter.terra.adapter.AppBuildMode
import sg.bigo.mobile.android.flutter.terra.adapter.TerraAppInfo

class TerraAppInfoAdapterImpl : TerraAppInfo {
    override val appVersion: String get() {
        return AppContext.getVersionName()
    }

    override val buildMode: AppBuildMode get() {
        // Order decides the mode: isEnabled is checked first and gives Release, so Alpha needs
        // isEnabled false, Debug needs both earlier checks false, and anything else falls back to
        // Release.
        return when {
            AppContext.isEnabled() -> AppBuildMode.Release
            AppContext.isStrictMode() -> AppBuildMode.Alpha
            AppContext.isDebug() -> AppBuildMode.Debug
            else -> AppBuildMode.Release
        }
    }

    override val packageName: String get() {
        return AppContext.getPackageName()
    }

    override val versionName: String get() {
        return AppContext.getVersionName()
    }
}
