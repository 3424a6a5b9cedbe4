package sg.bigo.apm.plugins.memoryinfo.data

/**
 * vmStat defaults to null, so readers must handle its absence.
 */
class VmInfoHolder(val threadCount: Int, val vmStat: VmStat? = null)
