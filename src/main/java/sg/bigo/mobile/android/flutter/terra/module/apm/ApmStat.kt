/*
 * Carries the two APM flags across the bridge as a map keyed container_stat and engine_stat,
 * converting in both directions.
 */
package sg.bigo.mobile.android.flutter.terra.module.apm

import sg.bigo.kyiv.bridge.ValueHolder

class ApmStat : ValueHolder {
    override fun getValue(): Any {
        return hashMapOf(
            "container_stat" to containerStat,
            "engine_stat" to engineStat
        )
    }

    override fun fromMap(value: Any?) {
        (value as? Map<String, Any>)?.run {
            containerStat = this["container_stat"] as Boolean? ?: true
            engineStat = this["engine_stat"] as Boolean? ?: true
        }
    }

    var containerStat: Boolean = true
        private set

    var engineStat: Boolean = true
        private set
}
