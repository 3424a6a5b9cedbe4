package sg.bigo.stalar.report

import android.app.Activity
import android.app.Application
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sg.bigo.sdk.blivestat.StatisSdk
import sg.bigo.sdk.blivestat.info.eventstat.common.IndigoCommonStats
import sg.bigo.sdk.blivestat.state.StateCodes
import sg.bigo.stalar.LoopbackOnly
import sg.bigo.stalar.statistics.StatManager
import sg.bigo.stat.StatTestSupport
import sg.bigo.svcapi.proto.ProtoUtils

/** The app's reporters go through StatManager's SDK to the report url, gzipped and encrypted. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportersTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    @Test
    fun anImageReportReachesTheReportUrlAsAnEventOfTheAppsKey() {
        val server = startStats()
        ImageMonitorReporter.reportImage("http://127.0.0.1/a.png", 12)

        var found = false
        while (!found) {
            val stats = nextFlush(server)
            assertEquals("82", stats.appkey)
            found = stats.events.any { it.event_info["url"] == "http://127.0.0.1/a.png" && it.event_info["file_size"] == "12" }
        }
        server.shutdown()
    }

    @Test
    fun aStageRecordedBeforeThePageIsTimedByItsOwnStamp() {
        val server = startStats()
        // Dart marks stages 201 and 202 before MainActivity records 103 on a cold boot.
        BootTimeReporter.recordEvent(201, 1000L)
        BootTimeReporter.recordEvent(202, 1050L)
        BootTimeReporter.recordEvent(103, 1500L)

        var cost: String? = null
        while (cost == null) {
            cost = nextFlush(server).events.firstOrNull { it.event_info["action"] == "202" }?.event_info?.get("")
        }
        assertEquals("50", cost)
        // Left open: the SDK may still be sending to it, and a refused send holds back the next ones.
    }

    /** StatUnit's step, with the report url then pointed at loopback before anything is sent. */
    private fun startStats(): MockWebServer {
        val app = StatTestSupport.app()
        val server = StatTestSupport.server { MockResponse() }
        StatManager.init()
        StatisSdk.getInstance().getTracker(app).setSendUrl(1, server.url("/y.gif").toString())
        // Stats go out only while a page is in front (StatManager follows the activities).
        Robolectric.buildActivity(Activity::class.java).setup()
        return server
    }

    /** The next flush of events that reaches the report url, other sends skipped. */
    private fun nextFlush(server: MockWebServer): IndigoCommonStats {
        while (true) {
            val request = server.takeRequest(20, java.util.concurrent.TimeUnit.SECONDS)!!
            assertTrue(request.path, request.path!!.endsWith("/y.gif?encrypt=1"))
            val frame = StatTestSupport.open(request)
            if (ProtoUtils.readUri(frame) != StateCodes.flushKey) continue
            ProtoUtils.prepareBuffer(frame)
            return IndigoCommonStats().apply { unmarshall(frame) }
        }
    }
}
