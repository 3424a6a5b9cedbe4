/*
 * Holds client identity fields for stat reports, and the nested Builder is the only way to create
 * one because the constructor is private. Builder setters return the same builder so calls can
 * chain. Any string not set stays empty, and rtt and uid stay null. At construction the nine
 * string fields are copied into extras together with a fixed platform entry. rtt and uid are kept
 * as functions so readers can evaluate them each time a report is filled.
 */
package sg.bigo.mobile.android.nimbus.stat

class StatInfo private constructor(
    private val appName: String,
    private val userAgent: String,
    private val os: String,
    private val version: String,
    private val countryCode: String,
    private val mcc: String,
    private val mnc: String,
    private val mobile: String,
    private val position: String,

    val rtt: (() -> String)?,
    val uid: (() -> String)?
) {
    /**
     * Filled once when the instance is created. The map is mutable, so later changes made through
     * this reference are seen by every later reader. For example, a builder given only
     * setOs("android 12") yields os mapped to that value, platform mapped to "android" and the
     * other eight keys mapped to empty strings.
     */
    val extras: MutableMap<String, String> = mutableMapOf<String, String>().apply {
        put("app_name", appName)
        put("os", os)
        put("ua", userAgent)
        put("version", version)
        put("countrycode", countryCode)
        put("mcc", mcc)
        put("mnc", mnc)
        put("mobile", mobile)
        put("position", position)
        put("platform", "android")
    }

    class Builder {
        private var appName: String = ""
        private var userAgent: String = ""
        private var os: String = ""
        private var version: String = ""
        private var countryCode: String = ""
        private var mcc: String = ""
        private var mnc: String = ""
        private var mobile: String = ""
        private var position: String = ""
        private var rtt: (() -> String)? = null
        private var uid: (() -> String)? = null

        fun setVersion(version: String): Builder {
            this.version = version
            return this
        }

        fun setOs(os: String): Builder {
            this.os = os
            return this
        }

        fun setMobile(mobile: String): Builder {
            this.mobile = mobile
            return this
        }

        fun setMnc(mnc: String): Builder {
            this.mnc = mnc
            return this
        }

        fun setMcc(mcc: String): Builder {
            this.mcc = mcc
            return this
        }

        fun setCountryCode(countryCode: String): Builder {
            this.countryCode = countryCode
            return this
        }

        fun setAppName(appName: String): Builder {
            this.appName = appName
            return this
        }

        fun setUserAgent(userAgent: String): Builder {
            this.userAgent = userAgent
            return this
        }

        fun setPosition(position: String): Builder {
            this.position = position
            return this
        }

        fun setRtt(rtt: () -> String): Builder {
            this.rtt = rtt
            return this
        }

        fun setUid(uid: () -> String): Builder {
            this.uid = uid
            return this
        }

        fun build(): StatInfo {
            return StatInfo(
                appName,
                userAgent,
                os,
                version,
                countryCode,
                mcc,
                mnc,
                mobile,
                position,
                rtt,
                uid
            )
        }
    }
}
