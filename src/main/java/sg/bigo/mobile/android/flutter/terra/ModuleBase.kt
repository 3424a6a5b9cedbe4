package sg.bigo.mobile.android.flutter.terra

/**
 * A Terra module: its methods are called over the "kyiv" channel as "<module name>/<method>".
 */
abstract class ModuleBase {
    abstract fun getModuleName(): String

    open fun start() {}
}
