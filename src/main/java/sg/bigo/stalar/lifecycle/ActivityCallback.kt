/*
 * Declares listener hooks for app-wide foreground transitions; each defaults to doing nothing.
 */
package sg.bigo.stalar.lifecycle

import android.app.Activity

interface ActivityCallback {

    fun onStartForeground(activity: Activity) {}

    fun onForeground(activity: Activity) {}

    fun onBackground(activity: Activity) {}

}
