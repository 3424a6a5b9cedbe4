package sg.bigo.bigohttp.stat

import android.app.Application
import android.os.Looper
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sg.bigo.bigohttp.util.AppContext

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StatFlushTest {

    @Test
    fun statsFlushAfterThreeMinutesAtFiveUnitsOrAt127RequestsOfOneUnit() {
        AppContext.setContext(RuntimeEnvironment.getApplication())
        val batches = ArrayList<List<HttpStatUnit>>()
        val collector = HttpStatCollector.getInstance()
        collector.setCallback { batches.add(it) }
        HttpStatManager.getInstance().setForeground(true)
        val looper = shadowOf(Looper.getMainLooper())
        fun add(path: String) = collector.addStat(RequestStat().apply { statType = path; bodyRead = true; statusCode = 200 })

        add("/one")
        looper.idleFor(179, TimeUnit.SECONDS)
        assertEquals(0, batches.size)
        looper.idleFor(1, TimeUnit.SECONDS)
        assertEquals(listOf("/one"), batches[0].map { it.uri })

        (1..5).forEach { add("/p$it") }
        looper.idle()
        assertEquals(5, batches[1].size)

        repeat(127) { add("/same") }
        looper.idle()
        assertEquals(127, batches[2].single().c_total.toInt())
        assertEquals(3, batches.size)
    }
}
