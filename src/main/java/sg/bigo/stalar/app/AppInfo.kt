/*
 * Holds the Application that AppUnitManager hands to every init unit; toString shows only that
 * field.
 */
package sg.bigo.stalar.app

import android.app.Application

class AppInfo(val application: Application) {
    override fun toString(): String {
        return "AppInfo{" +
                "application=" + application +
                '}'
    }
}
