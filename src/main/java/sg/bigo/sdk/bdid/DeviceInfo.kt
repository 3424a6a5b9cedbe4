/*
 * Reads device identifiers (the wlan0 MAC address and the Android ID) and checks permissions.
 * Failures are logged and fallback values are returned instead of throwing. androidId is cached in
 * the object after its first non-empty read, and placeholder "-" is what getMacAddress returns
 * when it finds nothing.
 */
package sg.bigo.sdk.bdid

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import app.log.Logger
import android.os.Build
import android.provider.Settings
import java.net.NetworkInterface

object DeviceInfo {
    private var androidId: String = ""
    private var placeholder = "-"

    fun getMacAddress(): String {
        var macAddress = placeholder
        try {
            // Each interface named wlan0 in any case overwrites macAddress, so the last match
            // wins. An interface without a hardware address leaves the earlier value.
            NetworkInterface.getNetworkInterfaces().asSequence().forEach { networkInterface ->
                if (networkInterface.name.equals("wlan0", true)) {
                    val hardWareAddress = networkInterface.hardwareAddress
                    if (hardWareAddress != null && hardWareAddress.isNotEmpty()) {
                        val buf = StringBuilder()
                        for (b in hardWareAddress) {
                            // %02X on a byte gives two uppercase hex digits, so bytes 0x0A and
                            // 0xFF build "0A:FF:", and the trailing colon is then removed.
                            buf.append(String.format("%02X:", b))
                        }
                        if (buf.isNotEmpty()) {
                            buf.deleteCharAt(buf.length - 1)
                        }
                        macAddress = buf.toString()
                    }
                }
            }
        } catch (e: Throwable) {
            Logger.error("bdid", "exception when getMacAddr2: $e")
        }
        return macAddress
    }

    fun hasPermission(context: Context, permission: String): Boolean {
        return try {
            // checkSelfPermission exists only from API 23. Older releases ask PackageManager about
            // this package, and any exception counts as not granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            } else {
                context.packageManager.checkPermission(permission, context.packageName) == PackageManager.PERMISSION_GRANTED
            }
        } catch (e: Throwable) {
            Logger.error("bdid", "checkPermissions Throwable: $e")
            false
        }
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        // Only a non-empty value is cached, so an empty or failed lookup is retried on the next
        // call.
        if (androidId.isNotEmpty()) {
            return androidId
        }
        try {
            androidId = Settings.Secure.getString(context.contentResolver, "android_id")
        } catch (t: Throwable) {
            Logger.error("bdid", "Exception when getAndroidId: $t")
        }
        return androidId
    }

    fun isValidMac(mac: String?): Boolean {
        return mac != null && mac.isNotEmpty() && !mac.equals("02:00:00:00:00:00", ignoreCase = true)
    }

    fun getPlaceholder(): String {
        return placeholder
    }
}
