/*
 * Bundles top, leak and filtered heap results with a label set per id, and toMap flattens them
 * into a string map. Each list and the label map become JSON through Gson. Tag keys are added from
 * the data: the first top instance's class and gcRoot, the most frequent leak class, and the
 * filtered class with the largest retainedSize.
 */
package sg.bigo.apm.hprof.stat

import androidx.annotation.Keep

import com.google.gson.Gson

import java.io.Serializable

import sg.bigo.apm.base.MapConvertible

@Keep
class HeapComponents(
    val topInstances: List<BigoHeapObject>,
    val leakInstances: List<BigoHeapObject>,
    val filteredInstances: List<FilteredHeapInstance>,
    val instancesLabels: Map<Long, Set<String>>
) : Serializable, MapConvertible {

  private fun getFilteredInstancesTag(): String {
    return if (filteredInstances.isEmpty()) {
      "no_filtered"
    } else {
      // The largest retainedSize wins; the sort is stable, so on a tie the earlier list entry is
      // chosen.
      filteredInstances.sortedByDescending { it.retainedSize }[0].className
    }
  }

  private fun getLeakInstancesTag(): String {
    return if (leakInstances.isEmpty()) {
      "no_leak"
    } else {
      val leaksCountMap = mutableMapOf<String, Int>()
      for (leak in leakInstances) {
        leaksCountMap[leak.className] = (leaksCountMap[leak.className] ?: 0) + 1
      }
      // Counts entries per class, so [A, B, A] gives A=2, B=1 and the tag A; a tie keeps
      // first-seen order because the map keeps insertion order and the sort is stable.
      val maxKey = leaksCountMap.toList()
          .sortedByDescending { (_, value) -> value }
          .getOrNull(0)
          ?.first
      maxKey ?: "no_leak"
    }
  }

  override fun toMap(): Map<String, String> {
    val gson = Gson()
    val map = mutableMapOf<String, String>()
    val top = topInstances.getOrNull(0)
    // Both top tag keys are absent when topInstances is empty.
    if (top != null) {
      map["top_instance_tag"] = top.className
      map["top_instance_sub_tag"] = top.gcRoot
    }
    map["top_instances"] = gson.toJson(topInstances)
    map["leak_instances"] = gson.toJson(leakInstances)
    map["leak_instances_tag"] = getLeakInstancesTag()
    map["filtered_instances"] = gson.toJson(filteredInstances)
    map["filtered_instances_tag"] = getFilteredInstancesTag()
    map["instances_labels"] = gson.toJson(instancesLabels)
    return map
  }

  override fun toString(): String {
    return "HeapComponents(" +
        "topInstances=$topInstances, " +
        "leakInstances=$leakInstances, " +
        "filteredInstances=$filteredInstances, " +
        "instancesLabels=$instancesLabels" +
        ")"
  }
}
