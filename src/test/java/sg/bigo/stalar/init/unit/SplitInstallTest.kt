package sg.bigo.stalar.init.unit

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.HandlerThread
import app.bundle.dynamic.feature.core.install.DownloadTaskQueue
import app.bundle.dynamic.feature.core.install.LanguageDownload
import app.splitinstall.SplitModuleState
import app.splitinstall.SplitRuntime
import app.splitinstall.callback.SplitCallback
import app.splitinstall.loader.SplitLoader
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sg.bigo.common.AppContext
import sg.bigo.mobile.android.aab.utils.AabUtils
import sg.bigo.sdk.exchangekey.SignUtil
import sg.bigo.stalar.app.AppInfo
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplitInstallTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aabUnitTracksTheActivityAndAMissingSplitLibraryFails() {
        val unit = AabInitUnit(AppInfo(app))
        unit.onCreateContext(app)
        unit.runInit()
        assertSame(app, SplitRuntime.getContext())
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        assertSame(activity, SplitRuntime.getCurrentActivity())
        // The host has no split libraries: both tries fail and the error comes out wrapped.
        val e = assertThrows(RuntimeException::class.java) { SplitLoader.loadSplit("no_such_split") }
        assertTrue(e.cause is UnsatisfiedLinkError)
    }

    @Test
    fun runtimeIsForegroundOnlyWhileAnActivityIsStarted() {
        AabInitUnit(AppInfo(app)).runInit()
        val controller = Robolectric.buildActivity(Activity::class.java).create().start()
        assertTrue(SplitRuntime.isForeground())
        controller.stop()
        assertFalse(SplitRuntime.isForeground())
    }

    @Test
    fun currentActivityOutlivesTheDestroyOfAnotherInTheBackground() {
        AabInitUnit(AppInfo(app)).runInit()
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        first.pause().stop()
        second.pause().stop()
        first.destroy()
        assertSame(second.get(), SplitRuntime.getCurrentActivity())
    }

    @Test
    fun moduleOpensTheConfirmationInTheForeground() {
        AabInitUnit(AppInfo(app)).runInit()
        Robolectric.buildActivity(Activity::class.java).setup()
        val module = module("feature_x", null)
        // The state as Play hands it over; session 0 is what the manager holds for an unstarted module.
        val confirm = PendingIntent.getActivity(app, 0, Intent(app, Activity::class.java), PendingIntent.FLAG_IMMUTABLE)
        module.onStateUpdate(SplitInstallSessionState.zzd(Bundle().apply {
            putInt("status", SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION)
            putParcelable("user_confirmation_intent", confirm)
        }))
        assertNotNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aQueuedModuleRunsItsInstall() {
        AabInitUnit(AppInfo(app)).runInit()
        val seen = ArrayList<String>()
        DownloadTaskQueue.getInstance().enqueueTask(DownloadTaskQueue.DownloadTask(module("feature_q", recordingCallback(seen))), false)
        DownloadTaskQueue.getInstance().scheduleTask(0)
        shadowOf((AabUtils.getHandlerThread() as HandlerThread).looper).idle()
        // No activity is started, so the install stops at the manager's foreground check (10086).
        assertEquals(listOf("error 10086"), seen)
    }

    @Test
    fun languageTaskIgnoresAnotherLanguageSession() {
        AabInitUnit(AppInfo(app)).runInit()
        val seen = ArrayList<String>()
        val task = LanguageDownload(recordingCallback(seen), "pt-BR")
        // Session 7 is a French download that this task did not start.
        for (status in intArrayOf(SplitInstallSessionStatus.DOWNLOADING, SplitInstallSessionStatus.INSTALLED)) {
            task.onStateUpdate(SplitInstallSessionState.create(7, status, 0, 10, 20, emptyList(), listOf("fr")))
        }
        assertEquals(emptyList<String>(), seen)
    }

    @Test
    fun exchangeKeyUnitSignsWithTheAppVersion() {
        AppContext.setBaseContext(app)
        ExchangeKeyUnit(AppInfo(app)).runInit()
        val body = "uid=1".toByteArray()
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec("0.${AppContext.getVersionCode()}".toByteArray(), "HmacSHA256"))
        assertArrayEquals(mac.doFinal(body), SignUtil.sign3(body))
    }

    private fun module(name: String, callback: SplitCallback?) = object : SplitModuleState() {
        override fun getModuleName() = name
        override fun getCallback() = callback
        override fun onStartRequested() {}
    }

    /** A callback that writes each call it gets into [seen], with the code of an error. */
    private fun recordingCallback(seen: MutableList<String>) = object : SplitCallback {
        override fun onProgress(downloaded: Long, total: Long) { seen += "progress" }
        override fun onConfirmationRequired() { seen += "confirm" }
        override fun onInstalled() { seen += "installed" }
        override fun onFailed(errorCode: Int) { seen += "failed" }
        override fun onErrorCode(errorCode: Int) { seen += "error $errorCode" }
        override fun onCanceled() { seen += "canceled" }
    }
}
