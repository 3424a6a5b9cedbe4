/*
 * Serves TerraHttpAdapter requests with OkHttp. Each send method picks a client by type string and
 * builds a GET, a form or JSON POST, or a multipart upload. The request is then enqueued, so
 * results arrive later on OkHttp's threads. The callback classes turn every response into a
 * TerraResponse with status, body bytes and headers, and pass IOExceptions to failure.
 */
package sg.bigo.terra_http_impl

import java.io.File
import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import sg.bigo.mobile.android.flutter.terra.adapter.TerraHttpAdapter
import sg.bigo.mobile.android.flutter.terra.adapter.TerraHttpProfile
import sg.bigo.mobile.android.flutter.terra.adapter.TerraRequestType
import sg.bigo.mobile.android.flutter.terra.adapter.TerraResponse

class HttpTerraClient(profile: TerraHttpProfile) : TerraHttpAdapter {

    private var clientsByType: Map<String, OkHttpClient>
    private var defaultClient: OkHttpClient

    class GetCallback(
        private val failure: (IOException) -> Unit,
        private val success: (TerraResponse) -> Unit,
    ) :
        Callback {
        override fun onFailure(call: Call, e: IOException) {
            failure(e)
        }

        /**
         * Any HTTP status, such as 404 or 500, still counts as success, and the whole body is read
         * into memory as bytes.
         */
        override fun onResponse(call: Call, response: Response) {
            val terraResponse = TerraResponse()
            terraResponse.statusCode = response.code()
            terraResponse.stream = response.body()?.bytes()
            terraResponse.headers = response.headers().toMultimap()
            success(terraResponse)
        }
    }

    /**
     * Converts POST replies exactly as GetCallback does.
     */
    class PostCallback(
        private val failure: (IOException) -> Unit,
        private val success: (TerraResponse) -> Unit,
    ) :
        Callback {
        override fun onFailure(call: Call, e: IOException) {
            failure(e)
        }

        override fun onResponse(call: Call, response: Response) {
            val terraResponse = TerraResponse()
            terraResponse.statusCode = response.code()
            terraResponse.stream = response.body()?.bytes()
            terraResponse.headers = response.headers().toMultimap()
            success(terraResponse)
        }
    }

    /**
     * Converts upload replies exactly as GetCallback does.
     */
    class UploadCallback(
        private val failure: (IOException) -> Unit,
        private val success: (TerraResponse) -> Unit
    ) :
        Callback {
        override fun onFailure(call: Call, e: IOException) {
            failure(e)
        }

        override fun onResponse(call: Call, response: Response) {
            val terraResponse = TerraResponse()
            terraResponse.statusCode = response.code()
            terraResponse.stream = response.body()?.bytes()
            terraResponse.headers = response.headers().toMultimap()
            success(terraResponse)
        }
    }

    init {
        this.defaultClient = profile.client
        this.clientsByType = profile.getClientsByType()
    }

    /**
     * A blank type such as " " uses defaultClient, and so does any type that has no entry in
     * clientsByType.
     */
    private fun clientFor(clientType: String) = if (clientType.trim().isEmpty()) {
        defaultClient
    } else {
        clientsByType[clientType] ?: defaultClient
    }

    /**
     * Adds nothing to the adapter's own start.
     */
    override fun start() {
        super.start()
    }

    override fun sendGet(
        url: String,
        clientType: String,
        success: (TerraResponse) -> Unit,
        failure: (IOException) -> Unit
    ) {
        // The run block returns the builder from url(url), which build then turns into the
        // request.
        val request = Request.Builder().run {
            get()
            url(url)
        }.build()
        val call = clientFor(clientType).newCall(request)
        call.enqueue(GetCallback(failure, success))
    }

    override fun sendBody(
        url: String,
        clientType: String,
        data: Any?,
        requestType: TerraRequestType,
        success: (TerraResponse) -> Unit,
        failure: (IOException) -> Unit
    ) {
        // For FORMBODY, data is read as a HashMap of strings, and null gives an empty form. For
        // any other type, data is sent as JSON text, so it must be a non-null String or the cast
        // throws before anything is sent.
        val requestBody: RequestBody = if (requestType == TerraRequestType.FORMBODY) {
            val builder = FormBody.Builder()
            data?.let {
                (data as java.util.HashMap<String, String>).forEach {
                    builder.add(it.key, it.value)
                }
            }
            builder.build()
        } else {
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data as String)
        }
        val request = Request.Builder().url(url).post(requestBody).build()
        val call = clientFor(clientType).newCall(request)
        call.enqueue(PostCallback(failure, success))
    }

    override fun sendFile(
        url: String,
        clientType: String,
        fileName: String,
        filePath: String,
        success: (TerraResponse) -> Unit,
        failure: (IOException) -> Unit
    ) {
        // Sends one part named file, using fileName as its file name. The file at filePath is read
        // when OkHttp writes the body, not here.
        val fileBody = MultipartBody.Builder().run {
            setType(MultipartBody.FORM)
            addFormDataPart(
                "file",
                fileName,
                RequestBody.create(MediaType.parse("multipart/form-data"), File(filePath))
            )
        }.build()
        val request = Request.Builder().url(url).post(fileBody).build()
        val call = clientFor(clientType).newCall(request)
        call.enqueue(UploadCallback(failure, success))
    }
}
