/*
 * Holds the raw strings from readProcessStatus, with any read failure kept in error.
 */
package sg.bigo.stalar.util

data class ProcessStatus(
    val threadNum: String?,
    val vmPeak: String?,
    val vmSize: String?,
    val error: String?
)
