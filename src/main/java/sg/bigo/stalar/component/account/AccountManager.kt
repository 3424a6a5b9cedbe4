package sg.bigo.stalar.component.account

import androidx.lifecycle.MutableLiveData
import app.settings.SettingsManager
import sg.bigo.arch.base.runOnUiThread
import sg.bigo.arch.mvvm.distinctUntilChanged
import sg.bigo.sdk.antisdk.AntiSdkClient
import sg.bigo.sdk.antisdk.callback.StringSupplier
import sg.bigo.stalar.bridge2.UserInfo
import sg.bigo.stalar.component.sp.AppPrefs
import sg.bigo.stalar.component.sp.UserPrefs
import sg.bigo.stalar.websocket.LinkdManager
import sg.bigo.stalar.getAccountId
import sg.bigo.stalar.util.SLog

object AccountManager {
    // Callers reach the object as AccountManager.instance.
    @JvmField val instance = this
    private val loginStatus: MutableLiveData<Boolean> = MutableLiveData()

    init {
        loginStatus.distinctUntilChanged()
    }

    private val userData by lazy {
        UserData().also {
            it.load()
            runOnUiThread {
                LinkdManager.registerReloginObserver()
            }
        }
    }

    fun clearFileData() {
        getUserData().clearFileData()
    }

    fun getCookie(): Cookie = getUserData().cookie

    fun getUid(): String = getUserData().uid

    fun getOpenId(): String? = getUserData().openId

    fun getImoUserId(): String? = getUserData().imoUserId


    fun loginWebSocket() {
        SLog.warn("AccountManager", "webSocketLogin")
        try {
            if (isCookieValid()) {
                LinkdManager.login(getUserData())
            }
        } catch (e: Exception) {
            SLog.error("AccountManager", "webSocketLogin error", e)
        }
    }

    private fun logoutWebSocket() {
        SLog.warn("AccountManager", "webSocketLogout")
        try {
            LinkdManager.logout()
        } catch (e: Exception) {
            SLog.error("AccountManager", "webSocketLogout error", e)
        }
    }

    fun isLoggedIn(): Boolean {
        val data: UserInfo? = UserPrefs.instance.getCachedUserInfo()
        return data != null && data.uid?.length ?: 0 > 0 && data.userFrom?.toInt() != 0
    }

    fun isCookieValid() = getUserData().cookie.isValid

    fun login(data: UserData) {
        logoutWebSocket()
        onLogout()
        updateUserData(data)
        onLoginSuccess()
    }

    fun updateUserData(data: UserData) {
        getUserData().update(data)
        getUserData().save()
    }

    /**
     * Internal Function
     */
    @JvmName("userDataOf")
    private fun getUserData(): UserData {
        return userData
    }

    private fun onLoginSuccess() {
        loginStatus.postValue(true)
        AppPrefs.instance.apply {
            uidLogined = uidLogined + getAccountId()
        }
        loginWebSocket()
        SettingsManager.refreshAsync(true)
        AntiSdkClient.getInstance().addUid(AntiSdkCallback())
    }

    private fun onLogout() {

    }

    class AntiSdkCallback : StringSupplier {
        override fun get(): String {
            return getAccountId()
        }
    }
}
