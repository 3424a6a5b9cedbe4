package sg.bigo.mobile.android.flutter.terra

/**
 * A module whose adapter is built from a profile: the one registered with TerraRegistry for
 * getModuleClass(), else createAdapter(profile). It is looked up and started on start().
 */
abstract class BaseAdapterProfileModule<P : Profile, T : Module>(private val profile: P) : ModuleBase() {
    lateinit var module: T
        private set

    abstract fun getModuleClass(): Class<T>

    abstract fun createAdapter(profile: P): T

    override fun start() {
        module = TerraRegistry.getService(getModuleClass()) ?: createAdapter(profile)
        module.start()
    }
}
