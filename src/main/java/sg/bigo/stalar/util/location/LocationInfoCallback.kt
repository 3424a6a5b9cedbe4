package sg.bigo.stalar.util.location

/**
 * Receives a resolved LocationInfo, which is never null.
 */
interface LocationInfoCallback {
    fun onLocation(info: LocationInfo)
}
