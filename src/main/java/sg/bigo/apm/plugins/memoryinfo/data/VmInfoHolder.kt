package sg.bigo.apm.plugins.memoryinfo.data

/**
 * vmInfo defaults to null, so readers must handle its absence.
 */
class VmInfoHolder(val type: Int, val vmInfo: VmStat? = null)
