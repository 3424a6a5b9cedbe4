package sg.bigo.bigowebsocket.linkdwrapper.state;

/**
 * {@link LinkdState} 是 Linkd 增加连接状态更改规则，而对应的实现。
 * 暂规定规则如下：
 *
 * <pre>
 * 连接可能的流转：
 * LOGOUT -> CONNECTING
 * PENDING -> CONNECTING | LOGOUT
 * CONNECTING -> PENDING | CONNECTED | LOGOUT
 * CONNECTED -> PENDING | LOGINED | LOGOUT
 * LOGINED -> PENDING | LOGOUT
 * </pre>
 *
 * </p>
 */
public interface LinkdState {
    /**
     * 状态迁移时执行
     *
     * @param before 之前的状态
     */
    void onPrepareLoginSuccess(int before);

    /**
     * 挂起连接状态
     *
     * @param before   之前的状态
     * @param errno 变更原因
     */
    void pendConnection(int before, int errno);

    /**
     * 登录
     *
     * @param before 之前状态
     */
    void login(int before);

    /**
     * 登出
     *
     * @param before 之前状态
     * @param errno    变更原因
     */
    void logout(int before, int errno);

    /**
     * Called after the socket opens. Each implementation's getState returns a fixed code:
     * LogoutState 0, PendingState 1, LoginState 2, SocketConnectedState 3, LoggedInState 4.
     */
    void onSocketConnected(int before);

    /**
     * 获取状态
     *
     * @return 状态
     */
    int getState();


}
