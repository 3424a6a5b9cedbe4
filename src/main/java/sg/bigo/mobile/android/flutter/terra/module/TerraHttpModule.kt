/*
 * Exposes HTTP fetches under the name TerraHttp, built from a TerraHttpProfile that createAdapter
 * passes into TerraHttpAdapterImpl. fetch reads the method, type, URL, client type and body fields
 * from the HttpRequest and picks one adapter call. Each adapter callback is turned into a result:
 * a success carries TerraResponse.toMap, and an error carries the exception's simple class name,
 * its toString and null details.
 */
package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.mobile.android.flutter.terra.BaseAdapterProfileModule
import sg.bigo.mobile.android.flutter.terra.Payload
import sg.bigo.mobile.android.flutter.terra.ResultWrapper
import sg.bigo.mobile.android.flutter.terra.adapter.TerraHttpAdapter
import sg.bigo.mobile.android.flutter.terra.adapter.TerraHttpProfile
import sg.bigo.mobile.android.flutter.terra.adapter.TerraRequestType
import sg.bigo.mobile.android.flutter.terra.impl.TerraHttpAdapterImpl

class TerraHttpModule(profile: TerraHttpProfile) : BaseAdapterProfileModule<TerraHttpProfile, TerraHttpAdapter>(profile) {
    override fun getModuleClass(): Class<TerraHttpAdapter> {
        return TerraHttpAdapter::class.java
    }

    override fun createAdapter(profile: TerraHttpProfile): TerraHttpAdapter {
        return TerraHttpAdapterImpl(profile)
    }

    override fun getModuleName(): String {
        return "TerraHttp"
    }

    /**
     * Only exact, case-sensitive GET and POST are handled; any other method is answered with an
     * IllegalArgumentException error. Every failure becomes an error coded by the exception's
     * simple class name, e.g. SocketTimeoutException.
     */
    fun fetch(call: Payload<HttpRequest>, result: ResultWrapper<Map<String, Any>>) {
        if (call.value.getMethod() == "GET") {
            module.sendGet(
                    call.value.getUrl(),
                    call.value.getClientType(),
                    onSuccess = {
                        result.success(it.toMap())
                    },
                    onError = {
                        result.error(it.javaClass.simpleName, it.toString(), null)
                    }
            )
        } else if (call.value.getMethod() == "POST") {
            // A null or unrecognized type falls through to the last branch and is sent as a form
            // body.
            if ("json" == call.value.getType()) {
                // The adapter receives getData() unchanged together with TerraRequestType.JSON.
                module.sendBody(
                        call.value.getUrl(),
                        call.value.getClientType(),
                        call.value.getData(),
                        TerraRequestType.JSON,
                        onSuccess = {
                            result.success(it.toMap())
                        },
                        onError = {
                            result.error(it.javaClass.simpleName, it.toString(), null)

                        }
                )
            } else if ("file" == call.value.getType()) {
                // A file request must carry both fileName and filePath. The !! assertions throw
                // NullPointerException inside fetch itself, before any adapter call, so no
                // result.error is produced.
                module.sendFile(
                        call.value.getUrl(),
                        call.value.getClientType(),
                        call.value.getFileName()!!,
                        call.value.getFilePath()!!,
                        onSuccess = {
                            result.success(it.toMap())
                        },
                        onError = {
                            result.error(it.javaClass.simpleName, it.toString(), null)
                        }
                )
            } else {
                // Any POST type other than json or file, for example "form" or null, sends
                // getData() as a form body.
                module.sendBody(
                        call.value.getUrl(),
                        call.value.getClientType(),
                        call.value.getData(),
                        TerraRequestType.FORMBODY,
                        onSuccess = {
                            result.success(it.toMap())
                        },
                        onError = {
                            result.error(it.javaClass.simpleName, it.toString(), null)
                        }
                )
            }
        } else {
            // The exception is built but never thrown. For a PUT request, the result gets the code
            // IllegalArgumentException and the message "java.lang.IllegalArgumentException:
            // Unsupported method: PUT".
            IllegalArgumentException("Unsupported method: " + call.value.getMethod()).let {
                result.error(it.javaClass.simpleName, it.toString(), null)
            }
        }
    }
}
