/*
 * Lists the result codes that SocketConnectedState treats as fatal, sending a logged-in link to
 * logout instead of pending.
 */
package sg.bigo.bigowebsocket.linkdwrapper.util;

public class ErrorCodes {

    /** 是否为需要直接登出的错误码 */
    public static boolean isFatalError(int errno) {
        return errno == 18 || errno == 30
                || errno == 28 || errno == 25
                || errno == 31 || errno == 32
                || errno == 34 || errno == 35;
    }

}
