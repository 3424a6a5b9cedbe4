package sg.bigo.apm.plugins.memoryinfo.utils

import android.app.Activity
import android.os.Bundle
import sg.bigo.apm.common.ActivityTracker
import sg.bigo.apm.common.AppUtils

/**
 * This utility can provide <b>ONLY</b> the latest 100 activities in runtime!
 */
object ActivityNameRing {

    private const val MAX_SIZE = 100

    private val activityNames = arrayOfNulls<String>(MAX_SIZE) // null: no activity
    private var currentIndex = 0 // next slot to write, wraps around to 0
    /**
     * Keyed by activity hashCode, in insertion order, so the first entry is the oldest; capped at
     * MAX_SIZE.
     */
    private val activityNameMap = LinkedHashMap<Int, String>()

    /** @return previous index of current */
    private fun moveIndexBack(): Int {
        return if (currentIndex == 0) activityNames.size - 1 else currentIndex - 1
    }

    fun getPreviousIndex() = moveIndexBack()

    fun register() {
        AppUtils.registerLifecycleCallbacks(ActivityNameCallback())
    }

    /** Get all recorded activity names, oldest first
     */
    fun getAllNames(): List<String> {
        return getNamesUntil(-1)
    }

    /** Get the activity names recorded after the given index (exclusive) up to the latest one, oldest first
     */
    fun getNamesUntil(stopIndex: Int): List<String> {
        // Passing -1 never matches an index, so every recorded name is returned.
        if (stopIndex >= activityNames.size) return emptyList()
        val names = ArrayList<String>()

        try {
            // 1. from the latest one down to index 0
            for (index in moveIndexBack() downTo 0) {
                // If name is null, that means indices from here have no activities
                val name = activityNames[index] ?: return names

                if (index == stopIndex) return names

                names.add(name)
            }

            // When currentIndex is 0, the first loop already started at the last slot and covered
            // the whole array.
            if (currentIndex != 0) {
                // 2. the maximum index to current index
                for (index in activityNames.indices.reversed()) {
                    if (index < currentIndex) break

                    val name = activityNames[index] ?: return names

                    if (index == stopIndex) return names

                    names.add(name)
                }
            }

            return names
        } finally {
            // Reverses the same list object the returns hand back, so callers get it oldest first.
            names.reverse()
        }
    }

    fun snapshotNames(): List<String> = synchronized(activityNameMap) {
        ArrayList<String>(activityNameMap.size).apply {
            for ((_, value) in activityNameMap) {
                add(value)
            }
        }
    }

    private class ActivityNameCallback : ActivityTracker() {

        override fun onCreatedActivity(activity: Activity?, bundle: Bundle?) {
            activity ?: return
            val className = activity.javaClass.simpleName
            activityNames[currentIndex] = className

            currentIndex =
                if (currentIndex == activityNames.size - 1) 0 else currentIndex + 1

            synchronized(activityNameMap) {
                activityNameMap[activity.hashCode()] = className
                // One entry over the cap: drop the oldest.
                if (activityNameMap.size > MAX_SIZE) {
                    val iterator = activityNameMap.iterator()
                    if (iterator.hasNext()) {
                        iterator.next()
                        iterator.remove()
                    }
                }
            }
        }

        override fun onDestroyedActivity(activity: Activity?) {
            activity ?: return
            synchronized(activityNameMap) {
                activityNameMap.remove(activity.hashCode())
            }
        }
    }

}
