/*
 * Holds the process-wide reporter and info provider set by configure, and forwards each stat to
 * the reporter. A call made on the main thread is moved onto NimbusExecutor, while calls from
 * other threads report inline. Until configure runs, the safe call skips both collecting the
 * parameters and reporting.
 */
package sg.bigo.mobile.android.nimbus.stat

import sg.bigo.common.ThreadUtils
import sg.bigo.mobile.android.nimbus.stat.report.BaseStat
import sg.bigo.mobile.android.nimbus.utils.NimbusExecutor

internal object WebReporter {
    var reporter: StatReporter? = null
        private set

    var infoProvider: StatInfo? = null
        private set

    fun configure(reporter: StatReporter, infoProvider: StatInfo) {
        this.reporter = reporter
        this.infoProvider = infoProvider
    }

    fun report(stat: BaseStat) {
        if (ThreadUtils.isMainThread()) {
            NimbusExecutor.impl.execute { this.reporter?.report(stat.eventCode(), stat.collectParams()) }
        } else {
            this.reporter?.report(stat.eventCode(), stat.collectParams())
        }
    }
}
