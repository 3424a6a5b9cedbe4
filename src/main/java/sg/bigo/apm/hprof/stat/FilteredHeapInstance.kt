/*
 * Serializable record pairing a class name with a count and a retainedSize, and toString prints
 * all three.
 */
package sg.bigo.apm.hprof.stat

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class FilteredHeapInstance(
    val className: String,
    val count: Int,
    val retainedSize: Int
) : Serializable {
  override fun toString(): String {
    return "FilteredHeapInstance(className='$className', count=$count, retainedSize=$retainedSize)"
  }
}
