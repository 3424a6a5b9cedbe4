package sg.bigo.stalar.bridge

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.net.URLConnection
import sg.bigo.common.AppContext
import sg.bigo.stalar.bridge2.DefaultReq
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.RequestPermissionResult
import sg.bigo.stalar.bridge2.ScreenshotBridge
import sg.bigo.stalar.bridge2.ScreenshotData
import sg.bigo.stalar.bridge2.ScreenshotSaveResult

/** Saves the image bytes Dart sends into the shared Pictures collection. */
class ScreenshotBridgeImpl : ScreenshotBridge() {

    override fun saveScreenshot(saveParam: ScreenshotData, callback: HostCallback<ScreenshotSaveResult>) {
        val data = saveParam.data
        if (data == null || data.isEmpty()) {
            callback.success(ScreenshotSaveResult(false))
            return
        }
        val name = saveParam.filename ?: "screenshot_${System.currentTimeMillis()}.png"
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(name) ?: "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }
        val resolver = AppContext.getContext().contentResolver
        val saved = try {
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            uri != null && resolver.openOutputStream(uri)?.use { it.write(data) } != null
        } catch (e: Exception) {
            false
        }
        callback.success(ScreenshotSaveResult(saved))
    }

    override fun requestStoragePermission(param: DefaultReq, callback: HostCallback<RequestPermissionResult>) {
        // From Android 10 an app adds to MediaStore without a storage permission.
        val granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            AppContext.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        callback.success(RequestPermissionResult(granted))
    }
}
