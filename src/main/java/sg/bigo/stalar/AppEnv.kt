package sg.bigo.stalar

import android.util.Log
import sg.bigo.common.AppContext
import sg.bigo.stalar.component.account.AccountManager
import sg.bigo.stalar.component.sp.DebugEnvPrefs

// The app's environment as its callers read it (AppEnvKt).
// ProtocolConstants stands for the build config.

// A stable build (TYPE_DEFAULT mode one or four) is the release build.
val isReleaseBuild: Boolean
    get() = StartupModes.isStableBuild()

val appName: String
    get() = AppContext.getAppName()

val appPackageName: String
    get() = AppContext.getPackageName()

val appVersionCode: Int
    get() = AppContext.getVersionCode()

val appVersionName: String
    get() = AppContext.getVersionName()

// Everything is logged in a debug build or with debug on, from INFO up otherwise.
val logLevel: Int
    get() = if (!isReleaseBuild || DeviceInfo.debugEnabled) Log.VERBOSE else Log.INFO

/**
 * The EC server environment and its api host. The hosts are placeholders: only the dev and test
 * hosts are named in the code (ExchangeKeyUnit); the other two follow their pattern.
 */
enum class EcEnvConfig(private val envName: String, val apiHost: String) {
    RELEASE("release", "https://ec.example/shopping/"),
    DEV("dev", "https://dev-ec.example/shopping/"),
    TEST("test", "https://test-ec.example/shopping/"),
    GRAY("gray", "https://gray-ec.example/shopping/");

    fun getEnvName(): String = envName
}

/**
 * A stored debug env index wins over the build's env (EnvStateChecks, TYPE_ZERO); both map as the
 * login front url does in LoginUnit: test, gray, else release.
 */
fun getEcEnvConfig(): EcEnvConfig = if (DebugEnvPrefs.hasEnvIndex()) {
    when {
        DebugEnvPrefs.isEnvIndexOne -> EcEnvConfig.DEV
        DebugEnvPrefs.isEnvIndexThree -> EcEnvConfig.TEST
        DebugEnvPrefs.isGrayEnv -> EcEnvConfig.GRAY
        else -> EcEnvConfig.RELEASE
    }
} else {
    when {
        EnvStateChecks.isState1() -> EcEnvConfig.DEV
        EnvStateChecks.isState2() -> EcEnvConfig.TEST
        EnvStateChecks.isGrayEnv() -> EcEnvConfig.GRAY
        else -> EcEnvConfig.RELEASE
    }
}

fun getApiHost(): String = getEcEnvConfig().apiHost

// The signed-in account as its callers read it, under both names they use; AccountManager holds
// it. The token is the account's open id, the user id its imo user id.
val accountId: String
    get() = AccountManager.getUid()

@JvmName("accountIdOf")
fun getAccountId(): String = accountId

val accountIdAsLong: Long
    get() = accountId.toLongOrNull() ?: 0L

@JvmName("accountIdAsLongOf")
fun getAccountIdAsLong(): Long = accountIdAsLong

val accountCookie: String
    get() = AccountManager.getCookie().getCookie()

@JvmName("accountCookieOf")
fun getAccountCookie(): String = accountCookie

val accountOpenId: String?
    get() = AccountManager.getOpenId()

@JvmName("accountOpenIdOf")
fun getAccountOpenId(): String? = accountOpenId

val accountImoUserId: String?
    get() = AccountManager.getImoUserId()

@JvmName("accountImoUserIdOf")
fun getAccountImoUserId(): String? = accountImoUserId

/**
 * The linkd websocket url that LinkdManager logs in to, read again on every login.
 * The host is a placeholder, so a run sets its own.
 */
var webSocketUrl: String = "wss://linkd.example/"

// The bdid device id and the client IP the server last reported, as LogUnit's env dump reads
// them ("" until an address is known).
val bdid: String
    get() = sg.bigo.sdk.bdid.DeviceIdHelper.getDeviceId(AppContext.getContext())

val clientIp: String
    get() = sg.bigo.stalar.clientip.ClientIpRepoImpl.addressLiveData.value?.format() ?: ""
