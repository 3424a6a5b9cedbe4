/*
 * Starts an upload of log type 4 after flushing Logger and LogFacade. Both public entry points
 * route to doUpload, which releases the optional releasable once the upload reports success or
 * failure. A caller's callback runs in place of the default logging callback.
 */
package sg.bigo.stalar.util

import app.log.LogFacade
import app.log.Logger
import sg.bigo.framework.service.uploadfile.manage.LogUploader.LogUploadBuilder
import sg.bigo.framework.service.uploadfile.manage.LogUploader.UploadCallback

object LogUploader {

    fun upload(releasable: Releasable?) {
        doUpload(4, null, releasable)
    }

    fun upload(callback: UploadCallback, releasable: Releasable? = null) {
        doUpload(4, callback, releasable)
    }

    /**
     * type is handed straight to LogUploadBuilder; both public overloads pass 4.
     */
    private fun doUpload(type: Int, callback: UploadCallback?, releasable: Releasable?) {
        // A caller-supplied callback replaces the default one; the releasable is still released
        // after the caller's callback runs.
        val callBack = if (callback == null) LogUploadCallback(releasable) else object : UploadCallback {
            override fun onSuccess(code: Int, msg: String?) {
                // The try/finally releases the releasable even when the caller's callback throws.
                try { callback.onSuccess(code, msg) } finally { releasable?.release() }
            }

            override fun onFailure(code: Int, msg: String?, err: Throwable?) {
                try { callback.onFailure(code, msg, err) } finally { releasable?.release() }
            }
        }

        // Both loggers are flushed before the builder is created, so buffered entries are pushed
        // out before the upload starts.
        Logger.flush()
        LogFacade.flush()

        val builder = LogUploadBuilder(type)
        builder.setCallback(callBack)
        builder.upload()
    }

    /**
     * This is the default callback when the caller gives none: it logs the outcome under
     * "log-upload-log" and then releases.
     */
    private class LogUploadCallback(private val releasable: Releasable?) : UploadCallback {

        override fun onSuccess(code: Int, msg: String?) {
            Logger.info("log-upload-log", "onUploadSuccess() called " +
                " with: code = [$code], msg = [$msg]")
            releasable?.release()
        }

        override fun onFailure(code: Int, msg: String?, err: Throwable?) {
            Logger.warn("log-upload-log", "onUploadFailure() called " +
                " with: code = [$code], msg = [$msg], err = [$err]")
            releasable?.release()
        }
    }
}
