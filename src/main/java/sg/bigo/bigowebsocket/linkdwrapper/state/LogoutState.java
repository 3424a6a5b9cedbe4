/*
 * Behaviour in state 0, logged out. The only way out is login, which moves the context to state 2;
 * pendConnection and the other events are rejected with a warning. Entering this state through
 * logout closes the connection.
 */
package sg.bigo.bigowebsocket.linkdwrapper.state;

import sg.bigo.bigowebsocket.linkdwrapper.LinkdWrapper;
import sg.bigo.bigowebsocket.utils.Logger;

/**
 * {@link LogoutState} 是指处于 LOGOUT 状态时的通用行为
 */
public class LogoutState implements LinkdState {

    private StateContext context;
    private LinkdWrapper connector;

    public LogoutState(StateContext context, LinkdWrapper linkdWrapper) {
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
        // unsupport
        Logger.logWarn("ILinkdState current state: " + before + ", can not support pendConnection");
    }

    @Override
    public void login(int before) {
        context.updateState(2, -1);
        context.login(before);
    }

    @Override
    public void logout(int before, int errno) {
        // A before of 0 means there was no real transition, so a repeated logout does nothing.
        if (before == getState()) {
            Logger.logWarn("ILinkdState can not logout, because before state: " + before);
            return;
        }
        // Reason 37 is the one case that asks the connector to log out instead of only
        // disconnecting; SocketConnectedState also sends 37 to logout.
        if (errno == 37) {
            connector.logout();
        } else {
            connector.disconnect();
        }
    }

    /**
     * TCP 连接成功，即 {@link LinkdWrapper#connect} 的回调 onOpened 被调用。
     */
    @Override
    public void onSocketConnected(int before) {
        // unsupport
        Logger.logWarn("ILinkdState current state: " + before + ", can not support onSocketConnected");
    }

    @Override
    public int getState() {
        return 0;
    }

}
