/*
 * Keeps five public keys, each formed as code << 8 | 1, so 1000 gives 256000 | 1 = 256001. handle
 * can switch them to other sets.
 */
package sg.bigo.sdk.blivestat.state;

public class StateCodes {
    public static int baseKey = (1000 << 8) | 1;
    private static int baseCode = 1000;
    public static int logKey = (1001 << 8) | 1;
    private static int logCode = 1001;
    public static int reportKey = (1002 << 8) | 1;
    private static int reportCode = 1002;
    public static int sendKey = (1003 << 8) | 1;
    private static int sendCode = 1003;
    public static int flushKey = (1051 << 8) | 1;
    private static int flushCode = 1051;

    /**
     * Status 48 or 85 moves every code to the 2000 range and recomputes the keys, so base becomes
     * 2002 << 8 | 1 = 512513. Status 62 changes only flushCode, to 3051, giving a flushKey of
     * 781057, and rebuilds the other keys from their current codes. Status 602 sets the keys
     * directly and leaves the codes alone, so a later 62 overwrites them. Any other status changes
     * nothing.
     */
    public static void handle(int status) {
        switch (status) {
            case 48:
            case 85:
                baseCode = 2002;
                logCode = 2003;
                reportCode = 2004;
                sendCode = 2005;
                flushCode = 2000;
                baseKey = (baseCode << 8) | 1;
                logKey = (logCode << 8) | 1;
                reportKey = (reportCode << 8) | 1;
                sendKey = (sendCode << 8) | 1;
                flushKey = (flushCode << 8) | 1;
                break;
            case 62:
                flushCode = 3051;
                baseKey = (baseCode << 8) | 1;
                logKey = (logCode << 8) | 1;
                reportKey = (reportCode << 8) | 1;
                sendKey = (sendCode << 8) | 1;
                flushKey = (flushCode << 8) | 1;
                break;
            case 602:
                baseKey = 269161;
                logKey = 269159;
                reportKey = 269160;
                sendKey = 269158;
                flushKey = 269157;
                break;
            default:
                break;
        }
    }
}
