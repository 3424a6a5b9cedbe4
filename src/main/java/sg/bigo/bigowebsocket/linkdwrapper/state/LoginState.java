/*
 * Behaviour in state 2, where login starts a socket connection. login checks the login info and
 * the network, then calls connector.connect. The socket listener moves to state 3 when the socket
 * opens and to pending or logout when it closes. Whether a failure pends or logs out depends on
 * context.isLoggedIn().
 */
package sg.bigo.bigowebsocket.linkdwrapper.state;

import sg.bigo.bigowebsocket.linkdwrapper.LinkdWrapper;
import sg.bigo.bigowebsocket.linkdwrapper.LoginInfo;
import sg.bigo.bigowebsocket.linkdwrapper.WrapperFactory;
import sg.bigo.bigowebsocket.utils.Logger;

import app.socket.SocketStatus;

/**
 * {@link LoginState} 是指处于 LOGIN 状态时的通用行为
 */
public class LoginState implements LinkdState {

    private StateContext context;
    private LinkdWrapper connector;
    private WrapperFactory networkMonitor;

    public LoginState(WrapperFactory networkMonitor, StateContext context, LinkdWrapper linkdWrapper) {
        this.networkMonitor = networkMonitor;
        this.context = context;
        this.connector = linkdWrapper;
    }

    @Override
    public void onPrepareLoginSuccess(int before) {
        // unsupport
        Logger.logWarn("ILinkdState current state: " + before + ", can not support onPrepareLoginSuccess");
    }

    @Override
    public void pendConnection(int before, int errno) {
        context.updateState(1, errno);
        context.pendConnection(before, errno);
    }

    @Override
    public void login(int before) {
        // This rejects a call whose before is already 2, meaning one that did not come from
        // another state.
        if (before == getState()) {
            Logger.logWarn("ILinkdState can not login, because before state: " + before);
            return;
        }

        LoginInfo info = connector.getLoginInfo();
        if (info == null || !info.isValid()) {
            Logger.logDebug("LinkdWrapper login failed, loginInfo is not Valid");
            // Missing or invalid login info ends in logout with code 38 before any connection is
            // tried.
            logout(getState(), 38);
            return;
        }

        if (!networkMonitor.getNetworkReceiver().isNetworkAvailable()) {
            Logger.logDebug("network is unAvailable, login cancel");

            // Only a session that was logged in is kept as pending; otherwise the link logs out.
            // Both paths use code 11.
            if (context.isLoggedIn()) {
                pendConnection(getState(), 11);
            } else {
                logout(getState(), 11);
            }
            return;
        }

        connector.connect(new SocketStatus.Listener() {
            @Override
            public void onOpened() {
                onSocketConnected(getState());
            }

            @Override
            public void onClosed(int reason, String message) {
                if (context.isLoggedIn()) {
                    // 已登录, 更改为挂起
                    pendConnection(getState(), 10);
                } else {
                    // 非登录状态，登出
                    logout(getState(), 10);
                }
                // The listener is removed only on close, so a close after onOpened still reaches
                // it, and it then calls this object's methods with before 2.
                connector.removeSocketListener(this);
            }
        });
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
        // Errno -1 is passed for transitions that carry no failure, as in the login methods of
        // LogoutState and PendingState.
        context.updateState(3, -1);
        context.onSocketConnected(before);
    }

    @Override
    public int getState() {
        return 2;
    }

}
