/*
 * Container contract for reading, setting and removing a page's single content view.
 */
package sg.bigo.mobile.android.nimbus.core

import android.view.View

internal interface ContentHost {
    fun remove(): View?

    fun getContentView(): View?

    fun setContentView(view: View)
}
