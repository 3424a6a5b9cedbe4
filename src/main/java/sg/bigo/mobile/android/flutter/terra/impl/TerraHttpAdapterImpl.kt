/*
 * Implements the HTTP adapter contract without sending any request. In a debug build, each of the
 * three send methods throws NotImplementedError, whose message points to the terra_http_impl
 * plugin. In any other build, each returns at once without invoking success or failure.
 */
package sg.bigo.mobile.android.flutter.terra.impl

import java.io.IOException
import sg.bigo.common.AppContext
import sg.bigo.mobile.android.flutter.terra.adapter.TerraHttpAdapter
import sg.bigo.mobile.android.flutter.terra.adapter.TerraHttpProfile
import sg.bigo.mobile.android.flutter.terra.adapter.TerraRequestType
import sg.bigo.mobile.android.flutter.terra.adapter.TerraResponse

class TerraHttpAdapterImpl(provider: TerraHttpProfile) : TerraHttpAdapter {
    override fun sendGet(
        url: String,
        clientType: String,
        success: (TerraResponse) -> Unit,
        failure: (IOException) -> Unit
    ) {
        // The throw happens synchronously on the caller's thread before any callback, so a debug
        // caller sees the error at the call site, not through failure.
        if (AppContext.isDebug()) {
            throw NotImplementedError("TerraHttp is not implemented, please use terra_http_impl plugin or implement TerraHttp in your project")
        }
    }

    override fun sendBody(
        url: String,
        clientType: String,
        body: Any?,
        requestType: TerraRequestType,
        success: (TerraResponse) -> Unit,
        failure: (IOException) -> Unit
    ) {
        // Same debug-only throw as sendGet; body and requestType are never read.
        if (AppContext.isDebug()) {
            throw NotImplementedError("TerraHttp is not implemented, please use terra_http_impl plugin or implement TerraHttp in your project")
        }
    }

    override fun sendFile(
        url: String,
        clientType: String,
        fileName: String,
        filePath: String,
        success: (TerraResponse) -> Unit,
        failure: (IOException) -> Unit
    ) {
        // Same debug-only throw as sendGet; nothing at filePath is opened or read.
        if (AppContext.isDebug()) {
            throw NotImplementedError("TerraHttp is not implemented, please use terra_http_impl plugin or implement TerraHttp in your project")
        }
    }
}
