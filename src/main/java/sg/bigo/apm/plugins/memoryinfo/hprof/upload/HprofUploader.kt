/*
 * Uploads an hprof file as a multipart POST and reports the outcome. upload() builds a form body
 * with a token part, the file part and one header-derived part, then enqueues it on an OkHttp
 * client. uploadWithTiming() wraps the caller's lambda in UploadCallback. That callback stores the
 * start time, parses the JSON reply on HTTP 200, and turns either the response or the failure into
 * an UploadResult. OkHttp delivers these callbacks on its dispatcher threads, not on the caller's
 * thread.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof.upload

import android.os.SystemClock
import app.log.Logger
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import sg.bigo.apm.plugins.memoryinfo.config.MemoryInfoConfig

object HprofUploader {

    /**
     * This is a getter, so it runs on every access. A provider set in MemoryInfoConfig wins.
     * Otherwise a new client is built on each call, with a 20 s connect, 300 s write and 45 s read
     * timeout.
     */
    private val client get() = MemoryInfoConfig.httpClientProvider?.invoke() ?: OkHttpClient.Builder().run {
        connectTimeout(20000L, TimeUnit.MILLISECONDS)
        writeTimeout(300000L, TimeUnit.MILLISECONDS)
        readTimeout(45000L, TimeUnit.MILLISECONDS)
        build()
    }

    fun upload(file: File, callback: Callback) {
        Logger.info("HprofUploadService", "start upload: ${file.absolutePath}")
        // Hex form of the current millisecond time. It is used only inside the Content-Type value
        // that is sent as a form part below.
        val boundary = java.lang.Long.toHexString(System.currentTimeMillis())
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val multipartBuilder = MultipartBody.Builder().run {
            // The token is sent as a form field named Authorization, not as an HTTP header.
            addFormDataPart("Authorization", UploadToken.generate())
            addFormDataPart("file", file.name, body)
            setType(MultipartBody.FORM)
            val headers = hashMapOf<String, String>().apply {
                put("Content-Type", "multipart/form-data; boundary=$boundary")
            }
            // Folds each map entry into an extra form part: the Content-Disposition name is the
            // key and the body is the value, with no media type. The map holds one entry, so
            // exactly one part is added.
            headers.entries.fold(this) { builder, (key, value) ->
                builder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"$key\""),
                    RequestBody.create(null, value)
                )
            }
        }
        val request = Request.Builder().run {
            url("https://upload.example/file/new?bucket=applog")
            post(multipartBuilder.build())
            build()
        }
        // Asynchronous: the call returns at once, and the callback later receives exactly one of
        // onResponse or onFailure.
        client.newCall(request).enqueue(callback)
    }

    fun uploadWithTiming(file: File, callback: (UploadResult) -> Unit) {
        // The start time uses uptimeMillis, so the measured cost is not affected by wall-clock
        // changes. That clock does not advance during deep sleep.
        upload(file, UploadCallback(callback, file, SystemClock.uptimeMillis()))
    }

    /**
     * Adapts OkHttp's Callback to the caller's lambda. It keeps the file and start time so it can
     * report the file length and the elapsed time.
     */
    class UploadCallback(
        private val callback: (UploadResult) -> Unit,
        private val file: File,
        private val startTime: Long
    ) : Callback {
        override fun onResponse(call: Call, response: Response) {
            var bodyUrl = ""
            var bodyMd5 = ""
            var bodyMime = ""
            var bodySize = 0L
            var bodyTs = 0L
            val code = response.code()
            // Only code 200 counts as success. Any other code, including other 2xx codes, is
            // reported as a failure carrying that code and message, with the body fields left at
            // their defaults.
            val isSuccess = code == 200
            if (isSuccess) {
                try {
                    // A missing body or malformed JSON leaves the defaults (empty strings, 0)
                    // while isSuccess stays true; the parse error is only logged.
                    response.body()?.string()?.let {
                        val json = JSONObject(it)
                        bodyUrl = json.optString("url", "")
                        bodyMd5 = json.optString("md5", "")
                        bodyMime = json.optString("mime", "")
                        bodySize = json.optLong("size", 0L)
                        bodyTs = json.optLong("ts", 0L)
                    }
                } catch (e: Throwable) {
                    Logger.error("HprofUploadService", "parse hprof upload response failed", e)
                }
            }
            // Runs for every response. After string() has already consumed the body, this mainly
            // releases the body of non-200 responses.
            response.body()?.close()
            val message = response.message() ?: ""
            // The file length is read when the response arrives, not when the upload started.
            val length = file.length()
            // costTime is the elapsed uptime from uploadWithTiming to the response. For example, a
            // start of 10000 and a current value of 13500 give 3500 ms.
            val time = SystemClock.uptimeMillis()
            callback(
                UploadResult(
                    isSuccess, code, message, bodyUrl, bodyMd5, bodyMime, bodySize, bodyTs,
                    length, time - startTime
                )
            )
        }

        override fun onFailure(call: Call, e: IOException) {
            // Transport failures report code 0, the exception message, and default values for
            // every other field.
            callback(UploadResult(false, message = e.message ?: ""))
        }
    }
}
