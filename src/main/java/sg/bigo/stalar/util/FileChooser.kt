/*
 * Builds the inputs for picking or capturing a file. normalizeMimeTypes turns a mix of MIME types
 * and dotted extensions into a MIME list, which createPickIntent attaches to an ACTION_GET_CONTENT
 * intent. createCaptureFile makes the File that a capture intent can write into, named after the
 * capture type and the current time.
 */
package sg.bigo.stalar.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException

object FileChooser {
    @JvmStatic
    fun normalizeMimeTypes(mimeTypes: Array<String>?): Array<String> =
        if (mimeTypes == null || mimeTypes.isEmpty()) {
            // If mimeTypes parameter is null or empty, accept all mime type.
            arrayOf("*/*")
        } else {
            val acceptTypes: MutableList<String> = ArrayList()

            val regex = Regex("\\.\\w+")

            for (mimeType in mimeTypes) {
                var mType = mimeType
                if (mType.matches(regex)) {
                    mType = getMimeTypeFromExtension(mType.replace(".", ""))
                }
                acceptTypes.add(mType)
            }
            acceptTypes.toTypedArray()
        }

    @JvmStatic
    private fun getMimeTypeFromExtension(extension: String?): String {
        val type: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        // Extensions that MimeTypeMap does not know fall back to the wildcard type.
        return type ?: "*/*"
    }

    @JvmStatic
    fun createPickIntent(mimeTypes: Array<String>, allowMultiple: Boolean): Intent =
        Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // The intent type stays a wildcard, and EXTRA_MIME_TYPES carries the actual filter
            // list.
            type = "*/*"
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
        }

    @SuppressLint("NewApi")
    @JvmStatic
    @Throws(IOException::class)
    fun createCaptureFile(intentType: String, context: Context?): File? {
        if (context == null) {
            return null
        }

        val isImagePicker: Boolean = intentType == MediaStore.ACTION_IMAGE_CAPTURE
        var suffix = ""
        var prefix = ""
        var env = ""

        if (isImagePicker) {
            suffix = ".jpg"
            prefix = "image-"
            env = Environment.DIRECTORY_PICTURES
        } else if (intentType == MediaStore.ACTION_VIDEO_CAPTURE) {
            suffix = ".mp4"
            prefix = "video-"
            env = Environment.DIRECTORY_MOVIES
        }
        // For any other action, prefix, suffix and directory stay empty, so the name is just the
        // millisecond timestamp.
        val fileName = "$prefix${System.currentTimeMillis()}"
        var file: File?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Marshmallow only a path inside the shared public directory is built, and
            // nothing is created on disk here.
            file = Environment.getExternalStoragePublicDirectory(env)
            file = File(file, "$fileName$suffix")
        } else {
            val storageDir: File? = context.applicationContext.getExternalFilesDir(null)
            // createTempFile creates the file and inserts random digits between name and suffix. A
            // null storageDir makes it use the default temp directory, and its IOException reaches
            // the caller.
            file = File.createTempFile(fileName, suffix, storageDir)
        }
        return file
    }
}
