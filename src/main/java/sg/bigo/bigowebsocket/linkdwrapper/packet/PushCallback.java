/*
 * Base class for handlers of server pushes. buf2Res turns a received packet into a Response that
 * holds a new message of the subclass's type argument. onCallbackEnd passes that message to onPush
 * only when the base class reports success. A body that is not a ByteBuffer, or that fails to
 * parse, gives null instead of an exception.
 */
package sg.bigo.bigowebsocket.linkdwrapper.packet;

import app.longlink.CallbackRequest;
import app.longlink.Packet;
import sg.bigo.bigowebsocket.linkdwrapper.util.TypeInstantiator;
import sg.bigo.bigowebsocket.utils.Logger;
import sg.bigo.svcapi.ProtoMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class PushCallback<T extends ProtoMessage> extends CallbackRequest<Response<T>> {

    @Override
    public Response<T> buf2Res(Packet packet) {
        T message = new TypeInstantiator<T>(getClass()).get();
        Object payload = packet.body;
        if (!(payload instanceof ByteBuffer)) {
            Logger.logDebug("YYPushCallback parse error, payload is null or not ByteBuffer");
            return null;
        }

        ByteBuffer buf = (ByteBuffer)payload;
        // Rewinding first makes the skip of the 10-byte header independent of where an earlier
        // reader left the position.
        buf.rewind();
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.position(10);

        try {
            message.unmarshall(buf);
        } catch (Exception e) {
            Logger.logErrorWithException("YYPushCallback parse error", e);
            return null;
        }
        return new Response<T>(message);
    }

    @Override
    public void onCallbackEnd(int errType, Response<T> value) {
        if (errType == CallbackRequest.RET_RES_SUCCESS) {
            onPush(value.getValue());
        }
    }

    public abstract void onPush(T value);
}
