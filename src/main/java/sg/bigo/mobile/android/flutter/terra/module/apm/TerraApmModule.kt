/*
 * Answers TerraAPM bridge calls by merging FlutterBoost container and engine statistics into one
 * string map. Each part is included only when its ApmStat flag is true.
 */
package sg.bigo.mobile.android.flutter.terra.module.apm

import com.idlefish.flutterboost.BoostStatManager
import sg.bigo.mobile.android.flutter.terra.ModuleBase
import sg.bigo.mobile.android.flutter.terra.Payload
import sg.bigo.mobile.android.flutter.terra.ResultWrapper

class TerraApmModule : ModuleBase() {

    override fun getModuleName(): String = "TerraAPM"

    fun handleCall(call: Payload<ApmStat>, result: ResultWrapper<Map<String, String>>) {
        val map = mutableMapOf<String, String>()
        val containerStat = call.value.containerStat
        val engineStat = call.value.engineStat

        if (containerStat) {
            val boostStat = BoostStatManager
                .getInstance()
                .containerStat
            // A null stat is skipped, so the map may come back empty instead of the call failing.
            boostStat?.let {
                map.putAll(it.toMap())
            }
        }

        if (engineStat) {
            val boostStat = BoostStatManager
                .getInstance()
                .engineStat
            // Engine entries are added after container entries, so on a shared key the engine
            // value overwrites.
            boostStat?.let {
                map.putAll(it.toMap())
            }
        }

        // Success is always reported; with both flags false the result is an empty map.
        result.success(map)
    }
}
