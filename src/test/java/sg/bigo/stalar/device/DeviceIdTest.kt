package sg.bigo.stalar.device

import android.app.Application
import android.os.Build
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sg.bigo.common.AppContext
import sg.bigo.sdk.blivestat.device.Md5Utils
import sg.bigo.stalar.DeviceInfo
import java.io.File

/** The device id: hashed from the device's ids, stored DES-encrypted inside and outside, read back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceIdTest {

    @Test
    fun theIdIsHashedFromTheAndroidIdAndStoredEncryptedInBothPlaces() {
        val app: Application = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        Settings.Secure.putString(app.contentResolver, "android_id", "a1b2c3d4e5f6")
        val expected = Md5Utils.md5Text("a1b2c3d4e5f6__${SystemInfoUtils.getSerial()}_${Build.MODEL}_" +
            "${SystemInfoUtils.getTotalMemory()}_${app.packageName}")

        val id = DeviceInfo.getDeviceId()

        assertEquals(expected, id)
        assertEquals(id, DeviceIdStorage.readInternalId(app))
        assertEquals(id, DeviceIdStorage.readExternalId(app))
        val stored = File(app.filesDir, "device" + Md5Utils.md5Text(app.packageName)).readText()
        assertNotEquals(id, stored)
    }
}
