/*
 * Constructing an ApmMonitor registers a TerraApmModule's bridge handler through
 * TerraApmModuleDelegate, as a side effect of construction, and then writes an info log line.
 */
package sg.bigo.mobile.android.flutter.terra.module.apm

import app.log.LogFacade
import sg.bigo.mobile.android.flutter.terra.feature.base.TerraFeature

class ApmMonitor(mApmConfig: ApmConfig, enabled: Boolean) : TerraFeature {

    private val tag = "TerraFlutterAPMModule"

    /**
     * Each new monitor registers a fresh TerraApmModule's channel handler.
     */
    init {
        TerraApmModuleDelegate(TerraApmModule()).register()

        LogFacade.info(tag, "[apm] init TerraFlutterAPMModule")
    }
}
