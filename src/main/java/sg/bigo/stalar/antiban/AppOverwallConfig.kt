/*
 * Connects the app to the overwall config manager. initDefault registers a default config under id
 * 82, then queues loadSdk on a background thread. loadSdk loads the native libraries, initialises
 * the manager with CommonConfig, LogProvider, the files directory and AesCipher, then attaches the
 * clients and starts loading. If a library fails to load, the manager is never initialised or
 * started.
 */
package sg.bigo.stalar.antiban

import android.annotation.SuppressLint
import app.backup.config.DefaultOverwallConfig
import com.getkeepsafe.relinker.ReLinker
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import sg.bigo.common.AppContext
import sg.bigo.core.task.AppExecutors
import sg.bigo.core.task.TaskType
import sg.bigo.overwall.config.ICipher
import sg.bigo.overwall.config.ICommonConfig
import sg.bigo.overwall.config.LoggerProvider
import sg.bigo.overwall.config.OverwallConfigManager
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.EnvStateChecks
import sg.bigo.stalar.component.sp.DebugEnvPrefs
import sg.bigo.stalar.getAccountIdAsLong
import sg.bigo.stalar.appVersionCode
import sg.bigo.stalar.getEcEnvConfig
import sg.bigo.stalar.util.NetMonitor
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.Utils
import sg.bigo.stalar.util.location.LocationUtils

public object AppOverwallConfig {

    /**
     * Skipped without error when instance() returns null. The third and fifth arguments are always
     * null here.
     */
    private fun setupClients() {
        OverwallConfigManager.instance()?.setupClients(
            NetMonitor(),
            AntibanHttpClient(),
            null,
            DomainFrontingClient(),
            null)
    }

    private fun loadSdk() {
        // c++_shared loads before overwallsdk. Any Throwable from either call, including link
        // errors, makes support false, so nothing in the block below runs.
        val support = try {
            ReLinker.loadLibrary(AppContext.getContext(), "c++_shared")
            ReLinker.loadLibrary(AppContext.getContext(), "overwallsdk")
            true
        } catch (e: Throwable) {
            SLog.error(TAG, "load overwall config sdk fail, not support")
            false
        }

        if (support) {
            OverwallConfigManager.init(
                CommonConfig(),
                LogProvider(),
                AppContext.getContext().filesDir.path,
                AesCipher()
            )

            // Runs between init and startLoading, so the clients are attached before loading
            // begins.
            setupClients()

            // Matches CommonConfig.appId() and the id registered in initDefault.
            OverwallConfigManager.instance()?.startLoading(82)
        }
    }

    @JvmStatic
    fun initDefault() {
        SLog.debugShort("log-init", "initDefOverwallConfig")
        // Runs on the caller's thread before loadSdk is queued, so registration always comes
        // before the background load.
        OverwallConfigManager.instance()?.registerAppId(82,
            object : DefaultOverwallConfig() {})
        AppExecutors.get().execute(TaskType.BACKGROUND, Runnable { loadSdk() })

    }

}

private const val TAG = "AppOverwallConfig"

private const val ONLINE_WEB = "antiban.config.example/abconf"

private const val TEST_WEB = "gray-https-api.config.example/abconf-sign"

private class CommonConfig : ICommonConfig() {

    override fun appId() = 82

    override fun clientIp() = getEcEnvConfig().hashCode()

    override fun clientVer() = appVersionCode

    /**
     * The location-based code is tried first. When it is null, the default locale's country is
     * used, and that can be an empty string.
     */
    override fun countryCode(): String {
        return LocationUtils.getLocationCountryCode(AppContext.getContext())
            ?: Locale.getDefault().country
    }

    override fun deviceid() = DeviceInfo.getDeviceId()

    override fun platform() = 0

    override fun mcc() = Utils.getMcc()

    override fun mnc() = Utils.getMnc()

    // Debug environment overrides take precedence over the build state.
    override fun requestUrl(): String =
        if (DebugEnvPrefs.hasOverwallEnvIndex()) {
            // When an overwall index is stored, index one selects TEST_WEB and any other index
            // selects ONLINE_WEB. The general env index and the build state are then ignored.
            if (!DebugEnvPrefs.isOverwallEnvIndexOne) ONLINE_WEB else TEST_WEB
        } else if (DebugEnvPrefs.hasEnvIndex()) {
            if (DebugEnvPrefs.isReleaseEnv) ONLINE_WEB else TEST_WEB
        } else {
            if (EnvStateChecks.isReleaseEnv()) ONLINE_WEB else TEST_WEB
        }

    override fun uid() = getAccountIdAsLong()

    override fun wifiSSID() = Utils.getWifiSsid(AppContext.getContext()) ?: ""


}

/**
 * Each level goes to SLog with TAG and a dash prefixed to the tag. For example, tag "load" logs as
 * "AppOverwallConfig-load". Info is logged through debugShort, the same as debug.
 */
private class LogProvider : LoggerProvider() {

    override fun LogD(tag: String, msg: String) {
        SLog.debugShort("$TAG-$tag", msg)
    }

    override fun LogE(tag: String, msg: String) {
        SLog.error("$TAG-$tag", msg)
    }

    override fun LogI(tag: String, msg: String) {
        SLog.debugShort("$TAG-$tag", msg)
    }

    override fun LogV(tag: String, msg: String) {
        SLog.verbose("$TAG-$tag", msg)
    }

    override fun LogW(tag: String, msg: String) {
        SLog.warning("$TAG-$tag", msg)
    }

}

@SuppressLint("GetInstance")
private class AesCipher : ICipher() {
    /**
     * Only getInstance, init and doFinal are inside the try. A failure there, such as bad padding
     * or a wrong key length, is logged and returns an empty array instead of throwing.
     */
    override fun decrypt(key: ByteArray, bytes: ByteArray): ByteArray {
        val aesKey = SecretKeySpec(key, "AES/ECB/PKCS5Padding")
        return try {
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, aesKey)
            cipher.doFinal(bytes)
        } catch (e: Exception) {
            SLog.warn(TAG, "FileConfigDecoder decodeRawData error", e)
            null
        } ?: ByteArray(0)
    }

    /**
     * The key spec is built inside the try here, so a failure in SecretKeySpec also yields an
     * empty array.
     */
    override fun encrypt(key: ByteArray, bytes: ByteArray): ByteArray {
        val output: ByteArray? = try {
            val aesKey = SecretKeySpec(key, "AES/ECB/PKCS5Padding")
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, aesKey)
            cipher.doFinal(bytes)
        } catch (e: Exception) {
            SLog.warn(TAG, "FileConfigDecoder encodeRawData error", e)
            null
        }
        return output ?: ByteArray(0)
    }
}
