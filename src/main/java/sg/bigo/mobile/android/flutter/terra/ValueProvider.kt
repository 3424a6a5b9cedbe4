package sg.bigo.mobile.android.flutter.terra

interface ValueProvider<T> {
    fun get(): T?
}
