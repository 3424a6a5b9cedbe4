/*
 * Gets a single location fix from the fused provider and reverse-geocodes it into a LocationInfo.
 * fetchLocation suspends until the callback fires, then hands the result to syncLocationResult on
 * a background dispatcher. That method fills coordinates, place names and a raw-address JSON. A
 * null comes back when permission is missing, the result or location is null, or geocoding yields
 * no address. Cancelling the coroutine unregisters the callback.
 */
package sg.bigo.stalar.util.location

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import sg.bigo.common.AppContext
import sg.bigo.kt.coroutine.AppDispatchers
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.location.provider.LocationFetcher

class GoogleLocationService: LocationFetcher {

    companion object {
        private const val TAG = "GoogleLocationServices"
    }

    /**
     * Resumes once with null when neither location permission is granted, null for a null result,
     * or otherwise with whatever syncLocationResult returns.
     */
    override suspend fun fetchLocation(): LocationInfo? = suspendCancellableCoroutine { cont ->
        val client = LocationServices.getFusedLocationProviderClient(AppContext.getContext())
        // The request asks for one balanced-power update, with a 100 ms interval and a 50 m
        // smallest displacement.
        val req: LocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            .setNumUpdates(1)
            .setInterval(100)
            .setSmallestDisplacement(50f)
        SLog.debugShort(TAG, "start google location")
        // Either fine or coarse permission is enough; null is returned only when both are denied.
        if (androidx.core.content.ContextCompat.checkSelfPermission(AppContext.getContext(), ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
            && androidx.core.content.ContextCompat.checkSelfPermission(AppContext.getContext(), ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            SLog.debugShort(TAG, "can't request google location with no permission")
            cont.resume(null)
        } else {
            val callback =
                object : LocationCallback() {
                    override fun onLocationResult(result: LocationResult?) {
                        SLog.debugShort(TAG, "on google location result: [$result]")
                        // Updates are removed on the first delivery so the one-shot callback does
                        // not fire again.
                        client.removeLocationUpdates(this)
                        if (result == null) {
                            // The isActive check keeps a cancelled or completed continuation from
                            // being resumed a second time.
                            if (cont.isActive) {
                                cont.resume(null)
                            }
                            return
                        }
                        // This scope is not tied to the continuation, so cancellation does not
                        // stop geocoding; the isActive check then drops the result.
                        CoroutineScope(AppDispatchers.Background).launch {
                            val info = syncLocationResult(result)
                            if (cont.isActive) {
                                cont.resume(info)
                            }
                        }
                    }
                }
            // Callbacks arrive on the main looper, which is why geocoding is moved to a background
            // scope.
            client.requestLocationUpdates(req, callback, Looper.getMainLooper())
            cont.invokeOnCancellation { client.removeLocationUpdates(callback) }
        }
    }

    suspend fun syncLocationResult(result: LocationResult) =
        withContext(AppDispatchers.Background) {

            val location = result.lastLocation
            SLog.debugShort(TAG, "google location result: [$location]")
            if (location == null) {
                return@withContext null
            }
            val info = LocationInfo()
            info.accuracy = location.accuracy.toDouble()

            // Geocoder uses Locale.US, so the names come back in US English, matching languageCode
            // "en_US" below.
            var addressList: List<Address>? = null
            try {
                addressList = Geocoder(AppContext.getContext(), Locale.US)
                    .getFromLocation(location.latitude, location.longitude, 1)
            } catch (e: IOException) {
                SLog.errorWithThrowable(TAG, "getFromLocation catch exception", e)
            }
            SLog.debugShort(TAG, "google address result: [$addressList]")
            if (addressList.isNullOrEmpty()) {
                return@withContext null
            }
            val address = addressList[0]
            // Degrees are scaled by 1e6 and truncated toward zero, e.g. 1.3520837 → 1352083. The
            // coordinates come from the geocoded address, not the raw fix.
            info.latitude = (address.latitude * 1_000_000).toInt()
            info.longitude = (address.longitude * 1_000_000).toInt()
            info.languageCode = Locale.US.toString()
            info.country = address.countryName
            info.province = address.adminArea
            info.zone = address.featureName
            // An empty country code leaves adCode at LocationInfo's default.
            if (!address.countryCode.isNullOrEmpty()) {
                info.adCode = address.countryCode
            }
            // city falls back from locality to subAdminArea to adminArea, then to "".
            info.city = when {
                !address.locality.isNullOrEmpty() -> {
                    address.locality
                }
                !address.subAdminArea.isNullOrEmpty() -> {
                    address.subAdminArea
                }
                !address.adminArea.isNullOrEmpty() -> {
                    address.adminArea
                }
                else -> ""
            }

            info.loc_src = 0
            // This runs before ssid, gps_st, gps_sw and loc_pms are read for the JSON below.
            info.generateSsidGpsSt(AppContext.getContext())
            info.originJson =
                buildJson(address, info.ssid, info.gps_st, info.gps_sw, info.loc_pms)
            return@withContext info
        }

    private fun buildJson(
        address: Address,
        ssid: String?,
        gpsSt: Int,
        gpsSw: Int,
        locPms: Int
    ): String {
        try {
            val json = JSONObject()
            // maxAddressLineIndex is -1 when there are no lines, so the loop runs zero times;
            // otherwise the keys are addressLine0, addressLine1 and so on.
            for (i in 0..address.maxAddressLineIndex) {
                json.put("addressLine$i", address.getAddressLine(i))
            }
            json.put("feature", address.featureName)
            json.put("admin", address.adminArea)
            json.put("sub-admin", address.subAdminArea)
            json.put("locality", address.locality)
            json.put("sub-locality", address.subLocality)

            json.put("thoroughfare", address.thoroughfare)
            json.put("sub-thoroughfare", address.subThoroughfare)

            json.put("postalCode", address.postalCode)
            json.put("countryCode", address.countryCode)
            json.put("countryName", address.countryName)
            // Android's JSONObject.put with a null value removes the key, so null fields are
            // absent from the JSON.
            json.put("ssid", ssid)
            json.put("gps_st", gpsSt)
            json.put("gps_sw", gpsSw)
            json.put("loc_pms", locPms)
            return json.toString()
        } catch (e2: JSONException) {
            e2.printStackTrace()
        }
        return ""
    }
}
