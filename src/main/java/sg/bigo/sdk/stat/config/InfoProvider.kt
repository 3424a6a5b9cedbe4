/*
 * Declares the device, user, app and location values that the stat SDK reads from the host app
 * when building events. Almost every member is a read-only property. Debug state alone is a
 * function.
 */
package sg.bigo.sdk.stat.config

interface InfoProvider {

    val appChannel: String

    val marketSource: String

    val userId: String

    val phoneNo: String

    val clientIP: Int

    val imei: String

    val mac: String

    val imsi: String

    val SIMCountryCode: String

    val countryCode: String

    val accountCountryCode: String

    val viewerGender: String

    val OSType: String

    val OSDesc: String

    val userType: String

    val deviceId: String

    val versionCode: Int

    fun isDebug(): Boolean

    val province: String

    val latitude: Int

    val longitude: Int

    val loginState: Int

    val linkdState: Int

    val yySDKVer: String

    val linkType: String

    val uid: Int

    val uid64: Long

    val appsflyerId: String

    val advertisingId: String

    val hdid: String

    val hdidV2: String

    val adjustedTs: Long

}
