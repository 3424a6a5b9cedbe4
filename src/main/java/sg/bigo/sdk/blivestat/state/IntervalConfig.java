/*
 * Holds one process-wide interval value, 60 by default, and setInterval stores any int unchecked.
 */
package sg.bigo.sdk.blivestat.state;

public class IntervalConfig {
    private static int interval = 60;

    public static void setInterval(int second) {
        interval = second;
    }

    public static int getInterval() {
        return interval;
    }
}
