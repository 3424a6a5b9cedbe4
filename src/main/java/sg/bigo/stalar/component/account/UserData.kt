/*
 * Holds the signed-in account's uid, cookie, openId and imoUserId and keeps them in a "user_data"
 * file in the app's files directory. save serializes the object with ObjectSerializer, encrypts
 * the bytes with AesCipher and writes them. load reads the file, decrypts it, deserializes a
 * temporary copy and copies that copy's fields in through update. The same fields also travel
 * through a Parcel in one fixed order, and a new instance keeps empty defaults until load or
 * update fills it.
 */
package sg.bigo.stalar.component.account

import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.io.Serializable
import okio.Okio
import sg.bigo.common.AppContext
import sg.bigo.common.FileUtils
import sg.bigo.stalar.component.sp.DevPrefs
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.util.LogUtils
import sg.bigo.stalar.util.ObjectSerializer
import sg.bigo.stalar.util.SLog

class UserData() : Parcelable, Serializable {

    /**
     * Transient keeps the path out of the serialized bytes; under Java serialization a
     * deserialized copy gets null here because this class's constructor does not run, and load
     * only reads that copy's fields.
     */
    @Transient
    private val localFile = File(AppContext.getContext().filesDir, "user_data")

    // A non-empty debug uid from the developer prefs takes precedence over the stored one.
    var uid: String = ""
        get() = DevPrefs.debugUidPref.get()?.takeIf {
            it.isNotEmpty()
        } ?: field
        internal set

    var cookie: Cookie = Cookie.TokenNotLogin
        internal set

    var openId: String? = ""
        internal set

    var imoUserId: String? = ""
        internal set

    /**
     * Reads in the order writeToParcel writes, and a null string becomes "".
     */
    constructor(source: Parcel) : this() {
        uid = source.readString() ?: ""
        cookie = Cookie.CREATOR.createFromParcel(source)
        openId = source.readString() ?: ""
        imoUserId = source.readString() ?: ""
    }

    /**
     * True only for a numeric, non-zero uid and a non-blank cookie: "42" passes, while "", "0" and
     * "abc" fail.
     */
    fun checkValid() = uid.toLongOrNull().let { it != null && it != 0L } && cookie.getCookie().isNotBlank()

    fun clear() {
        LogUtils.log("clear call", "log-app-user")
        cookie = Cookie.TokenNotLogin
        uid = ""
        openId = ""
        imoUserId = ""
    }

    /**
     * Overwrites the file with the cleared state instead of deleting it, so a later load brings
     * back the empty defaults.
     */
    fun clearFileData() {
        clear()
        save()
    }

    /**
     * A missing file, a read error, a failed decrypt or a null from deserialization all leave the
     * current fields as they are.
     */
    fun load() {
        LogUtils.trace("load call", "log-app-user")
        if (!localFile.exists()) {
            return
        }
        val data = try {
            Okio.buffer(Okio.source(localFile)).use { it.readByteArray() }
        } catch (e: Throwable) {
            SLog.error("log-app-user", "load user error", e)
            null
        }
        data?.let { AesCipher.decrypt(it) }?.let {
            update(ObjectSerializer.deserialize<UserData>(it))
            LogUtils.trace("", "log-app-user")
        }
    }

    fun save(): Boolean {
        LogUtils.trace("save call", "log-app-user")
        // A null from serialize or encrypt skips the write. Where AES is unavailable, encrypt
        // returns the plain serialized bytes, and those are written as they are.
        val encrypted = ObjectSerializer.serialize(this)?.let { AesCipher.encrypt(AppContext.getContext(), it) }
        if (encrypted != null && FileUtils.prepareFile(localFile)) {
            try {
                Okio.buffer(Okio.sink(localFile)).use { sink ->
                    sink.write(encrypted)
                    sink.flush()
                    LogUtils.log("", "log-app-user")
                }
                return true
            } catch (e: Throwable) {
                // A failed write is reported through the return value.
            }
        }
        return false
    }

    fun update(data: UserData?) {
        if (data != null) {
            // Reads data.uid through its getter, so an active debug uid is copied into this
            // object's stored field.
            uid = data.uid
            cookie = data.cookie
            openId = data.openId ?: ""
            imoUserId = data.imoUserId ?: ""

            // Release builds log only the uid, because toString also prints the cookie.
            if (isReleaseBuild.not()) {
                LogUtils.log("update data $this", "log-app-user")
            } else {
                LogUtils.log("update data ${this.uid}", "log-app-user")
            }
        } else {
            LogUtils.log("update data null", "log-app-user")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UserData

        if (uid != other.uid) return false
        if (cookie != other.cookie) return false
        if (openId != other.openId) return false
        if (imoUserId != other.imoUserId) return false

        return true
    }

    /**
     * Hashes the same four fields that equals compares, with 0 for a null openId or imoUserId.
     */
    override fun hashCode(): Int {
        var result = uid.hashCode()
        result = 31 * result + cookie.hashCode()
        result = 31 * result + (openId?.hashCode() ?: 0)
        result = 31 * result + (imoUserId?.hashCode() ?: 0)
        return result
    }

    override fun toString() = "UserData(uid=$uid, token=$cookie, openId=$openId$imoUserId)"

    override fun describeContents() = 0

    /**
     * The order must match the Parcel constructor; changing one without the other misreads every
     * later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uid)
        cookie.writeToParcel(dest, flags)
        dest.writeString(openId)
        dest.writeString(imoUserId)
    }

    companion object {

        /**
         * Java serialization rejects a stream whose recorded value differs from this one.
         */
        private const val serialVersionUID = -96067447L

        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UserData> = object : Parcelable.Creator<UserData> {
            override fun createFromParcel(source: Parcel) = UserData(source)
            override fun newArray(size: Int) = arrayOfNulls<UserData>(size)
        }
    }

}
