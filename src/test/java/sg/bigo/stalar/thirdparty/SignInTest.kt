package sg.bigo.stalar.thirdparty

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.google.android.gms.common.GoogleApiAvailability
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sg.bigo.common.AppContext
import sg.bigo.stalar.login2.LoginCallback
import sg.bigo.stalar.login2.LoginResult
import sg.bigo.stalar.thirdparty.facebook.FacebookLogin
import sg.bigo.stalar.thirdparty.google.GoogleLogin

/** The sign-in services' failure branches on a host without Play services or a set-up Facebook SDK. */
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
    fun googleSignInWithoutPlayServicesReportsTheAvailabilityCode() {
        AppContext.init(Robolectric.buildActivity(Activity::class.java).get().application)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
        GoogleLogin.signIn(activity, callback)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("error $code errorCode=$code"), events)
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
