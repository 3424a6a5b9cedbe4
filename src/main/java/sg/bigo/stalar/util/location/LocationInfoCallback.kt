package sg.bigo.stalar.util.location

/**
 * Receives the resolved LocationInfo, or null when none could be had (LocationUtils.requestLocation
 * calls it either way).
 */
interface LocationInfoCallback {
    fun onLocation(info: LocationInfo?)
}
