/*
 * Guest login request with no fields of its own; only the URL differs.
 */
package sg.bigo.httplogin.proto

import sg.bigo.httplogin.HttpLoginConfig

class PCS_GuestLoginReq() : BaseLoginReq() {


    override fun httpUrl(): String =
        HttpLoginConfig.loginFrontUrl + "/guest-login"
}
