package sg.bigo.pay.sdk.base

/**
 * The payment channel PaySdk.createPayment builds an entry for.
 */
enum class PayType { OPPO, GOOGLE, WEB }
