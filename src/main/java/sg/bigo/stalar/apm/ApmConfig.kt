package sg.bigo.stalar.apm

import sg.bigo.apm.Apm
import sg.bigo.apm.Mode

class ApmConfig {
    companion object {
        fun configure(mode: Mode, builder: Apm.Builder) {
            // intentionally empty
        }
    }
}
