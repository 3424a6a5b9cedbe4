package sg.bigo.mobile.android.flutter.terra

interface EmulatorChecker {
    val isEmulator: Boolean
}
