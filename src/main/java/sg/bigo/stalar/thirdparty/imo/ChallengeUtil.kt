/*
 * Keeps one login nonce shared by the imo sign-in start and its result handler, hashes it into the
 * challenge string, and picks the client id to send. getNonce creates the nonce lazily and returns
 * the same array until clearNonce runs, so the hash sent out and the raw bytes handed back
 * describe one value.
 */
package sg.bigo.stalar.thirdparty.imo

import android.util.Base64
import sg.bigo.stalar.EnvStateChecks
import sg.bigo.stalar.component.sp.DebugEnvPrefs
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

object ChallengeUtil {
    private var cachedNonce: ByteArray? = null

    private fun generateNonce(): ByteArray {
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        // The random bytes are decoded to a String and re-encoded in the default charset, so the
        // returned array need not be 32 bytes long.
        return String(bytes).toByteArray()
    }

    fun clearNonce() {
        cachedNonce = null
    }

    fun getNonce(): ByteArray {
        val nonce = cachedNonce
        if (nonce != null) {
            return nonce
        }
        return generateNonce().also { cachedNonce = it }
    }

    fun hashChallenge(verifyCode: ByteArray): String {
        val hash = try {
            val messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.update(verifyCode)
            messageDigest.digest()
        } catch (e: NoSuchAlgorithmException) {
            ByteArray(0)
        }
        // Base64.NO_WRAP = 2
        return Base64.encodeToString(hash, Base64.NO_WRAP)
    }

    fun getEnvKey(): String {
        val env2024 = "YOUR_IMO_CLIENT_ID_ALT"
        val envProd = "YOUR_IMO_CLIENT_ID"
        // Debug prefs decide first when they hold an index: the alternate id is used unless index
        // three or one is selected. Otherwise the alternate id is used unless EnvStateChecks
        // reports state 2 or state 1.
        if (DebugEnvPrefs.hasEnvIndex()) {
            if (!DebugEnvPrefs.isEnvIndexThree && !DebugEnvPrefs.isEnvIndexOne) {
                DebugEnvPrefs.isGrayEnv
                return env2024
            }
        } else if (!EnvStateChecks.isState2() && !EnvStateChecks.isState1()) {
            EnvStateChecks.isGrayEnv()
            return env2024
        }
        return envProd
    }
}
