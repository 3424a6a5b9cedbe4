package sg.bigo.httplogin.consts

/**
 * Values are wire codes with gaps (no 2, 4 to 10 or 18), so existing numbers must stay unchanged.
 */
enum class AccountType(val value: Int) {
    // 手机号
    Phone(1),

    // 邮箱
    Email(3),

    // IMO
    IMO(11),

    // WEIBO
    Sina(12),

    // qq
    QQ(13),
    Twitter(14),

    // facebook
    Facebook(15),

    // vk
    VK(16),

    // Google
    Google(17),

    // Instagram
    Instagram(19),

    // OK
    OK(20),

    // WeChat
    WeChat(21),

    // TrueCaller
    TrueCaller(22),

    // ToB
    ToB(23),

    // ToB channel
    ToBChannel(24),

    // Huawei
    Huawei(25);

}
