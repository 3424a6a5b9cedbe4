package sg.bigo.stalar

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Application
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import sg.bigo.stalar.util.permission.OnPermissionDenied
import sg.bigo.stalar.util.permission.OnPermissionGranted
import sg.bigo.stalar.util.permission.PermissionRequest
import sg.bigo.stalar.util.permission.PermissionUtil

/** The app as the manifest starts it: what the user grants of the permissions the code asks for reaches the code's check. */
@RunWith(RobolectricTestRunner::class)
class AppStartPermissionsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    @Test
    fun grantedLocationAndStoragePassTheCodesPermissionCheck() {
        // Location (LocationUtils, GoogleLocationService) and storage (MainActivity's request).
        val used = arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*used)
        used.forEach { assertTrue(it, PermissionUtil.hasPermission(it)) }
    }

    class Asker : Activity() {
        var answer = ""
        @OnPermissionGranted(requestCode = 200) fun granted() { answer = "granted" }
        @OnPermissionDenied(requestCode = 200) fun denied() { answer = "denied" }
    }

    private fun ask(): String {
        val activity = Robolectric.buildActivity(Asker::class.java).setup().get()
        PermissionRequest.from(activity).permissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE).requestCode(200).request()
        return activity.answer
    }

    // The app starts once per JVM (APM refuses a second init), so these run on a plain Application.
    @Test
    @Config(application = Application::class)
    fun aRequestForPermissionsAlreadyHeldRunsTheGrantedHandler() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        assertEquals("granted", ask())
    }

    @Test
    @Config(application = Application::class)
    fun belowMarshmallowARequestRunsTheGrantedHandler() {
        // Install-time grants: the device answers as Android 5.1.
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        try {
            assertEquals("granted", ask())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
