/*
 * Implements StateContext with the state pattern: five LinkdState objects are built once (0
 * LogoutState, 1 PendingState, 2 LoginState, 3 SocketConnectedState, 4 LoggedInState) and each
 * event method is handed to the current one. updateState swaps the current object by number and
 * reports old and new numbers to the StateChangeListener. The loggedIn flag is kept apart from the
 * state number and is set from outside, by LinkdClient.
 */
package sg.bigo.bigowebsocket.linkdwrapper;

import androidx.annotation.NonNull;

import sg.bigo.bigowebsocket.linkdwrapper.state.LinkdState;
import sg.bigo.bigowebsocket.linkdwrapper.state.LoggedInState;
import sg.bigo.bigowebsocket.linkdwrapper.state.LoginState;
import sg.bigo.bigowebsocket.linkdwrapper.state.LogoutState;
import sg.bigo.bigowebsocket.linkdwrapper.state.PendingState;
import sg.bigo.bigowebsocket.linkdwrapper.state.SocketConnectedState;
import sg.bigo.bigowebsocket.linkdwrapper.state.StateContext;
import sg.bigo.bigowebsocket.utils.Logger;

public class LinkdStateMachine implements StateContext {
    /**
     * Set true by LinkdClient on reaching state 4 and false on reaching 0.
     */
    private boolean loggedIn = false;

    public interface StateChangeListener {
        void onStateChanged(int oldState, int newState, int reason);
    }

    private LinkdState idleState;
    private LinkdState pendingState;
    private LinkdState loggingInState;
    private LinkdState connectedState;
    private LinkdState loggedInState;
    private LinkdState currentState;
    private StateChangeListener listener;

    public LinkdStateMachine(@NonNull WrapperFactory factory, @NonNull LinkdWrapper linkdWrapper, StateChangeListener listener) {
        idleState = new LogoutState(this,linkdWrapper);
        pendingState = new PendingState(this,linkdWrapper);
        loggingInState = new LoginState(factory,this,linkdWrapper);
        connectedState = new SocketConnectedState(this, linkdWrapper);
        loggedInState = new LoggedInState(this, linkdWrapper);
        currentState = idleState;
        this.listener = listener;
    }

    /**
     * The event methods are not synchronized; each one dispatches to whichever state object is
     * current at call time.
     */
    @Override
    public void onPrepareLoginSuccess(int info) {
        currentState.onPrepareLoginSuccess(info);
    }

    @Override
    public void pendConnection(int oldState, int reason) {
        currentState.pendConnection(oldState,reason);
    }

    @Override
    public void login(int oldState) {
        currentState.login(oldState);
    }

    @Override
    public synchronized void updateState(int state, int reason) {
        // Requests for the current state are dropped, so the listener never sees a transition to
        // the same state.
        if(state == currentState.getState()){
            Logger.logDebug("LinkdWrapper changeState error, state is same. state: "+ state);
            return;
        }
        Logger.logError("LinkdWrapper changeState, old state:"+ currentState.getState() + ", new state:" + state);
        int oldState = currentState.getState();
        // A number outside 0 to 4 leaves currentState unchanged, and the listener is then called
        // with equal old and new values.
        switch(state) {
            case 0:
                currentState = idleState;
                break;
            case 1:
                currentState = pendingState;
                break;
            case 2:
                currentState = loggingInState;
                break;
            case 3:
                currentState = connectedState;
                break;
            case 4:
                currentState = loggedInState;
                break;
        }

        if (listener != null) {
            // The listener runs while this machine's monitor is held; a call it makes back into
            // updateState on the same thread re-enters the lock.
            listener.onStateChanged(oldState, currentState.getState(), reason);
        }
    }

    @Override
    public void onSocketConnected(int oldState) {
        currentState.onSocketConnected(oldState);
    }

    @Override
    public void logout(int oldState, int reason) {
        currentState.logout(oldState,reason);
    }

    @Override
    public int getState() {
        return currentState.getState();
    }


    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
