/*
 * Single callback through which a login flow delivers its LoginResult.
 */
package sg.bigo.stalar.login

interface LoginResultCallback {
    fun onResult(result: LoginResult)
}
