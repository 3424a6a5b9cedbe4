/*
 * Behaviour in state 4, the logged-in state. Entering it registers a result callback on the
 * connector, which moves to state 1 (pending) on any non-zero result_code. From here the link can
 * only pend or log out; login and onSocketConnected are rejected with a warning.
 */
package sg.bigo.bigowebsocket.linkdwrapper.state;

import android.os.Bundle;

import sg.bigo.bigowebsocket.linkdwrapper.LinkdWrapper;
import sg.bigo.bigowebsocket.utils.Logger;

/**
 * {@link LoggedInState} 是指处于 LOGINED 状态时的通用行为
 */
public class LoggedInState implements LinkdState {

    private StateContext context;
    private LinkdWrapper connector;

    public LoggedInState(StateContext context, LinkdWrapper linkdWrapper) {
        this.context = context;
        this.connector = linkdWrapper;
    }

    @Override
    public void onPrepareLoginSuccess(int before) {
        // A call whose before already equals 4 did not come from another state, so it is ignored
        // and the callback is not registered again.
        if (before == getState()) {
            Logger.logWarn("ILinkdState can not onPrepareLoginSuccess, because before state: " + before);
            return;
        }
        connector.setResultCallback(new LinkdWrapper.ResultCallback() {
            @Override
            public void onResult(Bundle bundle) {
                int result = bundle.getInt("result_code");
                if (result != 0) {
                    pendConnection(getState(), result);
                }
            }
        });
    }

    @Override
    public void pendConnection(int before, int errno) {
        // The new state is set before forwarding; 1 is the number PendingState reports.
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
        // unsupport
        Logger.logWarn("ILinkdState current state: " + before + ", can not support onSocketConnected");
    }

    @Override
    public int getState() {
        return 4;
    }

}
