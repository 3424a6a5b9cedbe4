package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.mobile.android.flutter.terra.BaseAdapterProfileModule
import sg.bigo.mobile.android.flutter.terra.Payload
import sg.bigo.mobile.android.flutter.terra.ResultWrapper
import sg.bigo.mobile.android.flutter.terra.adapter.TerraHttpAdapter
import sg.bigo.mobile.android.flutter.terra.adapter.TerraHttpProfile
import sg.bigo.mobile.android.flutter.terra.adapter.TerraRequestType
import sg.bigo.mobile.android.flutter.terra.impl.TerraHttpAdapterImpl

/**
 * The profile is handed to TerraHttpAdapterImpl when the adapter is created.
 */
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
     * Only exact, case-sensitive GET and POST are handled; any other method returns without
     * calling result. Every failure becomes an error coded by the exception's simple class name,
     * e.g. SocketTimeoutException.
     */
    fun fetch(call: Payload<HttpRequest>, result: ResultWrapper<Map<String, Any>>) {
        if (call.value.method == "GET") {
            module.sendGet(
                    call.value.url,
                    call.value.clientType,
                    onSuccess = {
                        result.success(it.toMap())
                    },
                    onError = {
                        result.error(it.javaClass.simpleName, it.toString(), null)
                    }
            )
        } else if (call.value.method == "POST") {
            // With the literal first, a null type never throws here and ends in the form-body
            // branch.
            if ("json" == call.value.type) {
                module.sendBody(
                        call.value.url,
                        call.value.clientType,
                        call.value.data,
                        TerraRequestType.JSON,
                        onSuccess = {
                            result.success(it.toMap())
                        },
                        onError = {
                            result.error(it.javaClass.simpleName, it.toString(), null)

                        }
                )
            } else if ("file" == call.value.type) {
                // fileName and filePath must be present; a null throws NullPointerException before
                // any request is sent.
                module.sendFile(
                        call.value.url,
                        call.value.clientType,
                        call.value.fileName!!,
                        call.value.filePath!!,
                        onSuccess = {
                            result.success(it.toMap())
                        },
                        onError = {
                            result.error(it.javaClass.simpleName, it.toString(), null)
                        }
                )
            } else {
                // Any other type, including none, posts data as a form body.
                module.sendBody(
                        call.value.url,
                        call.value.clientType,
                        call.value.data,
                        TerraRequestType.FORMBODY,
                        onSuccess = {
                            result.success(it.toMap())
                        },
                        onError = {
                            result.error(it.javaClass.simpleName, it.toString(), null)
                        }
                )
            }
        }
    }
}
