/*
 * Returns the system navigation bar height in pixels, or 0 when the screen measurements show no
 * bar. The height comes from framework resources. The decision compares real, display and content
 * heights, and the context must be an Activity.
 */
package sg.bigo.stalar.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import kotlin.math.abs
import sg.bigo.common.DeviceUtil

object NavigationBarUtil {

    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int {
        val resources: Resources = context.resources
        // getIdentifier returns 0 when the id is missing; only the id's existence is tested, and
        // navigationHeight stays 0 without it.
        val needShowNawBar = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        var navigationHeight = 0
        if (needShowNawBar != 0) {
            navigationHeight = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"))
        }
        val realPhoneHeight: Int = DeviceUtil.getRealHeight(context)
        val displayHeight: Int = DeviceUtil.getDisplayHeight(context)
        // The cast throws ClassCastException for a non-Activity context.
        val contentHeight: Int = DeviceUtil.getContentHeight(context as Activity)
        // The tolerance is the bar height capped at 20 px. Example: real 1000, display 900,
        // content 95 gives |5| < 20, so 0 is returned; content 60 gives 40, so navigationHeight is
        // returned.
        val naviBarHeightMax = (navigationHeight).coerceAtMost(20)
        // 如果真实高度与显示高度相等, 说明系统不需要"导航条".
        // 如果 差值小于导航条高度(最多20像素), 说明不需要导航条.
        return if (realPhoneHeight == displayHeight ||
                abs(realPhoneHeight - displayHeight - contentHeight) < naviBarHeightMax) {
            0
        } else {
            navigationHeight
        }
    }
}
