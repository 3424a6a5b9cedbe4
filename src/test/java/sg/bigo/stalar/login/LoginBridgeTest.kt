package sg.bigo.stalar.login

import android.os.Looper
import android.util.Base64
import com.google.android.gms.common.GoogleApiAvailability
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import io.flutter.plugin.common.dartEnd
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HeldCertificate
import okio.ByteString
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import sg.bigo.bigohttp.hostrewrite.HostRewriter
import sg.bigo.stalar.LoopbackOnly
import sg.bigo.stalar.MainActivity
import sg.bigo.stalar.component.account.UserData
import sg.bigo.stalar.webSocketUrl
import sg.bigo.stalar.useHttpsTrustedByTheJvm

/**
 * The app as the manifest starts it, its login server (the release hosts of the login front and
 * the api, rewritten by the app's host map to a loopback https server) and its linkd on loopback:
 * Dart's logins get their replies, the user is stored, and the long link logs in as that user.
 */
@RunWith(RobolectricTestRunner::class)
// The JDK's TLS for the https server: with Robolectric's Conscrypt first, its classes fail to initialise.
@ConscryptMode(ConscryptMode.Mode.OFF)
class LoginBridgeTest {
    companion object {
        private var uids = 1000L
        val linkdLogins = LinkedBlockingQueue<Long>()

        /** Plays the login server: a new guest, a phone's user, and confirm-info echoing the profile sent. */
        private val login = MockWebServer().apply {
            setDispatcher(object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val body = JSONObject(request.body.readUtf8())
                    val answer = when (request.requestUrl.encodedPath().substringAfterLast('/')) {
                        "guest-login" -> JSONObject().put("rescode", 200).put("uid", ++uids).put("cookie", "guest-$uids")
                        "pin-code-login" -> JSONObject().put("rescode", 200).put("uid", body.getLong("phone") % 100000)
                            .put("cookie", "pin-" + body.getInt("pincode"))
                        "confirm-info" -> JSONObject().put("code", 0).put("data", body)
                        else -> return MockResponse().setResponseCode(404)
                    }
                    return MockResponse().setBody(answer.toString())
                }
            })
        }

        /** Plays linkd: the challenge, then the uid of each login frame (uri 0x7D199), answered as done. */
        private val linkd = MockWebServer().apply {
            setDispatcher(object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse()
                    .setHeader("Challenge", Base64.encodeToString(ByteArray(8) { it.toByte() }, Base64.NO_WRAP))
                    .withWebSocketUpgrade(object : WebSocketListener() {
                        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                            val frame = bytes.asByteBuffer().order(ByteOrder.LITTLE_ENDIAN)
                            if (bytes.size() < 38 || frame.getInt(4) != 0x7D199) return
                            linkdLogins.add(frame.getLong(30))
                            webSocket.send(ByteString.of(*ByteBuffer.allocate(38).order(ByteOrder.LITTLE_ENDIAN).putInt(38)
                                .putInt(0x7D299).putShort(200).putInt(frame.getInt(10)).putInt(200).array()))
                        }
                    })
            })
        }

        @BeforeClass
        @JvmStatic
        fun servers() {
            LoopbackOnly.install()
            val cert = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build()
            login.useHttpsTrustedByTheJvm(cert)
            login.setProtocols(listOf(Protocol.HTTP_1_1))
            login.start()
            linkd.start()
            // Set before the start, whose own guest login (LoginUnit) goes there too.
            HostRewriter.setHostMap(hashMapOf("ec.service.example" to "127.0.0.1:${login.port}", "ec.example" to "127.0.0.1:${login.port}"))
            webSocketUrl = linkd.url("/linkd").toString().replaceFirst("http", "ws")
        }
    }

    private fun replied(replies: Replies, count: Int): List<Any?> {
        repeat(200) {
            if (replies.got.size >= count) return replies.got
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return replies.got
    }

    @Test
    fun dartsGuestAndPinCodeLoginsAreStoredAndLogTheLinkIn() {
        val dart = MethodChannel(dartEnd, "terra_channel")
        val replies = Replies()
        dart.invokeMethod("pigeons://LoginBridge/nativeGuestLogin", hashMapOf("code" to 0L), replies)
        val guest = replied(replies, 1).singleOrNull()
        assertTrue("$guest", guest is Map<*, *> && (guest["uid"] as String).toLong() > 1000)
        dart.invokeMethod("pigeons://LoginBridge/nativePinCodeLogin",
            hashMapOf("visitorUid" to "", "countryCallingCode" to 65L, "phone" to 81234567L, "pinCode" to 1234L), replies)
        val user = (replied(replies, 2)[1] as Map<*, *>)["userInfo"] as Map<*, *>
        assertEquals("34567", user["uid"])
        // The user is in its file: a new UserData reads back its uid and cookie.
        val stored = UserData().apply { load() }
        assertEquals(listOf("34567", "pin-1234"), listOf(stored.uid, stored.cookie.getCookie()))
        // AccountManager.login logged the long link in as that user.
        var uid: Long? = null
        while (uid != 34567L) uid = linkdLogins.poll(10, TimeUnit.SECONDS) ?: break
        assertEquals(34567L, uid)

        // Google sign-in goes on to Play services, which this host lacks: the bridge's own error.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication())
        dart.invokeMethod("pigeons://LoginBridge/nativeGoogleLogin", hashMapOf("visitorUid" to ""), replies)
        assertEquals("error:10021:errCode=$code errMsg=errorCode=$code", replied(replies, 3)[2])
    }
}
