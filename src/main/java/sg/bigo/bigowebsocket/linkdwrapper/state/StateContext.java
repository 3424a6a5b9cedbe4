/*
 * Context the states drive: they set the current state number and read the logged-in flag through
 * it.
 */
package sg.bigo.bigowebsocket.linkdwrapper.state;

public interface StateContext extends LinkdState {
    /**
     * 更新状态
     */
    void updateState(int state, int errno);

    /***
     * 更新登录状态
     * @param isLoggedIn isLoggedIn
     */
    void setLoggedIn(boolean isLoggedIn);

    boolean isLoggedIn();
}
