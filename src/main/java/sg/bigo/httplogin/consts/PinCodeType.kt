package sg.bigo.httplogin.consts

/**
 * Values 1 to 4 match BusinessType Register through ChangePasswd.
 */
enum class PinCodeType(val value: Int) {
    // 注册
    Register(1),
    
    // 登录
    Login(2),
    
    // 忘记密码
    Forget_PASS_WORD(3),
    
    // 修改密码
    Modify_PASS_WORD(4);
}
