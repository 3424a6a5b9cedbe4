/*
 * Write-only protocol message carrying an app id, a sequence number and a uid, built through its
 * Builder; unmarshall throws.
 */
package sg.bigo.sdk.push.message;

import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;

public class RemoveMultiTokenReq implements ProtoMessage {
    private int appId;  // 应用id
    private int seq;  // Seq
    private long uid;  // Uid

    public RemoveMultiTokenReq() {
    }

    @Override
    public int uri() {
        return 4508;
    }

    @Override
    public int size() {
        // 20 bytes: appId, seq, uid, and the constant 1 that marshall writes last; this must stay
        // in step with marshall.
        return 4 + 4 + 8 + 4;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(appId);
        out.putInt(seq);
        out.putLong(uid);
        out.putInt(1);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        throw new UnsupportedOperationException("PCS_RemoveMultiTokenReq not support unmarshall");
    }

    @Override
    public int getSeq() {
        return seq;
    }

    @Override
    public void setSeq(int seq) {
        this.seq = seq;
    }

    public static class Builder {
        private RemoveMultiTokenReq req;

        /**
         * seq is left at 0 here and is set later through setSeq.
         */
        public Builder(int appId, long uid) {
            req = new RemoveMultiTokenReq();

            req.appId = appId;
            req.uid = uid;
        }

        public RemoveMultiTokenReq build() {
            return req;
        }
    }
}
