/*
 * Holds fourteen nullable device and app description strings that Gson serializes under the
 * annotated names. toMap copies them into a HashMap keyed by those same names, for callers that
 * need a plain map rather than the data class.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

/**
 * All properties are private, so toMap is the only way code outside the class can read them;
 * equals, hashCode and toString still cover all of them.
 */
data class DeviceInfo(
    @SerializedName("deviceId") private val deviceId: String?,
    @SerializedName("osName") private val osName: String?,
    @SerializedName("osVersion") private val osVersion: String?,
    @SerializedName("deviceName") private val deviceName: String?,
    @SerializedName("deviceModel") private val deviceModel: String?,
    @SerializedName("appName") private val appName: String?,
    @SerializedName("appIdentifier") private val appIdentifier: String?,
    @SerializedName("appVersionName") private val appVersionName: String?,
    @SerializedName("appVersionCode") private val appVersionCode: String?,
    @SerializedName("localeCountryCode") private val localeCountryCode: String?,
    @SerializedName("localeLanguageCode") private val localeLanguageCode: String?,
    @SerializedName("tz") private val tz: String?,
    @SerializedName("androidId") private val androidId: String?,
    @SerializedName("vendor") private val vendor: String?,
) {

    companion object

    fun toMap(): HashMap<String, Any?> {
        // Each key is written even when its value is null, so the map always holds fourteen
        // entries. Keys repeat the SerializedName strings, so renaming one means changing both
        // places.
        return HashMap<String, Any?>().apply {
            this["deviceId"] = deviceId
            this["osName"] = osName
            this["osVersion"] = osVersion
            this["deviceName"] = deviceName
            this["deviceModel"] = deviceModel
            this["appName"] = appName
            this["appIdentifier"] = appIdentifier
            this["appVersionName"] = appVersionName
            this["appVersionCode"] = appVersionCode
            this["localeCountryCode"] = localeCountryCode
            this["localeLanguageCode"] = localeLanguageCode
            this["tz"] = tz
            this["androidId"] = androidId
            this["vendor"] = vendor
        }
    }
}
