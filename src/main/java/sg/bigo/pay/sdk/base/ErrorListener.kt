package sg.bigo.pay.sdk.base

/**
 * Receives error codes with message and tips, or the cashier's final pay status.
 */
interface ErrorListener {
    fun onError(errorCode:Int, errorMsg:String, tips:String)
    fun onPayStatus(status:String)
}
