package sg.bigo.stalar.login

/**
 * Listener that receives a token on success, or a code and message.
 */
interface LoginEventListener {
    /**
     * 成功
     */
    fun onSuccess(token: String)

    /**
     * 失败
     */
    fun onError(code: Int, message: String)
}
