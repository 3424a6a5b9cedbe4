/*
 * Base class for request/response calls on the long link. req2Buf marshals the request into a
 * little-endian buffer sized by req.size(). resUri finds the expected response uri from the
 * subclass's type argument, and buf2Res parses the reply into that type. onTaskEnd sends success
 * to onSuccess and every other result to onTimeout.
 */
package sg.bigo.bigowebsocket.linkdwrapper.packet;

import app.longlink.Packet;
import app.longlink.SeqRequest;
import sg.bigo.bigowebsocket.linkdwrapper.util.TypeInstantiator;
import sg.bigo.bigowebsocket.utils.Logger;
import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.ProtoUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class RequestTask<T extends ProtoMessage> extends SeqRequest<Response<T>> {
    protected ProtoMessage req;

    private int mResUri = -1;

    public RequestTask(ProtoMessage req) {
        super();
        this.req = req;
    }

    public RequestTask(ProtoMessage req, int retryCount) {
        super();
        this.req = req;
        this.resendCount = retryCount;
    }

    @Override
    public Packet req2Buf() {
        ByteBuffer req2Buf = ByteBuffer.allocate(req.size());
        req2Buf.order(ByteOrder.LITTLE_ENDIAN);
        req2Buf = req.marshall(req2Buf);
        // flip sets the limit to the bytes written; the packer sizes its frame by capacity, which
        // equals req.size() here.
        req2Buf.flip();
        return new Packet<>(req.uri(), req2Buf, 2);
    }

    @Override
    public int reqUri() {
        return req.uri();
    }

    @Override
    public int resUri() {
        // A value of -1 means not yet resolved; if the response type cannot be instantiated, it
        // stays -1 and the lookup runs again on each call.
        if (mResUri < 0) {
            ProtoMessage res = new TypeInstantiator<T>(getClass()).get();
            if (res != null) {
                mResUri = res.uri();
            }
        }
        return mResUri;
    }

    @Override
    public void setSeqId(int seqId) {
        super.setSeqId(seqId);
        // This copies the seq id into the request so the marshalled message carries the same id as
        // the task.
        req.setSeqId(seqId);
    }

    @Override
    public Response<T> buf2Res(Packet packet) throws Exception {
        T res = new TypeInstantiator<T>(getClass()).get();
        ProtoUtils.prepareBuffer((ByteBuffer) packet.body);
        // Unlike in PushCallback, parse errors propagate out as exceptions.
        res.unmarshall((ByteBuffer) packet.body);
        return new Response<>(res);
    }

    @Override
    public void onTaskEnd(int errType, Response<T> ress) {
        Logger.logError("onTaskEnd, errType:" + errType);
        if (errType == SeqRequest.RET_RES_SUCCESS) {
            onSuccess(ress.getValue());
        } else {
            onTimeout();
        }
    }

    public abstract void onSuccess(T value);

    public abstract void onTimeout();
}
