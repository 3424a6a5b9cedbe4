/*
 * Keeps one instance of each of the five marker classes in a private static list, added in the
 * order B, A, D, C, E when the class initializes.
 */
package sg.bigo.stalar.model;

import java.util.ArrayList;

public class TypeRegistry {

    public static class MarkerA {}

    public static class MarkerB {}

    public static class MarkerC {}

    public static class MarkerD {}

    static class MarkerE {}

    // Holds one instance of each marker type.
    private static final ArrayList<Object> entries = new ArrayList<>();

    static {
        entries.add(new MarkerB());
        entries.add(new MarkerA());
        entries.add(new MarkerD());
        entries.add(new MarkerC());
        entries.add(new MarkerE());
        // tag is declared below this block but has no initializer, so this assignment is its value
        // after class initialization.
        tag = "";
    }

    public static String tag;
}
