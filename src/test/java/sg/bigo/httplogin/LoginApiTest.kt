package sg.bigo.httplogin

import android.app.Application
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sg.bigo.httplogin.consts.AccountType
import sg.bigo.httplogin.consts.LoginPattern
import sg.bigo.httplogin.proto.ClientInfo
import sg.bigo.httplogin.proto.PCS_GetSaltRes
import sg.bigo.httplogin.proto.PCS_GuestLoginRes
import sg.bigo.httplogin.proto.PCS_PasswordLoginRes
import sg.bigo.httplogin.x.HttpCallback
import sg.bigo.stalar.util.encrypt

/** The HTTP login SDK against a loopback login server set through HttpLoginConfig.init. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginApiTest {
    private val server = MockWebServer().apply {
        start()
        HttpLoginConfig.init(82, OkHttpClient(), url("/login/api").toString(), true) {
            ClientInfo(deviceid = "device-1", clientVersion = 7)
        }
    }
    private val results = LinkedBlockingQueue<Any>()

    private fun reply(json: String) = server.enqueue(MockResponse().setBody(json))

    private fun request(path: String): JSONObject {
        val r = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/login/api/$path", r.path)
        return JSONObject(r.body.readUtf8())
    }

    private fun <T> result(): T = @Suppress("UNCHECKED_CAST") (results.poll(5, TimeUnit.SECONDS) as T)

    private fun errorText(code: Int, msg: String?) = "error $code $msg"

    @Test
    fun guestLoginSendsTheAppAndClientInfoWithTheSecurityPacketAndParsesUidAndCookie() {
        reply("""{"rescode":200,"uid":4242,"cookie":"ck-1"}""")
        LoginApi.guestLogin("anti-bytes", object : HttpCallback<PCS_GuestLoginRes>() {
            override fun onSuccess(entity: PCS_GuestLoginRes, msg: String) { results.add(entity) }
            override fun onError(code: Int, msg: String?, throwable: Throwable) { results.add(errorText(code, msg)) }
        })
        val req = request("guest-login")
        assertEquals(82, req.getInt("appid"))
        val info = req.getJSONObject("client_info")
        assertEquals("device-1", info.getString("deviceid"))
        assertEquals(7, info.getInt("client_version"))
        assertEquals("anti-bytes", info.getString("security_packet"))
        val res = result<PCS_GuestLoginRes>()
        assertEquals(4242L, res.uid)
        assertEquals("ck-1", res.cookie)
    }

    @Test
    fun passwordLoginAsksForTheSaltThenLogsInWithTheAccount() {
        reply("""{"rescode":200,"salt":"s4lt"}""")
        reply("""{"rescode":200,"uid":77,"cookie":"ck-2","next_step":3}""")
        LoginApi.getSalt(false, "a@b.example", AccountType.Email, null, object : HttpCallback<PCS_GetSaltRes>() {
            override fun onSuccess(entity: PCS_GetSaltRes, msg: String) {
                LoginApi.passwordLogin("a@b.example", encrypt("secret", entity.salt)!!, null, AccountType.Email, LoginPattern.DEFAULT,
                    object : HttpCallback<PCS_PasswordLoginRes>() {
                        override fun onSuccess(entity: PCS_PasswordLoginRes, msg: String) { results.add(entity) }
                        override fun onError(code: Int, msg: String?, throwable: Throwable) { results.add(errorText(code, msg)) }
                    })
            }
            override fun onError(code: Int, msg: String?, throwable: Throwable) { results.add(errorText(code, msg)) }
        })
        val salt = request("get-salt")
        assertEquals(false, salt.getBoolean("generate"))
        assertEquals(3, salt.getInt("type"))
        val login = request("password-login")
        assertEquals("a@b.example", login.getString("account"))
        val password = login.getString("password")
        assertEquals(encrypt("secret", "s4lt"), password)
        assertTrue(password.matches(Regex("[0-9a-fA-F]{64}")) && password != encrypt("secret", "other"))
        assertEquals(1000, login.getInt("login_pattern"))
        assertEquals(77L, result<PCS_PasswordLoginRes>().uid)
    }

    @Test
    fun aFailingRescodeOrHttpStatusOrUnparsableBodyReachesOnErrorWithItsCode() {
        val callback = object : HttpCallback<PCS_GuestLoginRes>() {
            override fun onSuccess(entity: PCS_GuestLoginRes, msg: String) { results.add(entity) }
            override fun onError(code: Int, msg: String?, throwable: Throwable) { results.add(errorText(code, msg)) }
        }
        reply("""{"rescode":453}""")
        LoginApi.guestLogin(null, callback)
        assertEquals("error 453 {\"rescode\":453}", result())
        server.enqueue(MockResponse().setResponseCode(502))
        LoginApi.guestLogin(null, callback)
        assertEquals("error 502 null", result())
        reply("not json")
        LoginApi.guestLogin(null, callback)
        assertEquals("error 1000 not json", result())
    }
}
