package sg.bigo.mobile.android.nimbus

/**
 * The Nimbus entry object. So far only the host map the app pushes in from the overwall config
 * (HostReplace); the rest of the facade comes with the nimbus package.
 */
object DefaultNimbus {
    @Volatile
    var hostMap: Map<String, String> = emptyMap()
        private set

    /** replace = true drops the old entries; otherwise the new ones are merged over them. */
    fun applyHostMap(map: Map<String, String>, replace: Boolean) {
        hostMap = if (replace) HashMap(map) else hostMap + map
    }
}
