package sg.bigo.stalar.report

import sg.bigo.common.AppContext
import sg.bigo.sdk.blivestat.StatisSdk

/**
 * The startup impression: the install report (sent once per install) and the daily active report.
 * StatUnit calls it right after StatManager.init.
 */
object ImpressionReportOnStartup {
    fun report() {
        StatisSdk.getInstance().reportInstall(AppContext.getContext())
        StatisSdk.getInstance().reportDaily(AppContext.getContext())
    }
}
