package sg.bigo.mobile.android.nimbus.engine

enum class EngineType {
    WEB_VIEW,
    WEB_NATIVE
}
