package sg.bigo.stalar.thirdparty

import android.app.Activity
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sg.bigo.stalar.login2.LoginCallback
import sg.bigo.stalar.login2.LoginResult
import sg.bigo.stalar.thirdparty.facebook.FacebookLogin

/** Facebook sign-in's failure branch before its SDK is set up (Google's: LoginBridgeTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignInTest {
    private val events = ArrayList<String>()
    private val callback = object : LoginCallback {
        override fun onSuccess(result: LoginResult) { events.add("success ${result.id}") }
        override fun onError(code: Int, message: String) { events.add("error $code $message") }
        override fun onCancel() { events.add("cancel") }
    }

    @Test
    fun facebookLoginBeforeTheSdkIsSetUpFailsWith30000AndClearsTheCallback() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        FacebookLogin.login(activity, callback)
        assertEquals(1, events.size)
        assertTrue(events[0], events[0].startsWith("error 30000 "))
        assertEquals(null, FacebookLogin.callback)
    }
}
