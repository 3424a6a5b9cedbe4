/*
 * Event carrying only a finished flag and a caller-supplied timestamp; PushDownstreamManager hands
 * it to ExtendedMessageCallback.onFinish.
 */
package sg.bigo.sdk.push.callback;

public class FinishMessage extends PushEvent {
    private final boolean finished;
    private final long timestamp;

    private FinishMessage(long timestamp, int pushType, boolean finished) {
        // Type is fixed at 0 and sub type at -1, so every finish event shares one type pair
        // whatever push it belongs to.
        super(pushType, 0, -1);
        this.finished = finished;
        this.timestamp = timestamp;
    }

    public static FinishMessage create(long timestamp, int pushType, boolean finished){
        return new FinishMessage(timestamp, pushType, finished);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FinishMessage [");
        sb.append(finished);
        sb.append("]");
        return sb.toString();
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
