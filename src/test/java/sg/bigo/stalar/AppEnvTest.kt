package sg.bigo.stalar

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import sg.bigo.common.AppContext
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.component.account.Cookie
import sg.bigo.stalar.component.account.UserData
import sg.bigo.stalar.component.sp.AppPrefs
import sg.bigo.stalar.component.sp.DevPrefs
import sg.bigo.stalar.init.unit.AppUtilUnit
import sg.bigo.stalar.util.DeviceSetting
import sg.bigo.stalar.util.PhoneStateMonitor

/** The app environment, its prefs and the account data, through the app's own code. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppEnvTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
    }

    private fun setEnvIndex(index: String) =
        app.getSharedPreferences("terra.api_env", 0).edit().putString("env_index", index).commit()

    @Test
    fun theBuildConfigMakesAReleaseBuildOnTheReleaseApiHostAndADebugEnvIndexSwitchesIt() {
        assertTrue(isReleaseBuild)
        assertEquals(Log.INFO, logLevel)
        assertEquals(app.packageName, appPackageName)
        assertEquals("https://ec.example/shopping/", getApiHost())
        setEnvIndex("3")
        assertEquals("https://test-ec.example/shopping/", getApiHost())
        setEnvIndex("1")
        assertEquals("dev", getEcEnvConfig().getEnvName())
        setEnvIndex("2")
        assertEquals(EcEnvConfig.GRAY, getEcEnvConfig())
        setEnvIndex("0")
        assertEquals("https://ec.example/shopping/", getApiHost())
    }

    @Test
    fun prefsPersistAndAValueOfTheWrongTypeReadsTheDefault() {
        AppPrefs.instance.phone = "123"
        AppPrefs.appVersionCode = 74
        val file = app.getSharedPreferences("app_pref", Context.MODE_PRIVATE)
        assertEquals("123", file.getString("phone", null))
        assertEquals(74, AppPrefs.appVersionCode)
        file.edit().putString("app_version_code", "x").commit()
        assertEquals(0, AppPrefs.appVersionCode)
        assertFalse(file.contains("app_version_code"))
        assertEquals(setOf("0"), AppPrefs.uidLogined)
    }

    @Test
    fun debugPrefsOverrideTheAccountsUidAndCookie() {
        val user = UserData()
        assertEquals("", user.uid)
        assertFalse(user.cookie.isValid)
        DevPrefs.debugUidPref.set("42")
        DevPrefs.instance.debugCookiesPref.set("debug-cookie")
        assertEquals("42", user.uid)
        assertEquals("debug-cookie", Cookie.from(null).getCookie())
        assertTrue(user.checkValid())
    }

    @Test
    fun appUtilUnitSetsTheContextsAndTheReleaseFlags() {
        val unit = AppUtilUnit(AppInfo(app))
        unit.onCreateContext(app)
        unit.runInit()
        assertTrue(AppContext.isEnabled())
        assertFalse(AppContext.isDebug())
        assertFalse(AppContext.isStrictMode())
        assertSame(app, sg.bigo.bigohttp.util.AppContext.getContext())
    }

    @Test
    fun phoneStateFollowsTheScreenBroadcasts() {
        PhoneStateMonitor.register(app)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PhoneStateMonitor.describeState().contains("interactive:false"))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PhoneStateMonitor.describeState().contains("interactive:true"))
    }

    @Test
    fun theRendererFlagIsStoredUnderTheRomLabel() {
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "samsung")
        DeviceSetting.saveHardwareRendererFlag(app)
        shadowOf(Looper.getMainLooper()).idle()
        val hrc = app.getSharedPreferences("device_setting", 0).getString("hrc2", null)
        assertEquals("{\"Samsung\":\"true\"}", hrc)
    }

    @Test
    fun theFlagReadsOneUntilItIsToggledTwice() {
        val reserve = HashMap<String, String>()
        assertEquals(1, FlagRegistry.toggleByName("ac01")!!.value)
        assertEquals(0, FlagRegistry.toggleByName("ac01")!!.value)
        assertEquals(null, FlagRegistry.toggleByName("other"))
        FlagRegistry.exportTo(reserve)
        assertEquals(mapOf("ac01" to "0"), reserve)
    }
}
