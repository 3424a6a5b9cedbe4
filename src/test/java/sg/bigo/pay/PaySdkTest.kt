package sg.bigo.pay

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sg.bigo.pay.sdk.PaySdk
import sg.bigo.pay.sdk.base.PayType
import sg.bigo.pay.sdk.web.WebPayEntry
import sg.bigo.pay.sdk.web.WebReporter

/** PaySdk sets up the pay stats: a pay action goes through its reporter into the StatClient's event cache. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PaySdkTest {
    @Test
    fun webPaymentStartsStatsAndPayActionsReachTheStatClient() {
        val app = RuntimeEnvironment.getApplication()
        // No network: the client keeps what it is given and sends nothing to its collector.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(PaySdk.createPayment(PayType.WEB, activity, false) is WebPayEntry)

        WebReporter.reportPayAction("100")
        val end = System.currentTimeMillis() + 5000
        var events = emptyList<String>()
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            events = cachedEvents(app.databaseList().filter { it.startsWith("stat_db_1004_") && !it.endsWith("-journal") })
        }
        assertTrue(events.toString(), events.any { it.contains("07030015") && it.contains("100") })
    }

    private fun cachedEvents(dbs: List<String>): List<String> = dbs.flatMap { name ->
        runCatching {
            SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(name).path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery("SELECT eventId, event FROM event_cache", null).use { c ->
                    generateSequence { if (c.moveToNext()) c.getString(0) + " " + c.getString(1) else null }.toList()
                }
            }
        }.getOrDefault(emptyList())
    }
}
