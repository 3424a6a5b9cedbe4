package sg.bigo.mobile.android.flutter.terra.adapter

enum class TerraRequestType {
    JSON,
    FORMBODY
}
