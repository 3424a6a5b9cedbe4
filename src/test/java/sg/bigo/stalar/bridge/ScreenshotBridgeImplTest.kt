package sg.bigo.stalar.bridge

import android.content.ContentUris
import android.provider.MediaStore
import java.io.ByteArrayOutputStream
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import io.flutter.plugin.common.dartEnd
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sg.bigo.stalar.LoopbackOnly

/** A Dart-side save of screenshot bytes reaches ScreenshotBridgeImpl, lands in MediaStore, and the reply comes back. */
@RunWith(RobolectricTestRunner::class)
class ScreenshotBridgeImplTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    @Test
    fun dartSavesScreenshotIntoPictures() {
        val dart = MethodChannel(dartEnd, "terra_channel")
        val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        val written = ByteArrayOutputStream()
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written)
        val replies = Replies()
        val png = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)
        dart.invokeMethod("pigeons://ScreenshotBridge/nativeSaveScreenshot",
            hashMapOf("filename" to "shot.jpg", "size" to 8, "data" to png), replies)
        dart.invokeMethod("pigeons://ScreenshotBridge/nativeSaveScreenshot", hashMapOf("filename" to "empty.png"), replies)
        dart.invokeMethod("pigeons://ScreenshotBridge/nativeRequestStoragePermission", hashMapOf("x" to 1), replies)
        assertEquals(listOf(mapOf("success" to true), mapOf("success" to false), mapOf("success" to true)), replies.got)
        assertEquals(png.toList(), written.toByteArray().toList())
        val inserts = resolver.insertStatements
        assertEquals(1, inserts.size)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts[0].uri)
        assertEquals("shot.jpg", inserts[0].contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        assertEquals("image/jpeg", inserts[0].contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
    }
}
