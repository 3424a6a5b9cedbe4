/*
 * Reports completion, and an order number with whether its payment succeeded.
 */
package sg.bigo.pay.sdk.base

interface PayCallback {
    fun onDone()
    fun onResult(orderNo: String, isSuccess: Boolean)
}
