/*
 * Gson target for an account's email, picture and name. The private setters keep these fields
 * read-only to Kotlin code, while Gson sets the fields directly.
 */
package sg.bigo.stalar.login

import com.google.gson.annotations.SerializedName

class AccountProfile {
    @SerializedName("email")
    var email: String? = null
        private set

    @SerializedName("picture")
    var picture: String? = null
        private set

    @SerializedName("name")
    var name: String? = null
        private set

    override fun toString(): String {
        return "[name=$name, picture=$picture, email=$email]"
    }

}
