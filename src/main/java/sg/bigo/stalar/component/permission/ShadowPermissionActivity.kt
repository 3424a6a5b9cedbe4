/*
 * Shows the system permission dialog from a bare activity and relays the answer to a
 * PermissionCallback. launch stores the callback in the companion, so one static slot serves every
 * instance, and passes the permission name in an intent extra. onCreate reads that extra and calls
 * requestPermissions, and the answer comes back through onRequestPermissionsResult into
 * handleResults. The onCreate failure paths and handleResults each call the callback, clear the
 * slot and finish.
 */
package sg.bigo.stalar.component.permission

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

@RequiresApi(Build.VERSION_CODES.M)
class ShadowPermissionActivity: AppCompatActivity() {

    companion object Launcher {

        /**
         * Kept statically because the Intent cannot carry the callback object; a second launch
         * before the first finishes replaces it.
         */
        private var callback : PermissionCallback? = null

        fun setCallback(callback: PermissionCallback?) {
            this.callback = callback
        }

        @RequiresApi(Build.VERSION_CODES.M)
        fun launch(ctx: Context, permission: String, callback: PermissionCallback) {
            // Set before startActivity so the callback is in place when onCreate or the result
            // runs.
            setCallback(callback)
            ctx.startActivity(
                Intent(ctx, ShadowPermissionActivity::class.java).apply {
                    putExtra("BUNDLE_PERMISSIONS", permission)
                }
            )
        }
    }

    private var permission: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("BUNDLE_PERMISSIONS")) {
            permission = intent.getStringExtra("BUNDLE_PERMISSIONS")
            // An extra that is present but null or empty counts as a denial.
            if (TextUtils.isEmpty(permission)) {
                callback?.onDenied()
                callback = null
                finish()
                return
            }
            requestPermissions(arrayOf(permission), 10001)
        } else {
            callback?.onDenied()
            callback = null
            finish()
            return
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        when (requestCode) {
            10001 -> {
                handleResults(permissions, grantResults)
            }
        }
    }

    private fun handleResults (permissions: Array<out String?>, grantResults: IntArray) {
        var granted = false
        // Granted only if the requested name appears with PERMISSION_GRANTED; the empty arrays the
        // platform sends when a request is cancelled lead to onDenied.
        for (index in grantResults.indices) {
            val result = grantResults[index]
            val name = permissions[index]
            if (name == permission && result == PackageManager.PERMISSION_GRANTED) {
                granted = true
            }
        }
        if (granted) {
            callback?.onGranted()
        } else {
            callback?.onDenied()
        }
        callback = null
        finish()
    }

}
