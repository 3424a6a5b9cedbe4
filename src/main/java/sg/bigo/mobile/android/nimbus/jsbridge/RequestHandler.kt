/*
 * Takes a raw page message and the callback used to reply, annotated for the UI thread.
 */
package sg.bigo.mobile.android.nimbus.jsbridge

import androidx.annotation.UiThread

interface RequestHandler {

    @UiThread
    fun handle(message: String, callback: ResponseCallback)

}
