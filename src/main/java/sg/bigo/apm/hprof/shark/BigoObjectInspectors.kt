/*
 * Adds a shark label carrying the View id to android.view.View instances.
 */
package sg.bigo.apm.hprof.shark

import shark.ObjectInspector
import shark.ObjectReporter

enum class BigoObjectInspectors : ObjectInspector {

    VIEW {
        override fun inspect(reporter: ObjectReporter) {
            reporter.whenInstanceOf("android.view.View") { instance ->
                val mID = instance["android.view.View", "mID"]!!.value.asInt!!
                // A View id of -1 is skipped; !! throws if the mID field or its int value is
                // absent.
                if (mID != -1) {
                    labels.add("View.mID = $mID")
                }
            }
        }
    };

    companion object {

        /**
         * Every enum constant is returned, so a new constant is picked up without further
         * registration.
         */
        val inspectors: List<ObjectInspector>
            get() = BigoObjectInspectors.values().toList()
    }
}
