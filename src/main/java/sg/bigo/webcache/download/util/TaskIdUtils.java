package sg.bigo.webcache.download.util;

public final class TaskIdUtils {
    private TaskIdUtils() {
    }

    /** One id per url and download path. */
    public static int generateTaskId(String url, String path) {
        return (url + "|" + path).hashCode() & 0x7fffffff;
    }
}
