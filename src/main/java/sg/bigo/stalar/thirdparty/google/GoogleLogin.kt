/*
 * Runs Google sign-in through an activity result and passes the account to a LoginCallback as a
 * LoginResult. signIn first checks Google Play services. When they are available, it signs out,
 * stores the callback and launches the sign-in intent with request code 1001. Otherwise it shows
 * the services error dialog and reports the availability result code as an error. The host
 * activity must forward results to onActivityResult, which handles only 1001, delivers success,
 * cancel or error, and then drops the callback.
 */
package sg.bigo.stalar.thirdparty.google

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes.SIGN_IN_CANCELLED
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import sg.bigo.common.AppContext
import sg.bigo.stalar.R
import sg.bigo.stalar.login2.LoginCallback
import sg.bigo.stalar.login2.LoginResult
import sg.bigo.stalar.util.SLog

object GoogleLogin {

    private var callback: LoginCallback? = null
    /**
     * Built once on first use. It requests email and a server auth code for the client id in
     * resources, and sign-in and sign-out both use these same options.
     */
    private val signInOptions: GoogleSignInOptions by lazy {
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(AppContext.getContext().getString(R.string.google_auth_client_id))
                .requestEmail()
                .build()
    }

    fun onActivityResult(requestCode: Int, resultCode : Int, data : Intent?) {
        // Other request codes are ignored and leave the stored callback in place.
        when (requestCode) {
            1001 -> {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    val account = task.getResult(ApiException::class.java)
                    // A null account delivers nothing, yet finally still clears the callback, so
                    // the caller hears no outcome.
                    if (account != null) {
                        // authToken is filled with the server auth code that the options
                        // requested.
                        callback?.onSuccess(LoginResult(
                                account.photoUrl,
                                account.displayName,
                                account.id,
                                account.serverAuthCode,
                                account.email
                        ))
                        SLog.warn("GoogleLogin", "Google sign in success: name:${account.displayName}\t token:${account.id}")
                    }
                } catch (e: ApiException) {
                    SLog.assertLog("GoogleLogin", "Google sign in failed", e)
                    // Cancellation is recognised by its status code; every other ApiException
                    // passes its status code through as the error code.
                    if (e.statusCode == SIGN_IN_CANCELLED) {
                        callback?.onCancel()
                    } else {
                        callback?.onError(e.statusCode, e.message?: "")
                    }
                } finally {
                    callback = null
                }
            }
        }
    }

    fun signIn(activity: Activity, callback: LoginCallback?) {
        val gms = GoogleApiAvailability.getInstance()
        val resultCode = gms.isGooglePlayServicesAvailable(activity.applicationContext)
        // When this check fails, the callback is never stored, so onActivityResult cannot reach it
        // later.
        if (resultCode == ConnectionResult.SUCCESS) {
            signOut()
            // Set after signOut; a callback still pending from an earlier sign-in is replaced
            // without being told.
            GoogleLogin.callback = callback
            val signInClient = GoogleSignIn.getClient(activity, signInOptions)
            activity.startActivityForResult(signInClient.signInIntent, 1001)
        } else { // show the Google Play services error dialog
            // The dialog uses request code 1, which onActivityResult does not handle;
            // getErrorDialog can return null, so show is guarded.
            val errorDialog = gms.getErrorDialog(activity, resultCode, 1)
            errorDialog?.show()
            (callback?.onError(resultCode, "errorCode=$resultCode"))
        }
    }

    fun signOut() {
        // Needs a current top activity; when there is none, no sign-out happens.
        AppContext.getTopActivity()?.let {
            val client = GoogleSignIn.getClient(it, signInOptions)
            client?.signOut()
        }
    }
}
