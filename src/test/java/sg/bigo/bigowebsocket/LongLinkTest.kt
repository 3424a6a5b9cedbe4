package sg.bigo.bigowebsocket

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.util.Base64
import app.longlink.UrlResolver
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.ByteString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import sg.bigo.bigowebsocket.linkdwrapper.CommonConfig
import sg.bigo.bigowebsocket.linkdwrapper.LinkdConnection
import sg.bigo.bigowebsocket.linkdwrapper.LoginInfo
import sg.bigo.bigowebsocket.linkdwrapper.WrapperFactory
import sg.bigo.bigowebsocket.linkdwrapper.packet.RequestTask
import sg.bigo.sdk.exchangekey.ShadowSignUtil
import sg.bigo.sdk.exchangekey.SignConfig
import sg.bigo.stalar.http2.HttpsRequest
import sg.bigo.stalar.http2.HttpsResponse
import sg.bigo.stalar.LoopbackOnly
import sg.bigo.stalar.StalarApplication
import sg.bigo.stalar.component.account.UserData
import sg.bigo.stalar.component.sp.DevPrefs
import sg.bigo.stalar.upload.UploadLogProbe
import sg.bigo.stalar.webSocketUrl
import sg.bigo.stalar.websocket.LinkdManager
import sg.bigo.stat.StatTestSupport
import sg.bigo.svcapi.proto.ProtoUtils

