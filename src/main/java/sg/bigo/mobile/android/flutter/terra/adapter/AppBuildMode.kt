package sg.bigo.mobile.android.flutter.terra.adapter

enum class AppBuildMode {
    Release,
    Alpha,
    Debug
}
