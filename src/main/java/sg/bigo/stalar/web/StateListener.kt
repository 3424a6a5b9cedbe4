package sg.bigo.stalar.web

/**
 * What the page's JS methods change in WebViewActivity's title bar: the share button and the
 * navigation bar.
 */
interface StateListener {
    fun onShareButtonHiddenChanged(hide: Boolean)

    fun onNavigationBarShownChanged(show: Boolean)
}
