/*
 * Adapts a LinkdWrapper connection to the LinkdConnection interface, driving it through a
 * LinkdStateMachine and reacting to every transition in onStateChanged. login stores the caller's
 * StatusListener, login info and network source, then asks the machine to log in; close asks it to
 * log out. On transitions the client installs push handlers and opens a SessionStat at state 2,
 * adds connection stats at 3, and reports the session when leaving 2 or 3. It schedules reconnects
 * through ReconnectScheduler on entering 1, and tells the listener about login success, failure or
 * kick-off. The collapsed LinkdConnState is updated last.
 */
package sg.bigo.bigowebsocket.linkdwrapper;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.longlink.CallbackRequest;
import app.longlink.SeqRequest;
import app.longlink.UrlResolver;
import sg.bigo.bigowebsocket.linkdwrapper.state.StateContext;
import sg.bigo.bigowebsocket.linkdwrapper.stat.ReportManager;
import sg.bigo.bigowebsocket.linkdwrapper.stat.SessionStat;
import sg.bigo.bigowebsocket.linkdwrapper.util.ErrorCodes;
import sg.bigo.bigowebsocket.utils.Logger;

public class LinkdClient implements LinkdConnection, LinkdStateMachine.StateChangeListener {

    /**
     * Listener from the most recent accepted login; every use checks for null because login
     * accepts a null callback.
     */
    private StatusListener loginCallback;
    private LinkdWrapper linkdWrapper;
    private ReportManager statReporter;
    private LinkdConnState connState;
    private boolean foreground;
    private ReconnectScheduler reconnectScheduler;
    private SessionStat sessionStat;
    private WrapperFactory config;
    private StateContext stateMachine;

    public LinkdClient(@NonNull WrapperFactory factory, @NonNull LinkdWrapper wrapper, boolean foreground) {
        this.linkdWrapper = wrapper;
        this.config = factory;
        this.foreground = foreground;
        connState = new LinkdConnState();
        statReporter = new ReportManager(foreground, connState, linkdWrapper, factory);
        stateMachine = new LinkdStateMachine(factory, wrapper, this);
        // Reconnect action run by ReconnectScheduler's job: it reads the machine state at run time
        // and does nothing while in 2, 3 or 4 (LoginState, SocketConnectedState, LoggedInState),
        // so a late retry cannot start a second login.
        reconnectScheduler = new ReconnectScheduler(factory.getContext(), connState, new Runnable() {
            @Override
            public void run() {
                int state = stateMachine.getState();
                if (state == 4 || state == 3 || state == 2) {
                    Logger.logDebug("LinkdWrapper login failed, is connecting or connected");
                } else {
                    Logger.logError("LinkdWrapper reLogin");
                    stateMachine.login(stateMachine.getState());
                }
            }
        });
    }

    /**
     * Runs on each entry into state 2, so every login attempt calls onReset and then registers new
     * cookie, global-kick and IM-kick handlers in place of the previous ones.
     */
    private void setupPushCallbacks() {
        linkdWrapper.onReset();
        linkdWrapper.setCookieCallback(new LinkdWrapper.ResultCallback() {
            @Override
            public void onResult(Bundle params) {
                int resCode = params.getInt("result_code");
                String cookie = params.getString("cookie");
                String serviceToken = params.getString("service_token");
                Logger.logError("LinkdWrapper receive check cookie push, resCode:" + resCode);
                // Only code 36 is forwarded to the client, with the cookie value.
                if ((resCode == 36) && loginCallback != null) {
                    loginCallback.onCookieChanged(0, cookie);
                }
            }
        });
        linkdWrapper.setGlobalKickCallback(new LinkdWrapper.ResultCallback() {
            @Override
            public void onResult(Bundle params) {
                int resCode = params.getInt("result_code");
                Logger.logError("LinkdWrapper receive global kick push, resCode:" + resCode);
                // Codes 29 and 22 are kept only for anonymous logins; otherwise they become 28.
                // The cookie callback below therefore fires only for anonymous sessions kicked
                // with 29. Every global kick then logs out with the final code.
                if ((resCode == 29) || (resCode == 22)) {
                    LoginInfo loginInfo = linkdWrapper.getLoginInfo();
                    boolean anonymous = (loginInfo != null) && loginInfo.anonymous;
                    if (!anonymous) resCode = 28;
                }
                if ((resCode == 29)  && loginCallback != null) {
                    loginCallback.onCookieChanged(1, null);
                }
                // Every global kick ends in a logout from the current state, using the code
                // possibly rewritten to 28 above.
                stateMachine.logout(stateMachine.getState(), resCode);
            }
        });
        linkdWrapper.setImKickCallback(new LinkdWrapper.ResultCallback() {
            @Override
            public void onResult(Bundle params) {
                int resCode = params.getInt("result_code");
                Logger.logError("LinkdWrapper receive im kick push, resCode:" + resCode);
                // Only IM kick code 2 moves the machine toward pending; other codes are only
                // logged. Reason 2 is also the value ReconnectScheduler retries after 100 ms.
                if (resCode == 2)
                    stateMachine.pendConnection(stateMachine.getState(), resCode);
            }
        });
    }
    @Override
    public LinkdConnState getConnState() {
        return connState;
    }

    @Override
    public LoginSession getLoginSession() {
        return linkdWrapper.getLoginSession();
    }

