package sg.bigo.stalar.init.unit

import android.app.Activity
import android.app.Application
import app.settings.SettingsManager
import app.settings.fetch.SettingsFetcherBuilder
import app.settings.fetch.SettingsRequest
import app.settings.model.SettingsParser
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sg.bigo.apm.Apm
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.base.MonitorEvent
import sg.bigo.apm.dispatch.EventHandlerAdapter
import sg.bigo.apm.plugins.memoryinfo.MemoryInfoPlugin
import sg.bigo.apm.plugins.memoryinfo.config.MemoryInfoConfig
import sg.bigo.apm.plugins.memoryinfo.data.PageMemoryInfoStat
import sg.bigo.common.AppContext
import sg.bigo.stalar.app.AppInfo

/** The APM switch from the settings server turns on the memory-info plugin that the unit installs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PerformanceMonitorUnitTest {
    @Test
    fun memoryInfoSwitchOnGivesPageMemoryStats() {
        val app: Application = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"configList":[{"key":"key_base_apm_switch",""" +
            """"value":"{\"apm_memory_info_enable\":true,\"apm_dump_memory_enable\":false}","status":1}]}}"""))
        val request = SettingsRequest()
        request.url = server.url("/abconfig/config/getIncrementConfigs").toString()
        val builder = SettingsFetcherBuilder()
        builder.setContext(app)
        builder.setRequest(request)
        builder.setIntervalMillis(60_000)
        builder.setDecoder(SettingsParser { url ->
            SettingsManager.parseConfig(OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.string())
        })
        builder.setExecutor { it.run() }
        SettingsManager.setConfigProvider(builder.build())
        SettingsManager.refreshAsync(true)

        PerformanceMonitorUnit(AppInfo(app)).install(app)
        val events = LinkedBlockingQueue<MonitorEvent>()
        Apm.requireInstance().handlerRegistry.addHandler(object : EventHandlerAdapter() {
            override fun onEvent(plugin: ApmPlugin, event: MonitorEvent) {
                if (plugin is MemoryInfoPlugin && event is PageMemoryInfoStat) events.add(event)
            }
        })
        assertTrue(MemoryInfoConfig.memoryInfoEnabled)
        assertFalse(MemoryInfoConfig.heapDumpEnabled) // the dump switch is off
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        Thread.sleep(500) // the start sample runs on the apm scheduler
        controller.pause().stop().destroy()
        assertEquals("Activity", (events.poll(10, TimeUnit.SECONDS) as PageMemoryInfoStat).toMap()["page"])
        server.shutdown()
    }
}
