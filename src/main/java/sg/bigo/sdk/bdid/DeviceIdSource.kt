package sg.bigo.sdk.bdid

import android.content.Context

// The bdid identity source, written from its caller DeviceIdHelper: the classes were missing.
// The id is the MD5 of the ANDROID_ID and the wlan0 MAC, computed once per process.
interface DeviceIdentity {
    fun getId(): String
}

object DeviceIdSource {
    private var identity: DeviceIdentity? = null

    @Synchronized
    fun getIdentity(context: Context): DeviceIdentity {
        return identity ?: run {
            val id = CryptoUtil.md5(DeviceInfo.getAndroidId(context) + DeviceInfo.getMacAddress())
            object : DeviceIdentity {
                override fun getId(): String = id
            }
        }.also { identity = it }
    }
}
