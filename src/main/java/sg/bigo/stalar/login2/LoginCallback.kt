/*
 * Receives a login's outcome: a result, an error code with message, or cancellation.
 */
package sg.bigo.stalar.login2

interface LoginCallback {
    fun onSuccess(result: LoginResult)
    fun onError(code: Int, message: String)
    fun onCancel()
}
