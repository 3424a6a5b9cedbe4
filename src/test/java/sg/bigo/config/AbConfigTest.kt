package sg.bigo.config

import android.content.Context.MODE_PRIVATE
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sg.bigo.config.debug.DebugActivity
import sg.bigo.stalar.LoopbackOnly
import sg.bigo.stalar.R

/** The app as the manifest starts it: ConfigUnit opens the AB stores for the signed-in uid (0: no one is). */
@RunWith(RobolectricTestRunner::class)
class AbConfigTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    @Test
    fun storedFlagsReadBackAndTheDebugPageShowsTheUidAndItsFiles() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("sdk_abconfig_appconfig", MODE_PRIVATE).edit()
            .putString("localAbflags_0", """{"group_name":["g1"]}""").putString("lastWorkUid", "0")
            .putString("keyToAbFlags_0", """[{"abflag":"g2","configs":{"a":1}},{"abflag":"g3","configs":{"b":2}}]""").commit()
        AbConfigManager.loaded = false // the server groups stored before this start, as a new start reads them
        val flags = AbConfigManager.getInstance().abFlags
        assertEquals("""{"group_name":["g1"]}""", flags["local_abflags_v2"])
        assertEquals("""{"group_name":["g2","g3"]}""", flags["abflags_v2"])

        app.getSharedPreferences("ab_config_0", MODE_PRIVATE).edit().putString("k", "v").commit()
        val page = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        assertEquals("0", page.findViewById<TextView>(R.id.uidTv)!!.text.toString())
        assertEquals("{k=v}", page.findViewById<TextView>(R.id.abFileTv)!!.text.toString())
    }
}
