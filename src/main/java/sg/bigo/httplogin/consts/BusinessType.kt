/*
 * Business kinds, each with an int code; the Parcelable support writes and reads only that int
 * code.
 */
package sg.bigo.httplogin.consts

import android.os.Parcel
import android.os.Parcelable

enum class BusinessType(val value: Int) : Parcelable {
    /**
     * 注册业务
     */
    Register(1),

    /**
     * 登录业务
     */
    Login(2),

    /**
     * 忘记密码业务
     */
    ForgetPasswd(3),

    /**
     * 修改密码业务
     */
    ChangePasswd(4),

    /**
     * 绑定手机号业务
     */
    BindPhone(5),

    /**
     * 换绑手机业务
     */
    ChangePhone(6),

    /**
     * 验证手机号业务
     */
    VerifyPhone(7),

    /**
     * 账号变更登录设备业务
     */
    ChangeDevice(8),

    /**
     * 删除帐号
     */
    DeleteUser(9);

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the code is written, not the name or ordinal, so CREATOR must look the constant up by
     * code.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(value)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BusinessType> {
            override fun createFromParcel(source: Parcel): BusinessType {
                val value = source.readInt()
                // first throws NoSuchElementException if the parcel holds a code with no matching
                // constant, for example 10.
                return values().first { it.value == value }
            }

            override fun newArray(size: Int): Array<BusinessType?> {
                return arrayOfNulls(size)
            }

        }
    }
}
