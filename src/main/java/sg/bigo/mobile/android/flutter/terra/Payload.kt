package sg.bigo.mobile.android.flutter.terra

/**
 * A module call's argument and method name; get reads one entry when the argument is a map.
 */
class Payload<T>(val value: T, val method: String) {
    @Suppress("UNCHECKED_CAST")
    fun <R> get(key: String): R? = (value as? Map<*, *>)?.get(key) as R?
}
