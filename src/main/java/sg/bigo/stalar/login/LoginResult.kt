/*
 * Sealed result of a login: Success carries the session data and the parsed UserInfo, and Error
 * carries a code and a message.
 */
package sg.bigo.stalar.login

import sg.bigo.stalar.bridge2.UserInfo

sealed class LoginResult {
    class Success(val uid: String,
                  val cookie: String,
                  val imoUserId: String? = null,
                  val openId: String? = null,
                  val isNew: Boolean? = false,
                  val userInfo: UserInfo) : LoginResult()

    class Error(val errorCode: Int, val errorMsg: String) : LoginResult()


    /**
     * Error prints only its code, not errorMsg. Success prints every field except isNew.
     */
    override fun toString(): String {
        return when (this) {
            is Success -> "Success[uid=$uid cookie=$cookie openId=$openId imoUserId=$imoUserId userInfo=$userInfo]"
            is Error -> "Error[errorCode=$errorCode]"
        }
    }
}
