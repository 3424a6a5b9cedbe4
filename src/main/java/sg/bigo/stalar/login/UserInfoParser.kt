/*
 * Builds a UserInfo from a JSON object. Each field is read through helpers that return a default
 * when the key is missing or JSON null, so absent text fields become empty strings and absent
 * numbers become 0. Nested tags are parsed into a Tags value the same way.
 */
package sg.bigo.stalar.login

import org.json.JSONObject
import sg.bigo.stalar.bridge2.Tags
import sg.bigo.stalar.bridge2.UserInfo

object UserInfoParser {
/**
 * For example, {"tags":{"IS_ADULT":1}} gives Tags(1, 0). If tags exists but is not an object,
 * optJSONObject returns null, and the empty object used instead makes both values 0.
 */
private fun parseTags(jo: JSONObject): Tags {
    return if (!jo.isNull("tags")) {
        val tagsJson = jo.optJSONObject("tags") ?: JSONObject()
        Tags(
                getInt(tagsJson, "IS_ADULT", 0).toLong(),
                getInt(tagsJson, "NEW_USER", 0).toLong()
        )
    } else {
        Tags(0, 0)
    }
}

/**
 * The arguments are positional, so their order has to match UserInfo's constructor. gender,
 * userFrom and userState are read as Int and widened to Long.
 */
fun parseUserInfo(userInfoJson: JSONObject): UserInfo {
    return UserInfo(
            getString(userInfoJson, "uid", ""),
            getString(userInfoJson, "customerId", ""),
            getString(userInfoJson, "countryCode", ""),
            getString(userInfoJson, "countryNo", ""),
            getString(userInfoJson, "countryName", ""),
            getString(userInfoJson, "countryPhoneCode", ""),
            getString(userInfoJson, "imoUid", ""),
            getString(userInfoJson, "nickName", ""),
            getInt(userInfoJson, "gender", 0).toLong(),
            getString(userInfoJson, "avatarUrl", ""),
            getString(userInfoJson, "phoneCode", ""),
            getString(userInfoJson, "phoneNumber", ""),
            getString(userInfoJson, "email", ""),
            getString(userInfoJson, "birthday", ""),
            getInt(userInfoJson, "userFrom", 0).toLong(),
            getInt(userInfoJson, "userState", 0).toLong(),
            getString(userInfoJson, "userLang", ""),
            getString(userInfoJson, "userCurrency", ""),
            getString(userInfoJson, "bindingPhoneCode", ""),
            getString(userInfoJson, "bindingPhoneNumber", ""),
            parseTags(userInfoJson),
            getString(userInfoJson, "countryCodeByIp", ""),
            getString(userInfoJson, "countryNoByIp", ""),
            getString(userInfoJson, "countryPhoneCodeByIp", ""),
            getString(userInfoJson, "countryNameByIp", ""))
}

/**
 * isNull is true both for a missing key and for JSON null, so both give defaultValue. Other values
 * go through optString, which turns a number such as 86 into "86".
 */
private fun getString(jo: JSONObject, key: String, defaultValue: String): String {
    return if (jo.isNull(key)) {
        defaultValue
    } else {
        jo.optString(key, defaultValue)
    }
}

/**
 * Uses the same null handling as getString. optBoolean also accepts the strings true and false in
 * any case.
 */
fun getBoolean(jo: JSONObject, key: String, defaultValue: Boolean = false): Boolean {
    return if (jo.isNull(key)) {
        defaultValue
    } else {
        jo.optBoolean(key, defaultValue)
    }
}

/**
 * optInt also accepts a numeric string such as "2". A value it cannot read as a number gives
 * defaultValue.
 */
private fun getInt(jo: JSONObject, key: String, defaultValue: Int): Int {
    return if (jo.isNull(key)) {
        defaultValue
    } else {
        jo.optInt(key, defaultValue)
    }
}
}
