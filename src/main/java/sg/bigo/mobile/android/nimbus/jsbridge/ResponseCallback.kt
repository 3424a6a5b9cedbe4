package sg.bigo.mobile.android.nimbus.jsbridge

/**
 * Receives the finished response text plus extras such as "receiver". Extras may be null.
 */
interface ResponseCallback {

    /**
     * 发送回调  js 字符串到网页
     * @param script 目标脚本
     * @param extraInfo 额外数据
     */
    fun sendScript(script: String, extraInfo: Map<String, String>?)

    companion object

}
