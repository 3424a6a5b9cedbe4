package describe;

/**
 * objects that can describe themselves.
 */
public interface SelfDescribing {
    /**
     * Writes a description of the object.
     *
     * @param description The description to be built or appended to.
     */
    void describeTo(Description description);
}
