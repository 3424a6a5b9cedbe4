package sg.bigo.stalar.init.unit

import android.database.sqlite.SQLiteDatabase
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sg.bigo.stalar.LoopbackOnly
import sg.bigo.stalar.MainActivity
import sg.bigo.stat.StatTestSupport
import sg.bigo.stalar.thirdparty.facebook.FacebookLogin

/** The app as the manifest starts it: FacebookUnit sets up the Facebook SDK from the manifest's ids. */
@RunWith(RobolectricTestRunner::class)
class FacebookUnitTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    /** Cached stats events that carry every one of the given texts. */
    private fun cachedWith(vararg texts: String): Int {
        val path = RuntimeEnvironment.getApplication().getDatabasePath("bigo_stats.db").path
        return runCatching {
            SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery("SELECT value FROM stat_cache", null).use { c ->
                    generateSequence { if (c.moveToNext()) String(c.getBlob(0), Charsets.ISO_8859_1) else null }
                        .count { row -> texts.all { row.contains(it) } }
                }
            }
        }.getOrDefault(0)
    }

    @Test
    fun theSdkIsInitialisedItsAppLinkFetchAnswersAndLoginOpensItsPage() {
        // AppLinkTracker's cost event (05842070) is sent when the deferred app-link fetch answers.
        StatTestSupport.await({ cachedWith("05842070", "cost") > 0 }, 10000)
        assertEquals(true, FacebookSdk.isInitialized())
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        FacebookLogin.login(launcher, null)
        assertEquals(FacebookActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
    }
}
