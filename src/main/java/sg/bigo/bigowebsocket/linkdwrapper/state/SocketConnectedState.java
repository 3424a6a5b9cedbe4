/*
 * Behaviour in state 3, where the socket is open but not yet logged in. On entry it sends the
 * login request. A result_code of 0 moves to state 4. Any other code leads to pending or logout,
 * depending on whether the session was logged in and whether the code is fatal.
 */
package sg.bigo.bigowebsocket.linkdwrapper.state;

import android.os.Bundle;

import sg.bigo.bigowebsocket.linkdwrapper.LinkdWrapper;
import sg.bigo.bigowebsocket.linkdwrapper.LoginInfo;
import sg.bigo.bigowebsocket.linkdwrapper.util.ErrorCodes;
import sg.bigo.bigowebsocket.utils.Logger;

/**
 * {@link SocketConnectedState} 是指处于 SOCKET_CONNECTED 状态时的通用行为
 */
public class SocketConnectedState implements LinkdState {

    private StateContext context;
    private LinkdWrapper connector;

    public SocketConnectedState(StateContext context, LinkdWrapper linkdWrapper) {
        this.context = context;
        this.connector = linkdWrapper;
    }

    @Override
    public void onPrepareLoginSuccess(int before) {
        context.updateState(4, 0);
        context.onPrepareLoginSuccess(before);
    }

    @Override
    public void pendConnection(int before, int errno) {
        context.updateState(1, errno);
        context.pendConnection(before, errno);
    }

    @Override
    public void login(int before) {
        // unsupport
        Logger.logWarn("ILinkdState current state: " + before + ", can not support login");
    }

    @Override
    public void logout(int before, int errno) {
        context.updateState(0, errno);
        context.logout(before, errno);
    }

    /**
     * TCP 连接成功，即 {@link LinkdWrapper#connect} 的回调 onOpened 被调用。
     */
    @Override
    public void onSocketConnected(int before) {
        // This ignores a call whose before is already 3, so the login request is not sent twice.
        if (before == getState()) {
            Logger.logWarn("ILinkdState can not onSocketConnected, because before state: " + before);
            return;
        }

        connector.login(new LinkdWrapper.ResultCallback() {
            @Override
            public void onResult(Bundle data) {
                int result = data.getInt("result_code");
                if (result == 0) {
                    onPrepareLoginSuccess(getState());
                    return;
                }

                // A session that was never logged in logs out on any failure; only a logged-in one
                // can be kept as pending.
                if (context.isLoggedIn()) {
                    // Example: result 29 with non-anonymous or missing login info becomes 28,
                    // which isFatalError accepts, so the link logs out. For an anonymous login, 29
                    // stays, is not fatal, and the link pends.
                    if (result == 29 || result == 22) {
                        // 非匿名登录时改用错误码 28
                        LoginInfo loginInfo = connector.getLoginInfo();
                        boolean isAnonymous = false;
                        if (loginInfo != null) {
                            isAnonymous = loginInfo.anonymous;
                        }
                        
                        if (!isAnonymous) {
                            result = 28;
                        }
                    }

                    // 37 is not in the fatal list but also leads to logout here.
                    if (ErrorCodes.isFatalError(result) || result == 37) {
                        logout(getState(), result);
                    } else {
                        pendConnection(getState(), result);
                    }
                } else {
                    logout(getState(), result);
                }
            }
        });
    }

    @Override
    public int getState() {
        return 3;
    }

}
