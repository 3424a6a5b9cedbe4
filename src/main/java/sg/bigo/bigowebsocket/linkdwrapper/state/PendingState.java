/*
 * Behaviour in state 1, pending: a suspended link that keeps the logged-in session. Entering it
 * disconnects the socket. From here, login moves to state 2 to reconnect and logout moves to state
 * 0.
 */
package sg.bigo.bigowebsocket.linkdwrapper.state;

import sg.bigo.bigowebsocket.linkdwrapper.LinkdWrapper;
import sg.bigo.bigowebsocket.utils.Logger;

/**
 * {@link PendingState} 是指处于 PENDING 状态时的通用行为
 */
public class PendingState implements LinkdState {

    private StateContext context;
    private LinkdWrapper connector;

    public PendingState(StateContext ctx, LinkdWrapper linkdWrapper) {
        this.context = ctx;
        this.connector = linkdWrapper;
    }

    @Override
    public void onPrepareLoginSuccess(int before) {
        // unsupport
        Logger.logWarn("ILinkdState current state: " + before + ", can not support onPrepareLoginSuccess");
    }

    @Override
    public void pendConnection(int before, int errno) {
        // A call whose before is already 1 is a repeat, so the socket is not disconnected again.
        if (before == getState()) {
            Logger.logWarn("ILinkdState can not pendConnection, because before state: " + before);
            return;
        }
        connector.disconnect();
    }

    @Override
    public void login(int before) {
        // This is the same step as LogoutState.login, so reconnecting from pending and logging in
        // from logout both go to state 2.
        context.updateState(2, -1);
        context.login(before);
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
        // unsupport
        Logger.logWarn("ILinkdState current state: " + before + ", can not support onSocketConnected");
    }

    @Override
    public int getState() {
        return 1;
    }

}
