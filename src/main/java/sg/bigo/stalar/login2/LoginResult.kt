/*
 * Holds a signed-in user's avatar, name, id, auth token and email, all nullable.
 */
package sg.bigo.stalar.login2

import android.net.Uri

data class LoginResult(
        val avatar: Uri?,
        val name: String?,
        val id: String?,
        val authToken: String?,
        val email: String?
)
