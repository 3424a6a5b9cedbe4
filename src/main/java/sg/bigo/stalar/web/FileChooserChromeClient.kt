package sg.bigo.stalar.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import sg.bigo.stalar.ActivityResultRegistrar
import sg.bigo.stalar.OnActivityResultListener
import sg.bigo.stalar.util.FileChooser

/**
 * WebViewActivity's chrome client: hands title and progress to its listener and answers a page's
 * file input through FileChooser, by the camera when the input asks for capture and CAMERA is
 * granted, else by picking files.
 */
class FileChooserChromeClient(
    private val activity: Activity,
    private val listener: ProgressListener
) : WebChromeClient(), OnActivityResultListener {

    interface ProgressListener {
        fun onTitle(title: String)
        fun onProgress(progress: Int)
    }

    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var pendingParams: FileChooserParams? = null
    private var captureUri: Uri? = null

    fun registerActivityListener(registrar: ActivityResultRegistrar) {
        registrar.addActivityResultListener(this)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        listener.onTitle(title.orEmpty())
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        listener.onProgress(newProgress)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        callback: ValueCallback<Array<Uri>>?,
        params: FileChooserParams?
    ): Boolean {
        filePathCallback?.onReceiveValue(null)
        filePathCallback = callback
        val capture = params?.isCaptureEnabled == true
        if (capture && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingParams = params
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        } else {
            launch(params, capture)
        }
        return true
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CAMERA || filePathCallback == null) return
        launch(pendingParams, grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
        pendingParams = null
    }

    private fun launch(params: FileChooserParams?, capture: Boolean) {
        val mimeTypes = FileChooser.normalizeMimeTypes(params?.acceptTypes)
        try {
            val intent = if (capture) captureIntent(mimeTypes) else FileChooser.createPickIntent(
                mimeTypes, params?.mode == FileChooserParams.MODE_OPEN_MULTIPLE
            )
            activity.startActivityForResult(intent, REQUEST_FILE)
        } catch (e: Exception) {
            captureUri = null
            deliver(null)
        }
    }

    private fun captureIntent(mimeTypes: Array<String>): Intent {
        val action = if (mimeTypes.any { it.startsWith("video/") }) MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE
        val file = FileChooser.createCaptureFile(action, activity)!!
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        captureUri = uri
        return Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, uri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    // Returns false so the listener stays registered for the page's next file input.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_FILE) return false
        val captured = captureUri
        captureUri = null
        deliver(
            when {
                resultCode != Activity.RESULT_OK -> null
                captured != null -> arrayOf(captured)
                else -> data?.clipData?.let { clip -> Array(clip.itemCount) { clip.getItemAt(it).uri } }
                    ?: data?.data?.let { arrayOf(it) }
            }
        )
        return false
    }

    private fun deliver(uris: Array<Uri>?) {
        filePathCallback?.onReceiveValue(uris)
        filePathCallback = null
    }

    companion object {
        private const val REQUEST_FILE = 0x5701
        private const val REQUEST_CAMERA = 0x5702
    }
}