    @Override
    public void setStatListener(PropertyListener _listener) {
        this.statReporter.setListener(_listener);
    }

    @Override
    public void login(final UrlResolver netSource, final LoginInfo info, final StatusListener callback) {
        // A login while in 2, 3 or 4 is refused; the callback gets 39 only if not already logged
        // in, so a repeat login on a live session is ignored silently and the stored callback is
        // not replaced.
        int state = stateMachine.getState();
        if (state == 4||state == 3||state == 2) {
            Logger.logDebug("LinkdWrapper login failed, is connecting or connected");
            if (callback != null) {
                if(!stateMachine.isLoggedIn()){
                    callback.onLoginFailed(39);
                }
            }
            return;
        }
        Logger.logError("LinkdWrapper login");
        // The callback, stat reporter, login info and net source are all set before the machine is
        // asked to log in, because the state handlers and onStateChanged read them during that
        // call.
        loginCallback = callback;
        statReporter.start();
        linkdWrapper.setLoginInfo(info);
        linkdWrapper.setNetSource(netSource);
        stateMachine.login(stateMachine.getState());
    }

    @Override
    public void close() {
        Logger.logError("LinkdWrapper logout");
        // The logout reason depends only on the loggedIn flag: 19 before a successful login, 37
        // after one.
        if(!stateMachine.isLoggedIn()) {
            stateMachine.logout(stateMachine.getState(), 19);
        } else {
            stateMachine.logout(stateMachine.getState(), 37);
        }
    }

    @Override
    public void registerPush(int uri, CallbackRequest request) {
        linkdWrapper.addPushCallback(uri,request);
    }

    @Override
    public void send(@NonNull SeqRequest request) {
        linkdWrapper.send(request);
    }

    @Override
    public void setForeground(boolean isForeground) {
        Logger.logError("LinkdWrapper setForeground:" + isForeground);
        // Only a real change is forwarded; the stat reporter, reconnect scheduler and wrapper each
        // keep their own copy of the flag.
        if(foreground != isForeground){
            foreground = isForeground;
            statReporter.setForeground(foreground);
            reconnectScheduler.setForeground(foreground);
            linkdWrapper.setForeground(isForeground);
        }
    }

    @Override
    public void onStateChanged(int oldState, int newState, int reason) {
        // Example of a successful login, 0 to 2 to 3 to 4: at 2 handlers and a SessionStat are set
        // up; at 3 the socket stats are added; at 4 the session is reported with oldState 3,
        // onLoginSuccess fires and the core is marked connected.
        switch(newState) {
            case 0:
                reportSessionEnd(oldState, reason);
                statReporter.stop();
                // Removing the network listener on going idle means a later connectivity change no
                // longer triggers a reconnect.
                config.getNetworkReceiver().removeListener(reconnectScheduler);
                linkdWrapper.onReset();
                linkdWrapper.setConnected(false);
                // After a successful login, only reasons that ErrorCodes reports as fatal notify
                // onKickOff and clear the session token; the flag is reset either way. Before any
                // login success, the reason goes to onLoginFailed.
                if (stateMachine.isLoggedIn()) {
                    if (ErrorCodes.isFatalError(reason)) {
                        if (loginCallback != null) loginCallback.onKickOff(reason);
                        linkdWrapper.clearLoginSession();
                    }
                    stateMachine.setLoggedIn(false);
                } else {
                    if (loginCallback != null && !stateMachine.isLoggedIn())
                        loginCallback.onLoginFailed(reason);
                }
                break;
            case 1:
                reportSessionEnd(oldState, reason);
                linkdWrapper.onReset();
                // The network listener stays registered in state 1, so a network coming back can
                // also start the reconnect before this scheduled one.
                reconnectScheduler.scheduleReconnect(reason);
                linkdWrapper.setConnected(false);
                break;
            case 2:
                setupPushCallbacks();
                config.getNetworkReceiver().addListener(reconnectScheduler);
                sessionStat = new SessionStat();
                sessionStat.start(config.getContext());
                break;
            case 3:
                // The guard skips stats when no session is open.
                if (sessionStat != null) {
                    sessionStat.addConnectionStat(linkdWrapper.getStatistics());
                    sessionStat.setProc(linkdWrapper.getType());
                }
                break;
            case 4:
                // onLoginSuccess fires once per login, because the flag is cleared only when state 0
                // is reached.
                reportSessionEnd(oldState, reason);
                if (loginCallback != null && !stateMachine.isLoggedIn()){
                    loginCallback.onLoginSuccess();
                    stateMachine.setLoggedIn(true);
                }
                linkdWrapper.setConnected(true);
                break;
        }
        // Runs after all the side effects above, so ConnStateListeners such as ReconnectTask see
        // the new state only after callbacks and reconnect scheduling are done.
        this.connState.updateState(newState);
    }

    /**
     * Closes a session only when leaving state 2 or 3, where it was opened; the reason is narrowed
     * to short, and the field is nulled so each session is reported once.
     */
    private void reportSessionEnd(int oldState, int reason) {

        if((oldState == 2 ) || (oldState == 3)){

            if(sessionStat == null) {
                Logger.logDebug("LinkdWrapper reportSessionStatEnd fail, mSessionStat is null");
                return ;
            }

            sessionStat.finish((short) reason);
            statReporter.reportSession(sessionStat);
            sessionStat = null;
        }
    }

}