/**
 * The long link against a loopback websocket server that plays linkd: the challenge handshake,
 * login by a marshalled packet, heartbeats, an http2 request matched by seq, the reconnect after
 * missed heartbeats, and a kick pushed by the server. Then the started app's own link
 * (LinkdManager, logged in to `webSocketUrl`) gets the pushes its parts registered for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LongLinkTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    private val challenge = byteArrayOf(7, 1, 2, 3, 4, 5, 6, 7)
    private val frames = LinkedBlockingQueue<String>() // what the server got, in order
    private val states = LinkedBlockingQueue<Int>() // the link's connection states
    @Volatile private var serverSocket: WebSocket? = null
    @Volatile private var silent = false // the server stops answering heartbeats

    private val linkd = object : WebSocketListener() {
        private var signed = false

        override fun onOpen(webSocket: WebSocket, response: Response) {
            serverSocket = webSocket
            signed = false
            silent = false
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            val frame = bytes.asByteBuffer().order(ByteOrder.LITTLE_ENDIAN)
            if (!signed) { // the first frame answers the challenge
                signed = true
                frames.add(if (bytes == ByteString.of(*ShadowSignUtil.hmac(challenge))) "challenge" else "bad challenge")
                return
            }
            if (frame.getInt(0) != bytes.size()) frames.add("length ${frame.getInt(0)} of a ${bytes.size()}-byte frame")
            val uri = frame.getInt(4)
            ProtoUtils.prepareBuffer(frame)
            when (uri) {
                0x7D199 -> { // login: seq, appId, platform, ..., uid
                    val seq = frame.getInt()
                    val appId = frame.getInt()
                    frame.position(frame.position() + 12)
                    frames.add("login app=$appId uid=${frame.getLong()}")
                    val reply = ByteBuffer.allocate(38).order(ByteOrder.LITTLE_ENDIAN)
                    reply.putInt(38).putInt(0x7D299).putShort(200)
                    reply.putInt(seq).putInt(200).putLong(0).putInt(0x0100007F).putInt(1700000000).putInt(0)
                    webSocket.send(ByteString.of(*reply.array()))
                }
                0x7D399 -> { // client info, answered by a status
                    frames.add("client info " + ProtoUtils.getString(frame))
                    webSocket.send(ByteString.of(*ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(14).putInt(0x7D499).putShort(200).putInt(0).array()))
                }
                921 -> { frames.add("heartbeat"); if (!silent) webSocket.send(bytes) }
                100663854 -> {
                    val req = HttpsRequest().apply { unmarshall(frame) }
                    frames.add("http ${req.method} ${req.url}")
                    val res = HttpsResponse().apply {
                        seqId = req.seqId; statusCode = 200; body = ("got " + String(req.body)).toByteArray()
                    }
                    webSocket.send(ByteString.of(ProtoUtils.encodeWithUri(res.uri(), res)))
                }
                else -> frames.add("uri $uri")
            }
        }
    }

    private fun next(queue: LinkedBlockingQueue<*>) = queue.poll(10, TimeUnit.SECONDS)

    /** Moves the clock on a second at a time until [queue] gets something. */
    private fun <T> later(queue: LinkedBlockingQueue<T>): T? {
        repeat(60) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            queue.poll(100, TimeUnit.MILLISECONDS)?.let { return it }
        }
        return null
    }

    /** A loopback server that upgrades each request to a websocket played by [linkd]. */
    private fun linkdServer() = MockWebServer().apply {
        setDispatcher(object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) = MockResponse()
                .setHeader("Challenge", Base64.encodeToString(challenge, Base64.NO_WRAP))
                .withWebSocketUpgrade(linkd)
        })
        start()
    }

    /** Waits for the first frame the server gets that starts with [prefix], skipping others. */
    private fun frameStarting(prefix: String): String? {
        while (true) {
            val frame = frames.poll(10, TimeUnit.SECONDS) ?: return null
            if (frame.startsWith(prefix)) return frame
        }
    }

    @Test
    fun logsInHeartbeatsCarriesHttpAndReconnects() {
        val app = RuntimeEnvironment.getApplication()
        SignConfig.setContext(app)
        SignConfig.configure({}, 82, 7)
        val server = linkdServer()
        val config = object : CommonConfig {
            override fun getCountryCode() = "US"
            override fun getLanguage() = "en"
            override fun getAppVersion() = 7
            override fun getMnc() = "01"
            override fun getMcc() = "310"
            override fun getDeviceId() = "device"
        }
        // As the app does: made in background, then brought to the foreground.
        val link = WrapperFactory.Builder().build(app, config).createWrapper(false)
        link.setForeground(true)
        link.connState.addListener { states.add(it) }
        val login = LinkedBlockingQueue<String>()
        val wsUrl = server.url("/linkd").toString().replaceFirst("http", "ws")
        link.login(UrlResolver(wsUrl), LoginInfo(1234L, "", "cookie", 82, 0, false), object : LinkdConnection.StatusListener {
            override fun onLoginSuccess() { login.add("ok") }
            override fun onLoginFailed(code: Int) { login.add("error $code") }
            override fun onKickOff(code: Int) { login.add("status $code") }
            override fun onCookieChanged(type: Int, cookie: String?) {}
        })
        assertEquals("challenge", next(frames))
        // The first heartbeat starts with the socket, beside the login.
        assertEquals(setOf("login app=82 uid=1234", "heartbeat"), setOf(next(frames), next(frames)))
        assertEquals("ok", next(login))
        assertEquals(listOf(1, 2), listOf(next(states), next(states)))
        assertEquals("client info US", next(frames))

        assertEquals("heartbeat", later(frames))

        val answer = LinkedBlockingQueue<String>()
        val request = HttpsRequest().apply { url = "https://api.test/ping"; method = "POST"; body = "hi".toByteArray() }
        link.send(object : RequestTask<HttpsResponse>(request) {
            override fun onSuccess(value: HttpsResponse) { answer.add("${value.statusCode} ${String(value.body)}") }
            override fun onTimeout() { answer.add("timeout") }
        })
        assertEquals("http POST https://api.test/ping", next(frames))
        assertEquals("200 got hi", next(answer))

        // The server goes quiet: after three missed beats the link drops, and it logs in again.
        silent = true
        repeat(3) { assertEquals("heartbeat", later(frames)) }
        assertEquals(0, later(states))
        assertEquals("challenge", later(frames))
        assertEquals(setOf("login app=82 uid=1234", "heartbeat"), setOf(next(frames), next(frames)))
        assertEquals(listOf(1, 2), listOf(next(states), next(states)))

        // A kick pushed by the server (sub type 3) ends a named login for good.
        serverSocket!!.send(ByteString.of(*ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(20).putInt(34969).putShort(200).putLong(0).putShort(3).array()))
        assertEquals("status 28", next(login))
        assertEquals(0, next(states))
        server.shutdown()
    }

    @Test
    @Config(application = StalarApplication::class)
    fun theAppsLinkDeliversTheLogUploadCommandAndOnlinePushes() {
        val server = linkdServer()
        webSocketUrl = server.url("/linkd").toString().replaceFirst("http", "ws")
        // The developer uid and cookie, which the account reads first.
        DevPrefs.debugUidPref.set("1234")
        DevPrefs.instance.debugCookiesPref.set("cookie")
        LinkdManager.login(UserData())
        assertEquals("challenge", next(frames))
        assertEquals("login app=82 uid=1234", frameStarting("login"))

        // An online push: PushSyncManager hands it to the push SDK, whose receiver posts it.
        val json = ("{\"key_push_id\":5,\"key_title\":\"Hi\",\"key_msg\":\"Sale today\",\"key_sound\":\"\"," +
            "\"key_extra\":\"stalarshopping://home\",\"key_reserved\":\"{\\\"seqid\\\":\\\"77\\\"}\",\"key_push_type\":0}").toByteArray()
        val push = ByteBuffer.allocate(37 + json.size).order(ByteOrder.LITTLE_ENDIAN)
        push.putInt(37 + json.size).putInt(528151).putShort(200).putInt(82).putInt(9).putInt(3)
            .putInt(json.size).put(json).putInt(0).put(0)
        serverSocket!!.send(ByteString.of(*push.array()))
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        val end = System.currentTimeMillis() + 10000
        while (notifications.allNotifications.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals("Sale today", notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))

        // The log-upload command: LogUnit registers its handler ten seconds after the start, so the
        // server repeats it until the logs are zipped and their (refused) upload is queued.
        repeat(30) {
            if (StatTestSupport.rows("upload_record", "upload_record") < 1L) {
                serverSocket!!.send(ByteString.of(ProtoUtils.encodeWithUri(587420, UploadLogProbe())))
                Thread.sleep(1000)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertTrue(StatTestSupport.rows("upload_record", "upload_record") >= 1L)
        LinkdManager.logout()
        server.shutdown()
    }
}
