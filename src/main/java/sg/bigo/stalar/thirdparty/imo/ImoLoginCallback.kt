package sg.bigo.stalar.thirdparty.imo

interface ImoLoginCallback {
    fun onNotInstalled()
    fun onError(errorMessage: String)
    /**
     * token is the res_token extra. The nonce is the raw bytes whose hash was sent as
     * key_challenge.
     */
    fun onSuccess(token: String, nonce: ByteArray)
    fun onUnauthorized()
    fun onRejected()
}
