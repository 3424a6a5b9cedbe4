package sg.bigo.svcapi;

import sg.bigo.svcapi.proto.Marshallable;

/**
 * A message sent or received under its uri. Callers implement either getSeq/setSeq or
 * getSeqId/setSeqId; each pair defaults to the other, so an implementation must override one of
 * the two pairs or the calls never end.
 */
public interface ProtoMessage extends Marshallable {

    int uri();

    default int getSeqId() {
        return getSeq();
    }

    default void setSeqId(int seqId) {
        setSeq(seqId);
    }

    default int getSeq() {
        return getSeqId();
    }

    default void setSeq(int seq) {
        setSeqId(seq);
    }
}
