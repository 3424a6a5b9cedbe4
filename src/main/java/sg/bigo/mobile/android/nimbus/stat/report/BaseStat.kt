/*
 * Base for report events: collectParams builds an insertion-ordered map with page_id and is_nimbus
 * first, then lets the subclass add its own fields, and stores any error the subclass throws under
 * stat_err.
 */
package sg.bigo.mobile.android.nimbus.stat.report

abstract class BaseStat(private val pageId: Int = 0) {
    /**
     * event code
     */
    abstract fun eventCode(): String

    fun collectParams(): Map<String, String> {
        return LinkedHashMap<String, String>().apply {
            put("page_id", pageId.toString())
            put("is_nimbus", true.toString())

            runCatching {
                fillParams(this)
            }.onFailure {
                put("stat_err", it.toString())
            }
        }
    }

    protected abstract fun fillParams(map: MutableMap<String, String>)
}
