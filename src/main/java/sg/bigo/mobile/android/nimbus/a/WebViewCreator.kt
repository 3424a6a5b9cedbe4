/*
 * Factory contract that WebViewPool calls to build each new WebView.
 */
package sg.bigo.mobile.android.nimbus.a

import android.webkit.WebView

/**
 * Desc: 预加载接口
 *
 */
interface WebViewCreator {
    fun create(): WebView
}
