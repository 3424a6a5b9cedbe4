package sg.bigo.apm.hprof.shark

import shark.m
import shark.n

enum class BigoObjectInspectors : m {

    VIEW {
        override fun inspect(reporter: n) {
            reporter.z("android.view.View") { instance ->
                val mID = instance.z("android.view.View", "mID")!!.x().y()!!
                // An mID of -1 adds no line. Any other value adds "View.mID = <id>".
                if (mID != -1) {
                    y().add("View.mID = $mID")
                }
            }
        }
    };

    companion object {

        val inspectors: List<m>
            get() = BigoObjectInspectors.values().toList()
    }
}
