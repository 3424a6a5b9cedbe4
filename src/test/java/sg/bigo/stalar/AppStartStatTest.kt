package sg.bigo.stalar

import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sg.bigo.stalar.report.ImageMonitorReporter
import sg.bigo.stalar.reporter.LoginFlowReporter
import sg.bigo.stat.StatTestSupport

/** The app as the manifest starts it: StatUnit starts the stats SDK that the app's reporters use. */
@RunWith(RobolectricTestRunner::class)
class AppStartStatTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    private fun cached() = StatTestSupport.rows("bigo_stats.db", "stat_cache")

    @Test
    fun theReportersEventsArePackedIntoTheStatsSdkCache() {
        // BootTimeReporter (the start) and HomeLoadReporter (LoginUnit) reported through
        // StatReporter during the start.
        StatTestSupport.await({ cached() > 0 }, 10000)
        val before = cached()
        ImageMonitorReporter.reportImage("http://127.0.0.1/a.png", 12)
        LoginFlowReporter.reportStart(10L, 5L)
        StatTestSupport.await({ cached() >= before + 2 }, 10000)
    }
}
