/*
 * Builds one runtime-permission request by chaining setPermission and setCallback, then lets
 * request() settle it. Below API 23 it grants at once; otherwise it grants when PermissionUtil
 * already reports the permission as held, or hands the permission and callback to
 * ShadowPermissionActivity to ask the user.
 */
package sg.bigo.stalar.component.permission

import android.content.Context
import android.os.Build
import sg.bigo.stalar.util.permission.PermissionUtil

class PermissionRequest private constructor(
    private val context: Context
    ) {

    companion object PermissionRequestFactory {
        fun create(context: Context) : PermissionRequest {
            return PermissionRequest(context)
        }
    }

    private var permission : String? = null
    private var callback : PermissionCallback? = null

    fun setPermission(permission: String?) : PermissionRequest {
        this.permission = permission
        return this
    }

    fun setCallback(callback: PermissionCallback?) : PermissionRequest {
        this.callback = callback
        return this
    }

    fun request() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback?.onGranted()
            return
        }
        // With no permission or no callback set, request() returns without calling anything.
        if (permission == null)
            return
        if (callback == null)
            return
        if (PermissionUtil.hasPermission(permission!!)) {
            callback?.onGranted()
        } else {
            ShadowPermissionActivity.launch(context, permission!!, callback!!)
        }
    }

}
