package sg.bigo.stalar.component.account

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import sg.bigo.stalar.component.sp.DevPrefs

class Cookie private constructor(private var cookie: String) :
    Parcelable, Serializable {
    var createTs: Long = System.currentTimeMillis()
        private set

    var expiredIn: Long = Long.MAX_VALUE
        private set

    constructor(source: Parcel) : this(source.readString()!!) {
        createTs = source.readLong()
        expiredIn = source.readLong()
    }

    fun getCookie(): String = debugCookie ?: cookie

    private val isExpired: Boolean
        get() = !(createTs > 0 && expiredIn > 0 && System.currentTimeMillis() - createTs < expiredIn)

    private val debugCookie
        get() = DevPrefs.instance.debugCookiesPref.get()?.takeIf {
            !it.isNullOrEmpty()
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Cookie
        if (getCookie() != other.getCookie()) return false
        return true
    }

    override fun hashCode(): Int {
        return getCookie().hashCode()
    }

    /**
     * 1. not blank
     * 2. not TokenNotLogin
     * 3. not expired
     */
    val isValid: Boolean
        get() = getCookie().isNotBlank()
                && this != TokenNotLogin
                && !isExpired

    override fun toString(): String {
        return "Cookie(cookie='${getCookie()}', createTs=$createTs, expiredIn=$expiredIn)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(getCookie())
        dest.writeLong(createTs)
        dest.writeLong(expiredIn)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private const val serialVersionUID = -90000039L

        const val DefTokenExpiredInterval = Long.MAX_VALUE

        @JvmField
        val TokenNotLogin = Cookie("shopping-login")

        @JvmField
        val CREATOR = object : Parcelable.Creator<Cookie> {
            override fun createFromParcel(source: Parcel): Cookie {
                return Cookie(source)
            }

            override fun newArray(size: Int): Array<Cookie?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun from(cookie: String?): Cookie = cookie?.let { Cookie(it) } ?: TokenNotLogin
    }
}
