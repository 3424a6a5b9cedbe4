/*
 * Serializable record of one reported heap object; gcRoot defaults to an empty string and
 * idomDepth to -1 when omitted, and toString prints all six fields.
 */
package sg.bigo.apm.hprof.stat

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BigoHeapObject(
        val className: String,
        val isInstance: Boolean,
        val retainedSize: Int,
        val pathToGcRoot: String,
        val gcRoot: String = "",
        val idomDepth: Int = -1
) : Serializable {
  override fun toString(): String {
    return "BigoHeapObject(" +
        "className='$className', isInstance=$isInstance, retainedSize=$retainedSize, " +
        "pathToGcRoot='$pathToGcRoot', gcRoot='$gcRoot', idomDepth=$idomDepth" + ")"
  }
}
