/*
 * Applies a Flutter SystemChromeStyle to an activity's window by turning icon brightness into
 * system UI visibility flags and copying bar colors. applyStyle reads the decor view's flags once,
 * edits them bar by bar, and writes them back in one assignment, so bits it does not touch are
 * kept. getDefaultStyle returns one shared style instance.
 */
package sg.bigo.stalar.util.style

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import io.flutter.embedding.engine.systemchannels.PlatformChannel

object SystemBarStyler {
  private val defaultStyle = PlatformChannel.SystemChromeStyle(
    Color.TRANSPARENT,
    PlatformChannel.Brightness.DARK,
    Color.BLACK, PlatformChannel.Brightness.LIGHT, null
  )

  fun getDefaultStyle(): PlatformChannel.SystemChromeStyle = defaultStyle

  fun applyStyle(activity: Activity, systemChromeStyle: PlatformChannel.SystemChromeStyle) {
    val window = activity.window
    val view = window.decorView
    var vis = view.systemUiVisibility
    // The navigation bar flag and color are applied only on API 26 and above; the status bar block
    // below needs API 23.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      when (systemChromeStyle.systemNavigationBarIconBrightness) {
        // DARK icons set the light-bar flag, which makes Android draw dark icons; a null
        // brightness leaves the bit as it was.
        PlatformChannel.Brightness.DARK -> vis = vis or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        PlatformChannel.Brightness.LIGHT -> vis = vis and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        else -> {}
      }
      if (systemChromeStyle.systemNavigationBarColor != null) {
        window.navigationBarColor = systemChromeStyle.systemNavigationBarColor!!
      }
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      when (systemChromeStyle.statusBarIconBrightness) {
        PlatformChannel.Brightness.DARK -> vis = vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        PlatformChannel.Brightness.LIGHT -> vis = vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        else -> {}
      }
      if (systemChromeStyle.statusBarColor != null) {
        window.statusBarColor = systemChromeStyle.statusBarColor!!
      }
    }
    view.systemUiVisibility = vis
  }
}
