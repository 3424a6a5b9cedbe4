/*
 * Writes descriptions into an Appendable, a new StringBuilder by default, and reads the text back
 * through toString. BaseDescription sends all output through appendChar and appendRaw, which this
 * class forwards to the sink, wrapping any IOException in a RuntimeException.
 */
package describe;

import java.io.IOException;

public class AppendableDescription extends BaseDescription {

    private final Appendable sink;

    public AppendableDescription() {
        this(new StringBuilder());
    }

    public AppendableDescription(Appendable sink) {
        this.sink = sink;
    }

    @Override
    public String toString() {
        return sink.toString();
    }

    @Override
    protected void appendChar(char c) {
        try {
            sink.append(c);
        } catch (IOException e) {
            throw new RuntimeException("Could not write description", e);
        }
    }

    @Override
    protected void appendRaw(String str) {
        try {
            sink.append(str);
        } catch (IOException e) {
            throw new RuntimeException("Could not write description", e);
        }
    }

    /**
     * Builds a fresh description on each call, so no text carries over between calls.
     */
    public static String describe(final SelfDescribing selfDescribing) {
        return new AppendableDescription()
                .appendSelfDescribing(selfDescribing)
                .toString();
    }

    /**
     * Same as {@link #describe(SelfDescribing)}.
     */
    public static String describeToString(final SelfDescribing selfDescribing) {
        return describe(selfDescribing);
    }
}
