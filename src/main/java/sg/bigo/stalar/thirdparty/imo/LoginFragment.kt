/*
 * Receives imo's sign-in result for ImoLogin and turns the result code into one callback. Code 200
 * with a res_token gives onSuccess with the cached nonce, 300 gives onRejected, 401 gives
 * onUnauthorized, and any other code gives onError.
 */
package sg.bigo.stalar.thirdparty.imo

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

class LoginFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retained across configuration changes so the same instance is still there to receive the
        // result.
        retainInstance = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The finally block clears the callback and nonce on every exit. Early returns for a
        // missing callback, another request code or a missing token end without any callback.
        try {
            val callback = ImoLogin.getCallback()
            if (callback == null) {
                return
            }
            if (requestCode != 1000) {
                return
            }
            when (resultCode) {
                200 -> {
                    val token = intent?.getStringExtra("res_token")
                    val nonce = ChallengeUtil.getNonce() ?: return
                    if (token == null) {
                        return
                    }
                    callback.onSuccess(token, nonce)
                }

                300 -> {
                    callback.onRejected()
                }

                401 -> {
                    callback.onUnauthorized()
                }

                else -> {
                    callback.onError("resultCode=$resultCode intent=$intent")
                }
            }
        } finally {
            ImoLogin.setCallback(null)
            ChallengeUtil.clearNonce()
        }
    }
}
