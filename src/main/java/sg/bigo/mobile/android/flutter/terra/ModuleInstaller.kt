package sg.bigo.mobile.android.flutter.terra

interface ModuleInstaller {
    fun <T : Module> install(adapterInterface: Class<T>, adapterImpl: T)
}
