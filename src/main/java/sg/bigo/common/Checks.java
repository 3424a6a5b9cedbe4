package sg.bigo.common;

/**
 * Argument checks. Written from its callers: the class was missing.
 */
public final class Checks {
    private Checks() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
