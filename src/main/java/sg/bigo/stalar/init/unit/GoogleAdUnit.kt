/*
 * Collects advertising and install-referrer data during init. runInit first fetches the
 * advertising ID info and stores it through AdUtil, then opens an install-referrer connection if
 * AdUtil allows it. The referrer result arrives later on a listener; runInit returns after
 * starting the connection and does not wait for it. Failures are logged and reported through
 * AdUtil.reportAdError, each with its own AdInfoError code.
 */
package sg.bigo.stalar.init.unit

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import sg.bigo.common.AppContext
import sg.bigo.stalar.ad.AdInfoError
import sg.bigo.stalar.ad.AdUtil
import sg.bigo.stalar.app.AppInfo

class GoogleAdUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {
    /**
     * Assigned in connectInstallReferrer before startConnection is called, so the listener can
     * read it to fetch the referrer and end the connection.
     */
    private lateinit var referrerClient: InstallReferrerClient

    override fun getStage() = 1
    override fun getPriority() = 2

    override fun runInit() {
        val begin = System.currentTimeMillis()
        debug("AdUnit start init")
        fetchAdvertisingId()
        // The advertising ID is fetched regardless; only the referrer lookup depends on this
        // check.
        if (AdUtil.shouldGetGpInstallReferrer()) {
            try {
                connectInstallReferrer()
            } catch (e: Throwable) {
                error("AdUnit error. get gp referrer exception.", e)
                AdUtil.reportAdError(AdInfoError.GoogleInstallReferrerExecuteException, e.toString())
            }
        }
        debug("AdUnit init finish:" + (System.currentTimeMillis() - begin))
    }

    /**
     * The two Play services exceptions are caught before the general Exception, so each gets its
     * own error code and the rest fall into GetAdIdOtherException.
     */
    private fun fetchAdvertisingId() {
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getContext())
            AdUtil.updateAdInfo(adInfo)
            info("adInfo=$adInfo")
        } catch (e: GooglePlayServicesNotAvailableException) {
            error("getAdvertisingIdInfo error! service not available", e)
            AdUtil.reportAdError(AdInfoError.GooglePlayServicesNotAvailable, e.toString())
        } catch (e: GooglePlayServicesRepairableException) {
            error("getAdvertisingIdInfo error! service repairable", e)
            AdUtil.reportAdError(AdInfoError.GooglePlayServicesRepairable, e.toString())
        } catch (e: Exception) {
            error("getAdvertisingIdInfo error!", e)
            AdUtil.reportAdError(AdInfoError.GetAdIdOtherException, e.toString())
        }
    }

    private fun connectInstallReferrer() {
        referrerClient = InstallReferrerClient.newBuilder(AppContext.getContext()).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                debug("onInstallReferrerSetupFinished, responseCode: $responseCode")
                // OK saves the referrer and ends the connection even if reading the referrer
                // fails. FEATURE_NOT_SUPPORTED ends the connection and reports.
                // SERVICE_UNAVAILABLE only reports and leaves the connection open. Any other code
                // is only logged by the debug line above.
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        try {
                            AdUtil.saveInstallReferrer(referrerClient.installReferrer)
                        } catch (e: Exception) {
                            AdUtil.reportAdError(AdInfoError.GoogleInstallReferrerGetException, e.toString())
                            error("onInstallReferrerSetupFinished get install referrer error", e)
                        }
                        referrerClient.endConnection()
                    }
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        referrerClient.endConnection()
                        AdUtil.reportAdError(AdInfoError.GoogleInstallReferrerFeatureNotSupported)
                        error("onInstallReferrerSetupFinished feature not found")
                    }
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        AdUtil.reportAdError(AdInfoError.GoogleInstallReferrerServicesNotAvailable)
                        error("onInstallReferrerSetupFinished service not available")
                    }
                }
            }

            // A disconnect is only logged; no reconnect is attempted here.
            override fun onInstallReferrerServiceDisconnected() {
                debug("onInstallReferrerServiceDisconnected")
            }
        })
    }
}
