/*
 * Wraps the LoginInfo of a successful login; clearToken nulls the token on that shared object,
 * visible to every holder.
 */
package sg.bigo.bigowebsocket.linkdwrapper;

/**
 * 握手协商成功后得到的一些信息
 */
public class LoginSession {

    private LoginInfo loginInfo;
    public LoginSession(LoginInfo info, int clientIp, int serverTime, int localTime, long elapsedRealtime) {
        loginInfo = info;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void clearToken() {
        loginInfo.token = null;
    }
}
