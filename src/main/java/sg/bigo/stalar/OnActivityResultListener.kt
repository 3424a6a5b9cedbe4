/*
 * Callback that receives an activity's request code, result code and optional result Intent.
 */
package sg.bigo.stalar

import android.content.Intent

interface OnActivityResultListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}
