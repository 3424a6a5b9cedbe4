package sg.bigo.mobile.android.flutter.terra

/**
 * A module that serves one adapter: the one registered with TerraRegistry for getModuleClass(),
 * else the built-in createModule(). It is looked up and started on start().
 */
abstract class BaseAdapterModule<T : Module> : ModuleBase() {
    lateinit var module: T
        private set

    abstract fun getModuleClass(): Class<T>

    abstract fun createModule(): T

    override fun start() {
        module = TerraRegistry.getService(getModuleClass()) ?: createModule()
        module.start()
    }
}
