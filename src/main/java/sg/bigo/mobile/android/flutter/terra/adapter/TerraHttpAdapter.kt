/*
 * Module contract for HTTP requests made by URL and client type: a body encoded per
 * TerraRequestType, a plain GET, or a named file read from a path. Each call answers through a
 * TerraResponse success callback or an IOException error callback.
 */
package sg.bigo.mobile.android.flutter.terra.adapter

import java.io.IOException
import sg.bigo.mobile.android.flutter.terra.Module

interface TerraHttpAdapter : Module {
    fun sendBody(
            url: String,
            clientType: String,
            data: Any?,
            type: TerraRequestType,
            onSuccess: (TerraResponse) -> Unit,
            onError: (IOException) -> Unit
    )

    fun sendGet(
            url: String,
            clientType: String,
            onSuccess: (TerraResponse) -> Unit,
            onError: (IOException) -> Unit
    )

    fun sendFile(
            url: String,
            clientType: String,
            fileName: String,
            filePath: String,
            onSuccess: (TerraResponse) -> Unit,
            onError: (IOException) -> Unit
    )
}
