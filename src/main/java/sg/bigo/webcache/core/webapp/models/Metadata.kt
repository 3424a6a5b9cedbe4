/*
 * Immutable record of an item's id, name, versions, timestamp, URL and bundle MD5.
 */
package sg.bigo.webcache.core.webapp.models

data class Metadata(
    val id: Int,
    val name: String,
    val version: Int,
    val diff_version: Int,
    val timestamp: Long,
    val url: String,
    val bundle_md5: String
)
