/*
 * Holds one resource load's page and resource URLs, timing, cache flag and error details. It is
 * serialized through ResourceGsonAdapter. The constructor takes the URLs and optional cache and
 * timing values, and the error properties are set afterwards.
 */
package sg.bigo.mobile.android.nimbus.webcache

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter

@Keep
@JsonAdapter(ResourceGsonAdapter::class)
data class ResourceItem(
    val pageUrl: String,
    val resUrl: String,
    var isCache: Boolean = false,
    var spendTime: Long = 0
) {

  companion object {
    const val DEFAULT_PROCESS_CODE = 0
    /**
     * The serializer leaves net_error_code out while the code equals this value.
     */
    const val DEFAULT_NET_CODE = 200
  }

  var processErrorCode: Int = DEFAULT_PROCESS_CODE
  var netErrorCode: Int = DEFAULT_NET_CODE
  var processErrorMessage: String? = ""
  var processErrorCause: String? = ""

  override fun toString(): String {
    return "{ pageUrl: $pageUrl, resUrl: $resUrl, isCache: $isCache, spendTime: $spendTime" +
      " netErrorCode: $netErrorCode processErrorMessage: $processErrorMessage" +
      " processErrorCause: $processErrorCause }"
  }

  /**
   * Equality and hashCode use only the four constructor properties and ignore the error fields.
   * isCache and spendTime are mutable, so an item held in a hash-based collection must not have
   * them changed.
   */
  override fun equals(other: Any?): Boolean {
    return if (this === other) {
      true
    } else {
      other is ResourceItem
        && this.pageUrl == other.pageUrl
        && this.resUrl == other.resUrl
        && this.isCache == other.isCache
        && this.spendTime == other.spendTime
    }
  }

  override fun hashCode(): Int {
    return (((pageUrl.hashCode() * 31 + resUrl.hashCode()) * 31 + (if (isCache) 1 else 0)) * 31 + spendTime.hashCode() )
  }
}
