/*
 * Gives fixed defaults for most InfoProvider members, mostly empty strings or zero. OSType and
 * OSDesc are fixed to this class's Android constants. A subclass therefore overrides only the
 * values it actually knows.
 */
package sg.bigo.sdk.stat.config

/**
 * Abstract because it leaves userId, mac, countryCode, userType, deviceId, isDebug, linkType, uid,
 * advertisingId and hdid for subclasses to implement.
 */
abstract class StatInfoProvider : InfoProvider {

    override val OSDesc: String
        get() = ANDROID_OS_DESC
    override val OSType: String
        get() = ANDROID_OS
    override val accountCountryCode: String
        get() = ""
    override val adjustedTs: Long
        get() = 0
    override val appChannel: String
        get() = ""
    override val appsflyerId: String
        get() = ""
    override val clientIP: Int
        get() = 0
    override val hdidV2: String
        get() = ""
    override val imei: String
        get() = ""
    override val imsi: String
        get() = ""
    override val latitude: Int
        get() = 0
    override val linkdState: Int
        get() = 0
    override val loginState: Int
        get() = 0
    override val longitude: Int
        get() = 0
    override val marketSource: String
        get() = ""
    override val phoneNo: String
        get() = ""
    override val province: String
        get() = ""
    override val SIMCountryCode: String
        get() =  ""
    override val uid64: Long
        get() = 0
    override val versionCode: Int
        get() = 0
    override val viewerGender: String
        get() = ""
    override val yySDKVer: String
        get() = ""

    /**
     * These constants are private, so outside code only sees them through OSType and OSDesc.
     */
    companion object {
        private const val ANDROID_OS = "0"
        private const val ANDROID_OS_DESC = "Android"

        @SuppressWarnings("unused")
        private const val ANDROID_OS_SLIM = "4"
        @SuppressWarnings("unused")
        private const val ANDROID_OS_SLIM_DESC = "Aslim"
    }
}
