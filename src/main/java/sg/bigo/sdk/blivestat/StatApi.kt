/*
 * Declares the statistics SDK's reporting interface, which also extends Listener. Event reports
 * come in variants that add a sync flag, a priority or both, plus batch forms that take a list of
 * parameter maps.
 */
package sg.bigo.sdk.blivestat

import android.content.Context
import sg.bigo.sdk.blivestat.ad.Listener

interface StatApi : Listener {
    fun reportDaily(context: Context)

    fun initWithChannel(context: Context, channel: String)

    fun start(context: Context)

    fun startWithChannel(context: Context, channel: String)

    fun onPause()

    fun reportCommon(paramMap: Map<String, String>, sync: Boolean)

    fun reportCommonWithCallback(paramMap: Map<String, String>, sync: Boolean, reportTrigger: ReportTrigger)

    fun reportEvent(key: String, paramMap: Map<String, String>)

    fun reportEventWithPriority(key: String, paramMap: Map<String, String>, priority: Int)

    fun reportEventSync(key: String, paramMap: Map<String, String>, sync: Boolean)

    /**
     * Takes both the sync flag of reportEventSync and the priority of reportEventWithPriority.
     */
    fun reportEventFull(key: String, paramMap: Map<String, String>, sync: Boolean, priority: Int)

    fun reportBatch(key: String, paramDatas: List<Map<String, String>>)

    fun reportBatchWithPriority(key: String, paramDatas: List<Map<String, String>>, priority: Int)

    fun flush()

    fun setEnabled(enabled: Boolean)

    fun onPage(page: String)

    fun onEvent(key: String, paramMap: Map<String, String>)
}
