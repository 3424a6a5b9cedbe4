/*
 * Carries a screenshot's file name, size and raw bytes, parsed from a channel map. Equality,
 * hashing and printing all treat the byte array by its content rather than by reference.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class ScreenshotData(
  @SerializedName("filename")
  val filename: String?,
  @SerializedName("size")
  val size: Long?,
  @SerializedName("data")
  val data: ByteArray?
){
  /**
   * Two instances whose data is null on both sides, or whose bytes match, count as equal here.
   */
  override fun equals(other: Any?): Boolean = this === other || ( other is ScreenshotData && 
    ( this.filename == other.filename ) &&
    ( this.size == other.size ) &&
    ( this.data contentEquals other.data ) 
  )

  override fun hashCode(): Int {
    // With filename null, size 2 and data null, the hash is (0*31+2)*31+0 = 62.
    return ((this.filename?.hashCode() ?: 0) * 31 + (this.size?.hashCode() ?: 0)) * 31 + (this.data?.contentHashCode() ?: 0)
  }

  override fun toString(): String {
    return "ScreenshotData(filename=${this.filename}, size=${this.size}, data=${this.data?.contentToString()})"
  }

  companion object Factory {
    fun fromMap(dict: HashMap<*, *>?): ScreenshotData? {
      return if (dict == null || dict.isEmpty()) {
        null
      } else {
        // The data value must already arrive as a ByteArray; any other type gives null. The size
        // value is taken as sent and is not compared with the length of data.
        ScreenshotData(
          dict["filename"] as? String,
          // numbers may arrive either as Long or as Int
          dict["size"]?.let { it as? Long ?: (it as? Int)?.toLong() },
          dict["data"] as? ByteArray
        )
      }
    }
  }
}
