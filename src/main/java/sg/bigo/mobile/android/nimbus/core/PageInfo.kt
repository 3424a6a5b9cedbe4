/*
 * Read-only page identity, current and original URL, and the list of loaded URLs.
 */
package sg.bigo.mobile.android.nimbus.core

interface PageInfo {

    val originalUrl: String?

    val uniqueId: Int

    val url: String?

    val urls: List<String>
}
