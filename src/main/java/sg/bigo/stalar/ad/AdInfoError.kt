/*
 * Error codes for ad setup: the 20s cover advertising ID lookup and the 30s cover install referrer
 * lookup, and in each group the generic exception ends in 0.
 */
package sg.bigo.stalar.ad

enum class AdInfoError(val code: Int) {
    GooglePlayServicesNotAvailable(21),
    GooglePlayServicesRepairable(22),
    GetAdIdOtherException(20),

    GoogleInstallReferrerGetException(31),
    GoogleInstallReferrerFeatureNotSupported(32),
    GoogleInstallReferrerServicesNotAvailable(33),
    GoogleInstallReferrerExecuteException(30)
}
