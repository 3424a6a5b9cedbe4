/*
 * Inbound-only response carrying offline pushes: unmarshall reads appId, uid, seqId and
 * resultCode, then fills notifies with SinglePushNotify entries via ProtoUtils. toPushItems turns
 * those entries into the items handed to the listener, and marshall and size always throw.
 */
package sg.bigo.sdk.push.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class PushNotifyRes implements ProtoMessage {
    public int seqId;
    public long uid;
    public int appId;
    public int resultCode;
    public Vector<SinglePushNotify> notifies;

    public PushNotifyRes() {
        // Created here so unmarshall has a list to fill and toString and toPushItems never meet
        // null.
        notifies = new Vector<>();
    }

    @Override
    public int uri() {
        return 924;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException("PCS_GetPushNotifyRes unsupport marshall.");
    }

    @Override
    public void unmarshall(ByteBuffer out) throws InvalidProtocolData {
        // The field order must match the server layout; a short buffer is rethrown as
        // InvalidProtocolData.
        try {
            appId = out.getInt();
            uid = out.getLong();
            seqId = out.getInt();
            resultCode = out.getInt();
            ProtoUtils.unmarshallList(out, notifies, SinglePushNotify.class);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public int size() {
        throw new UnsupportedOperationException("PCS_GetPushNotifyRes unsupport size.");
    }

    @Override
    public int getSeqId() {
        return seqId;
    }

    @Override
    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    @Override
    public String toString() {
        return "appId=" + appId +
                ", uid=" + (uid & 0xffffffffL) +
                ", seqId=" + seqId +
                ", rescode=" + resultCode +
                ", size=" + notifies.size() +
                ", notify:{" + notifies + "}";
    }

    /**
     * Builds one PushDataItem per notify, in vector order, from its data, sendTime and signType;
     * with no notifies it returns an empty list.
     */
    public List<PushDataItem> toPushItems() {
        List<PushDataItem> list = new ArrayList<>();
        for (SinglePushNotify notify : notifies) {
            PushDataItem item = new PushDataItem(notify.data, notify.sendTime, notify.signType);
            list.add(item);
        }

        return list;
    }
}
