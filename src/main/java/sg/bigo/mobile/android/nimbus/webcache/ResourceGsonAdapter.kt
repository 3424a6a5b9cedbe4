/*
 * Turns a ResourceItem into a Gson JsonObject: four fields are always written, while error fields
 * appear only when they differ from defaults or are non-empty. A null item yields an empty object.
 */
package sg.bigo.mobile.android.nimbus.webcache

import android.text.TextUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class ResourceGsonAdapter : JsonSerializer<ResourceItem> {
  override fun serialize(src: ResourceItem?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
    val json = JsonObject()
    if (src != null) {
      json.addProperty("page_url", src.pageUrl)
      json.addProperty("res_url", src.resUrl)
      json.addProperty("is_cache", src.isCache)
      json.addProperty("spend_time", src.spendTime)
      // Codes equal to their defaults are omitted, so a load with no errors produces no error-code
      // keys.
      if (src.netErrorCode != ResourceItem.DEFAULT_NET_CODE) {
        json.addProperty("net_error_code", src.netErrorCode)
      }
      if (src.processErrorCode != ResourceItem.DEFAULT_PROCESS_CODE) {
        json.addProperty("process_error_code", src.processErrorCode)
      }
      // TextUtils.isEmpty treats null and empty strings alike, so either one leaves the key out.
      if (!TextUtils.isEmpty(src.processErrorMessage)) {
        json.addProperty("process_error_message", src.processErrorMessage)
      }
      if (!TextUtils.isEmpty(src.processErrorCause)) {
        json.addProperty("process_error_cause", src.processErrorCause)
      }
    }
    return json
  }
}
