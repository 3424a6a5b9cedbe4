package sg.bigo.stalar.login

/**
 * Listener that receives the salt on success, or a code and message.
 */
interface LoginEventListener {
    /**
     * 成功
     */
    fun onSuccess(salt: String)

    /**
     * 失败
     */
    fun onError(code: Int, message: String)
}
