package sg.bigo.stalar.login

import android.app.Application
import android.util.Base64
import java.security.MessageDigest
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sg.bigo.stalar.bridge2.Tags
import sg.bigo.stalar.thirdparty.imo.ChallengeUtil

/** The confirm-info user parser and the imo sign-in challenge. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserInfoParserTest {
    @Test
    fun absentOrNullFieldsGiveDefaultsAndTagsAreReadFromTheirObject() {
        val json = JSONObject("""{"uid":"42","nickName":null,"gender":"2","userFrom":3,
            "tags":{"IS_ADULT":1},"newRegistered":true}""")
        val info = UserInfoParser.parseUserInfo(json)
        assertEquals("42", info.uid)
        assertEquals("", info.nickName)
        assertEquals(2L, info.gender)
        assertEquals(3L, info.userFrom)
        assertEquals(Tags(1, 0), info.tags)
        assertEquals(hashMapOf("IS_ADULT" to 1L, "NEW_USER" to 0L), info.toMap()["tags"])
        assertEquals(Tags(0, 0), UserInfoParser.parseUserInfo(JSONObject("{}")).tags)
        assertTrue(UserInfoParser.getBoolean(json, "newRegistered"))
        assertEquals(false, UserInfoParser.getBoolean(json, "nickName"))
    }

    @Test
    fun theImoChallengeIsTheSha256OfTheNonceKeptUntilCleared() {
        val nonce = ChallengeUtil.getNonce()
        assertArrayEquals(nonce, ChallengeUtil.getNonce())
        val digest = MessageDigest.getInstance("SHA-256").digest(nonce)
        assertEquals(Base64.encodeToString(digest, Base64.NO_WRAP), ChallengeUtil.hashChallenge(nonce))
        ChallengeUtil.clearNonce()
        assertNotSame(nonce, ChallengeUtil.getNonce())
    }
}
