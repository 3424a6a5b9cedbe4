package sg.bigo.mobile.android.flutter.terra

/**
 * A service behind a Terra module; start runs once, before the module's first call.
 */
interface Module {
    fun start() {}
}
