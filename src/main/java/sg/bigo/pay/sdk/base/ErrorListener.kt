package sg.bigo.pay.sdk.base

/**
 * Receives error codes with message and tips, or plain messages.
 */
interface ErrorListener {
    fun onError(errorCode:Int, errorMsg:String, tips:String)
    fun onMessage(message:String)
}
