/*
 * Runs a Facebook login and turns it into a LoginResult for one pending LoginCallback. login
 * stores the callback, ends any current session, starts the read-permission login and registers
 * loginListener on the single CallbackManager. The host must then pass its activity results to
 * onActivityResult so that manager can dispatch them. A successful login triggers a Graph "me"
 * request, and its JSON becomes the result. Each terminal path reports to the callback once and
 * then sets it to null, so later events reach nobody until login is called again.
 */
package sg.bigo.stalar.thirdparty.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.internal.ImageRequest
import com.facebook.login.LoginManager
import org.json.JSONObject
import sg.bigo.stalar.login2.LoginCallback
import sg.bigo.stalar.login2.LoginResult
import sg.bigo.stalar.util.SLog

object FacebookLogin {

    /**
     * Public and shared by every path below; login overwrites it without notifying a callback that
     * is still pending.
     */
    var callback: LoginCallback? = null
    private val permissions = listOf("email", "public_profile")
    /**
     * A single instance for this object. onActivityResult must forward to this same manager or
     * the listener never fires.
     */
    private val callbackManager: CallbackManager by lazy {
        CallbackManager.Factory.create()
    }

    fun logOut() {
        LoginManager.getInstance()?.logOut()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The listener reads the object-level callback rather than a parameter, so whichever callback
     * was stored last receives the outcome.
     */
    private fun registerCallback(callbackManager : CallbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager, loginListener)
    }

    private val loginListener = object : FacebookCallback<com.facebook.login.LoginResult> {

        // Only a present token leads on to fetchProfile. A missing token ends the flow with 30003,
        // and the callback is cleared here instead of after a profile fetch.
        override fun onSuccess(loginResult: com.facebook.login.LoginResult) {
            if (loginResult != null) {
                val accessToken = loginResult.accessToken
                if (accessToken != null) {
                    fetchProfile(accessToken)
                } else {
                    callback?.onError(30003, "accessToken is null")
                    callback = null
                }
            } else {
                callback?.onError(30001, "login result is null")
                callback = null
            }
        }

        override fun onCancel() {
            callback?.onCancel()
            callback = null
        }

        // Every login error maps to 30000 with the exception message, or an empty message when
        // there is none.
        override fun onError(exception: FacebookException) {
            callback?.onError(30000, exception?.message?: "")
            callback = null
        }
    }

    /**
     * Builds an async Graph request for the token's user. On the paths where the request runs, its
     * completion handler clears callback. The fallthrough at the end handles a request that could
     * not be built or started.
     */
    private fun fetchProfile(token: AccessToken) {
        val request =
                GraphRequest.newMeRequest(token, object : GraphRequest.GraphJSONObjectCallback {
            override fun onCompleted(json: JSONObject?, response: GraphResponse?) {
                try {
                    if (json != null) {
                        SLog.warn("FacebookLogin", "getProfile: $json")
                        val emailText = json.optString("email")
                        val name = json.optString("name")
                        val userId = json.optString("id")
                        // The avatar is a 200 by 200 profile picture URI built from the returned
                        // id, not read from the JSON.
                        val pictureUrl = ImageRequest.getProfilePictureUri(userId, 200, 200)
                        // The access token's string becomes authToken; name and email come from
                        // the requested fields.
                        val loginResult = LoginResult(pictureUrl, name, userId, token.token, emailText)
                        callback?.onSuccess(loginResult)
                        SLog.warn("FacebookLogin", "FBLogin success: id:${userId} user:${name} email:${emailText} avatar:${pictureUrl}")
                    } else {
                        callback?.onError(30004, "GraphRequest returns null")
                        SLog.assertLog("FacebookLogin","GraphRequest returns null")
                    }
                } catch (ex: Exception) {
                    callback?.onError(30000, ex.message ?: "get graph failed")
                    SLog.assertLog("FacebookLogin","getInfo error: ${ex.message}")
                } finally {
                    // Cleared after success, after null JSON (30004) and after exceptions (30000)
                    // alike, so the callback fires at most once per request.
                    callback = null
                }
            }
        })

        if (request != null) {
            val parameters = Bundle()
            // Limits the response to these fields; the code reads email, name and id from them.
            parameters.putString("fields", "id,name,first_name,middle_name,last_name,email")
            request.parameters = parameters
            if (request?.executeAsync() != null) {
                return
            }
        }

        // Reached when the request is null or executeAsync returns null; both cases report 30000.
        callback?.onError(30000, "GraphRequest is null")
        callback = null
        SLog.assertLog("FacebookLogin","GraphRequest is null")
    }

    fun login(activity: Activity, callback: LoginCallback?) {
        this.callback = callback
        try {
            // Ends any existing Facebook session before asking for a new one.
            logOut()
            val loginManager = LoginManager.getInstance()
            loginManager.logInWithReadPermissions(activity, permissions)
            // Registers on every login, before the result comes back through onActivityResult.
            registerCallback(callbackManager)
        } catch (ex: Exception) {
            SLog.assertLog("FacebookLogin","facebook login exception: $ex")
            // Authorization failures get an extra logout before the error is reported. Every
            // exception reports 30000, and a null message is sent as the text "null".
            if (ex is FacebookAuthorizationException) {
                LoginManager.getInstance().logOut()
            }
            this.callback?.onError(30000, ex.message.toString())
            this.callback = null
        }
    }


}
