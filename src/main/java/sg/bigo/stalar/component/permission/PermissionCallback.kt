/*
 * Receives the outcome of a permission request as either onGranted or onDenied.
 */
package sg.bigo.stalar.component.permission

interface PermissionCallback {
    fun onGranted()
    fun onDenied()
}
