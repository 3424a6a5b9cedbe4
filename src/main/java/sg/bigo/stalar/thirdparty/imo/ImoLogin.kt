/*
 * Starts imo single sign-on by picking an installed imo build, storing the caller's callback, and
 * launching imo's SSO activity through a headless LoginFragment so that the result returns to that
 * fragment. The callback and the nonce from ChallengeUtil stay in shared static state until
 * LoginFragment reads and clears them. A second launch before a result replaces the stored
 * callback.
 */
package sg.bigo.stalar.thirdparty.imo

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

object ImoLogin {
    private var pendingCallback: ImoLoginCallback? = null

    fun getCallback(): ImoLoginCallback? = pendingCallback
    fun setCallback(callback: ImoLoginCallback?) {
        pendingCallback = callback
    }

    fun launch(activity: FragmentActivity, callback: ImoLoginCallback?) {
        val packageName = ImoPackageResolver.findBestPackage(activity)
        if (packageName == null) {
            callback?.onNotInstalled()
            return
        }
        // Stored before the remaining checks; each failure path below sets it back to null.
        setCallback(callback)
        val nonce = ChallengeUtil.getNonce()
        val intent = Intent().apply {
            component = ComponentName(packageName, "com.imo.android.imoim.sso.SsoSplashActivity")
            putExtra("key_client_id", ChallengeUtil.getEnvKey())
            putExtra("key_challenge", ChallengeUtil.hashChallenge(nonce))
            putExtra("key_scope", "SHOPPING")
            putExtra("key_caller_package_name", activity.packageName)
        }
        val canDoLogin = activity.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null
        if (!canDoLogin) {
            setCallback(null)
            callback?.onError("can not find com.imo.android.imoim.sso.SsoSplashActivity")
            return
        }
        try {
            val fragmentManager: FragmentManager = activity.supportFragmentManager
            val tag = "IMO_LOGIN"
            val loginFragment: LoginFragment = fragmentManager.findFragmentByTag(tag) as? LoginFragment
                ?: LoginFragment().apply {
                    fragmentManager.beginTransaction().add(this, tag).commit()
                    // Runs the add at once so the fragment is attached before
                    // startActivityForResult, which requires an attached fragment.
                    fragmentManager.executePendingTransactions()
                }
            loginFragment.startActivityForResult(intent, 1000)
        } catch (e: Throwable) {
            setCallback(null)
            callback?.onError("exception=$e")
        }
    }
}
