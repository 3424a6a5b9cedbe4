/*
 * Single-method callback that hands a true or false result back to its caller.
 */
package sg.bigo.mobile.android.nimbus.core

interface BooleanCallback {
    fun onResult(result: Boolean)
}
