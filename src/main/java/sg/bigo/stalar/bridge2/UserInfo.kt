/*
 * Describes a user profile as nullable fields that Gson reads from JSON by the names in
 * @SerializedName: identity, registration and IP-derived country data, contact details, language
 * and currency. toMap turns the profile into a string-keyed map using those same names, and nests
 * the tags object as its own map through Tags.toMap. Every field may be null, so callers cannot
 * rely on any key carrying a value.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

/**
 * Registration data and IP-derived data sit side by side: the four country fields with the ByIp
 * suffix mirror countryCode, countryNo, countryName and countryPhoneCode. phoneCode and
 * phoneNumber are the registration phone, while bindingPhoneCode and bindingPhoneNumber hold the
 * bound one.
 */
data class UserInfo(

    /**
     * 用户ID
     *
     * 类型：String
     */
    @SerializedName("uid")
    val uid: String?,

    /**
     * 账户ID
     *
     * 类型：String
     */
    @SerializedName("customerId")
    val customerId: String?,
    /**
     * 注册国家码
     *
     * 类型：String
     */
    @SerializedName("countryCode")
    val countryCode: String?,

    /**
     * 国家代码
     *
     * 类型：String
     */
    @SerializedName("countryNo")
    val countryNo: String?,

    /**
     * 国家名称
     *
     * 类型：String
     */
    @SerializedName("countryName")
    val countryName: String?,

    /**
     * 国家区号
     *
     * 类型：String
     */
    @SerializedName("countryPhoneCode")
    val countryPhoneCode: String?,

    /**
     * 平台系统国际唯一uid
     *
     * 类型：String
     */
    @SerializedName("imoUid")
    val imoUid: String?,

    /**
     * 昵称
     *
     * 类型：String
     */
    @SerializedName("nickName")
    val nickName: String?,

    /**
     * 性别
     *
     * 类型：Long
     */
    @SerializedName("gender")
    val gender: Long?,

    /**
     * 头像
     *
     * 类型：String
     */
    @SerializedName("avatarUrl")
    val avatarUrl: String?,

    /**
     * 注册手机 国际码
     *
     * 类型：String
     */
    @SerializedName("phoneCode")
    val phoneCode: String?,

    /**
     * 注册手机号
     *
     * 类型：String
     */
    @SerializedName("phoneNumber")
    val phoneNumber: String?,

    /**
     * 邮箱
     *
     * 类型：String
     */
    @SerializedName("email")
    val email: String?,

    /**
     * 生日
     *
     * 类型：String
     */
    @SerializedName("birthday")
    val birthday: String?,

    /**
     * 用户来源
     *
     * 类型：Long
     */
    @SerializedName("userFrom")
    val userFrom: Long?,

    /**
     * 用户状态
     *
     * 类型：Long
     */
    @SerializedName("userState")
    val userState: Long?,

    /**
     * 语言code
     *
     * 类型：String
     */
    @SerializedName("userLang")
    val userLang: String?,

    /**
     * 货币code
     *
     * 类型：String
     */
    @SerializedName("userCurrency")
    val userCurrency: String?,

    /**
     * 绑定的手机号 国际码
     *
     * 类型：String
     */
    @SerializedName("bindingPhoneCode")
    val bindingPhoneCode: String?,

    /**
     * 绑定的手机号
     *
     * 类型：String
     */
    @SerializedName("bindingPhoneNumber")
    val bindingPhoneNumber: String?,

    /**
     * tags
     *
     * 类型：Tags
     */
    @SerializedName("tags")
    val tags: Tags?,

    /**
     * 根据IP获取的国家代码
     *
     * 类型：String
     */
    @SerializedName("countryCodeByIp")
    val countryCodeByIp: String?,

    /**
     * 根据IP获取的国家简码
     *
     * 类型：String
     */
    @SerializedName("countryNoByIp")
    val countryNoByIp: String?,

    /**
     * 根据IP获取的国家电话区号
     *
     * 类型：String
     */
    @SerializedName("countryPhoneCodeByIp")
    val countryPhoneCodeByIp: String?,

    /**
     * 用户ip所在的国家
     *
     * 类型：String
     */
    @SerializedName("countryNameByIp")
    val countryNameByIp: String?,
) {
    // Scalar fields are copied as they are, while tags is converted with Tags.toMap so the result
    // holds only maps and plain values; a null tags gives a null entry instead of a call to toMap.
    fun toMap(): HashMap<String, Any?> {
        // Keys are written out by hand and must stay in step with the @SerializedName names above;
        // a field added to the constructor but not listed here is silently left out of the map.
        return hashMapOf(
                "uid" to uid,
                "customerId" to customerId,
                "countryCode" to countryCode,
                "countryNo" to countryNo,
                "countryName" to countryName,
                "countryPhoneCode" to countryPhoneCode,
                "imoUid" to imoUid,
                "nickName" to nickName,
                "gender" to gender,
                "avatarUrl" to avatarUrl,
                "phoneCode" to phoneCode,
                "phoneNumber" to phoneNumber,
                "email" to email,
                "birthday" to birthday,
                "userFrom" to userFrom,
                "userState" to userState,
                "userLang" to userLang,
                "userCurrency" to userCurrency,
                "bindingPhoneCode" to bindingPhoneCode,
                "bindingPhoneNumber" to bindingPhoneNumber,
                "tags" to tags?.toMap(),
                "countryCodeByIp" to countryCodeByIp,
                "countryNoByIp" to countryNoByIp,
                "countryPhoneCodeByIp" to countryPhoneCodeByIp,
                "countryNameByIp" to countryNameByIp,
        )
    }


    // The empty companion object gives a place to attach extension functions, such as factories,
    // on UserInfo.Companion.
    companion object
}
