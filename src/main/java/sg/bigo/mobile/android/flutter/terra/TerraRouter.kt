package sg.bigo.mobile.android.flutter.terra

import android.content.Context
import android.content.Intent
import java.io.Serializable
import sg.bigo.kyiv.KyivManager
import sg.bigo.kyiv.bridge.MethodHandler
import sg.bigo.kyiv.bridge2.KyivRouter
import sg.bigo.mobile.android.flutter.terra.adapter.TerraHttpProfile
import sg.bigo.mobile.android.flutter.terra.module.TerraAppInfoModule
import sg.bigo.mobile.android.flutter.terra.module.TerraDeviceModule
import sg.bigo.mobile.android.flutter.terra.module.TerraHttpModule
import sg.bigo.mobile.android.flutter.terra.module.TerraKVStoreModule
import sg.bigo.mobile.android.flutter.terra.module.TerraLogModule
import sg.bigo.mobile.android.flutter.terra.module.TerraStatModule
import sg.bigo.mobile.android.flutter.terra.module.TerraUserInfoModule
import sg.bigo.mobile.android.flutter.terra.module.apm.ApmMonitor

/**
 * Terra's entry. init starts Flutter (KyivManager, on the main thread) with the options, makes the
 * default container the route of pages opened in a new container, and registers the built-in
 * modules on the kyiv channel (TerraHttp when an HTTP profile was given, the APM module when an APM
 * config was given).
 */
class TerraRouter private constructor() {

    /** A module's calls are dispatched by its delegate, the class named "<module class>Delegate". */
    fun registerModule(module: ModuleBase) {
        val delegate = Class.forName(module.javaClass.name + "Delegate")
            .getConstructor(ModuleBase::class.java).newInstance(module) as MethodHandler
        delegate.register()
    }

    companion object {
        private val instance = TerraRouter()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun init(options: TerraOptions) {
            KyivManager.init(options.application, true, options.emulatorChecker)
            options.defaultContainer?.let { container ->
                Routes.setDefaultRoute(object : KyivRouter.Route("") {
                    override fun createIntent(context: Context, params: Serializable?) = Intent(context, container)
                })
            }
            val httpProfile = ProfileRegistry.getProfile<TerraHttpProfile>(TerraHttpModule::class.java)
            listOfNotNull(
                TerraAppInfoModule(), TerraDeviceModule(), TerraKVStoreModule(), TerraLogModule(),
                TerraStatModule(), TerraUserInfoModule(), httpProfile?.let { TerraHttpModule(it) }
            ).forEach { instance.registerModule(it) }
            options.apmConfig?.let { ApmMonitor(it, true) }
        }
    }
}
