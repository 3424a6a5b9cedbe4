/*
 * Login intent codes sent as ints; DEFAULT sits apart at 1000.
 */
package sg.bigo.httplogin.consts

enum class LoginPattern(val value: Int) {
    // 强制绑定
    THIRD_FORCE_BIND_PHONE(0),

    // 不强制绑定
    THIRD_NO_FORCE_BIND_PHONE(1),

    // 绑定手机&设置密码
    THIRD_FORCE_BIND_PHONE_SET_PASS(2),

    // 默认
    DEFAULT(1000), ;
}
