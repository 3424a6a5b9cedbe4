package sg.bigo.stalar

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
}
