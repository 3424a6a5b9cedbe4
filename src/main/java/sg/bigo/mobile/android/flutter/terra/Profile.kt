package sg.bigo.mobile.android.flutter.terra

/**
 * Settings that the app hands to a module, such as the HTTP clients of TerraHttp.
 */
interface Profile
