/*
 * Posts a request object as JSON to its own URL with OkHttp and reports the outcome through an
 * HttpCallback. A marshalling failure stops everything before any network call. The body is parsed
 * only on an HTTP-success status, into an entity made by callback.newEntity(). Failures go through
 * the local onFailure with a numeric code: 1001 for marshalling, 1050 for transport, 1060 when no
 * entity is made, 1000 for a null or unparsable body, and otherwise the HTTP status. All logging
 * is gated by HttpLoginConfig.isLogEnabled.
 */
package sg.bigo.httplogin.ext

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import sg.bigo.bigohttp.BigoHttpLog
import sg.bigo.httplogin.x.HttpCallback
import sg.bigo.httplogin.x.JsonMarshallable
import sg.bigo.httplogin.x.JsonParsable
import sg.bigo.httplogin.HttpLoginConfig

@Suppress("MemberVisibilityCanBePrivate")
private val JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8")

/** json 的 MediaType */
fun getJsonMediaType(): MediaType {
    return JSON_MEDIA_TYPE
}

/**
 * 执行 Bigo 请求
 *
 * @param req 请求参数，会转成 json 放入 requestBody
 * @param callback 回调
 */
fun <E : JsonParsable> doBigoRequest(client: OkHttpClient, req: JsonMarshallable,
                                                  callback: HttpCallback<E>) {
    // This reports to the callback first, then logs, and logs only while
    // HttpLoginConfig.isLogEnabled.
    fun onFailure(err: Int, bodyString: String? = null, e: Throwable) {
        callback.onError(err, bodyString, e)
        if (HttpLoginConfig.isLogEnabled) {
            BigoHttpLog.warn(
                "BigoProtoClient",
                "onFailure:${req.httpUrl()}, code:$err, bodyString:$bodyString, error:$e"
            )
        }
    }

    val reqJson: String
    try {
        reqJson = req.marshallJson()
    } catch (e: Exception) {
        // Returning here means no request without a body is sent, yet the callback still hears
        // 1001.
        onFailure(1001, null, e)
        return
    }

    val body = RequestBody.create(getJsonMediaType(), reqJson)

    val builder =
        Request.Builder()
            .url(req.httpUrl())
            .post(body)
    val request = builder.build()

    if (HttpLoginConfig.isLogEnabled) {
        BigoHttpLog.info("BigoProtoClient", "doRequest:${req.httpUrl()}, req:$reqJson")
    }

    // enqueue is asynchronous, so both Callback methods run on an OkHttp worker thread, not the
    // caller's thread.
    client.newCall(request)
        .enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val httpCode = response.code()
                // 只有 HTTP 层成功才解析 body，业务 rescode 在解包后判断
                if (response.isSuccessful) {
                    // string() reads the whole body and closes it, so the body can be read only
                    // once.
                    val bodyString = response.body()?.string()

                    // The entity check comes before the body check, so a null entity reports 1060
                    // even when the body is also null.
                    val successData = callback.newEntity()
                    if (successData == null) {
                        onFailure(1060, bodyString, Exception("new instance is null!"))
                        return
                    }

                    // decode check
                    if (bodyString == null) {
                        onFailure(1000, bodyString, Exception("bodyString is null!"))
                        return
                    }

                    // decode to obj
                    var parsed: JsonParsable? = null
                    try {
                        parsed = successData.unMarshallJson<E>(bodyString)
                    } catch (e: Exception) {
                        // After a parse exception, parsed stays null, so the success branch below
                        // is skipped.
                        onFailure(1000, bodyString, e)
                    }

                    if (parsed != null) {
                        @Suppress("UNCHECKED_CAST")
                        callback.onSuccess(parsed as E, bodyString)
                        if (HttpLoginConfig.isLogEnabled) {
                            BigoHttpLog.info("BigoProtoClient",
                                "onSuccess:${req.httpUrl()}, code:$httpCode, res:$bodyString"
                            )
                        }
                    }

                } else {
                    // A non-2xx status is passed on as the error code itself, for example 404,
                    // with no body text.
                    onFailure(httpCode, null, Exception(response.toString()))
                    response.close()
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                onFailure(1050, null, e)
            }
        })
}
