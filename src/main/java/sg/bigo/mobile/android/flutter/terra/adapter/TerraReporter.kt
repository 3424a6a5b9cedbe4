package sg.bigo.mobile.android.flutter.terra.adapter

import sg.bigo.mobile.android.flutter.terra.Module

/**
 * Reporting hooks registered as a Module; every parameter map is string-to-string.
 */
interface TerraReporter : Module {
    fun onError(error: String)
    fun onErrorWithParams(error: String, params: Map<String, String>)
    fun onEvent(event: String, params: Map<String, String>)
    fun onPageStart(page: String)
    fun onPageEnd(page: String)
    fun reportBatch(batchInfo: Map<String, String>, zip: Boolean)
    fun flush()
}
