/*
 * Keeps one module instance per interface, keyed by the interface's class name. The registrar and
 * registerModule store the first registration, and getService returns it or builds one from a
 * factory and caches it.
 */
package sg.bigo.mobile.android.flutter.terra

import androidx.annotation.UiThread

object TerraRegistry {

    private val modules = HashMap<String, Module>()
    private val serviceFactories = HashMap<String, ValueProvider<out Module>>()

    val registrar: ModuleInstaller = object : ModuleInstaller {
        override fun <T : Module> install(adapterInterface: Class<T>, adapterImpl: T) {
            registerModule(adapterInterface, adapterImpl)
        }
    }

    fun <T : Module> registerModule(moduleInterface: Class<T>, moduleImpl: T) {
        // A key already present in either map is left untouched, so any later registration for the
        // same interface is silently dropped.
        if (serviceFactories.containsKey(moduleInterface.name)) return
        if (modules.containsKey(moduleInterface.name)) return
        modules[moduleInterface.name] = moduleImpl
    }

    @UiThread
    fun <T : Module> getService(serviceInterface: Class<T>): T? {
        var module = modules[serviceInterface.name]

        if (module == null) {
            module = serviceFactories[serviceInterface.name]?.get()

            if (module != null) {
                modules[serviceInterface.name] = module
            }
        }

        return module as T?
    }
}
