package sg.bigo.mobile.android.flutter.terra

import android.app.Activity
import android.app.Application
import sg.bigo.mobile.android.flutter.terra.module.apm.ApmConfig

/**
 * Terra's settings, made by its Builder: the application, the APM config, the default container
 * (the activity that a page opened in a new container starts) and the emulator check.
 */
class TerraOptions private constructor(
    val application: Application,
    val apmConfig: ApmConfig?,
    val defaultContainer: Class<out Activity>?,
    val emulatorChecker: EmulatorChecker?
) {
    class Builder {
        private var apmConfig: ApmConfig? = null
        internal var defaultContainer: Class<out Activity>? = null
        private var emulatorChecker: EmulatorChecker? = null

        fun setConfig(config: ApmConfig) = apply { apmConfig = config }

        fun setEmulatorChecker(checker: EmulatorChecker) = apply { emulatorChecker = checker }

        fun build(application: Application) = TerraOptions(application, apmConfig, defaultContainer, emulatorChecker)
    }
}

fun TerraOptions.Builder.setDefaultContainer(container: Class<out Activity>) = apply { defaultContainer = container }
