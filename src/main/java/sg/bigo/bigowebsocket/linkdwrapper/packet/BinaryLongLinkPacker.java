/*
 * Frames long-link packets as a 10-byte little-endian header followed by the body: a 4-byte total
 * size, a 4-byte uri and a 2-byte field written as 200. pack builds the frame from a Packet's
 * body, and unpack reads the uri back and leaves the buffer positioned at the body; input that is
 * not a ByteBuffer unpacks to null.
 */
package sg.bigo.bigowebsocket.linkdwrapper.packet;

import app.longlink.LongLink;
import app.longlink.Packet;
import sg.bigo.bigowebsocket.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BinaryLongLinkPacker implements LongLink.LongLinkPacker<ByteBuffer> {

    @Override
    public Packet unpack(Object data) throws Exception {
        if (!(data instanceof ByteBuffer)) {
            Logger.logTrace("YYLongLinkPacker unPack fail");
            return null;
        }

        ByteBuffer buf = (ByteBuffer)data;
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // The uri is read by absolute index, so the incoming position does not matter; position 10
        // then skips the whole header without checking the size or the 2-byte field.
        int uri = buf.getInt(4);
        buf.position(10);
        Logger.logTrace("YYLongLinkPacker unPack uri: " + ((uri >> 8) + "|" + (uri & 0xff)));
        return new Packet<ByteBuffer>(uri, buf, 2);
    }

    @Override
    public Object pack(Packet<ByteBuffer> packet) {
        ByteBuffer buf = packet.body;
        // The size counts the body's capacity, not its remaining bytes; for example, a 6-byte body
        // gives 16.
        int size = 10 + buf.capacity();
        ByteBuffer ret = ByteBuffer.allocate(size);
        ret.order(ByteOrder.LITTLE_ENDIAN);
        ret.putInt(size);
        ret.putInt(packet.uri);
        ret.putShort((short) 200);
        ret.put(buf);

        // This fires when put copied fewer bytes than the capacity, for example when the body's
        // position was not 0.
        if (ret.position() != ret.capacity()) {
            Logger.logWarn("YYLongLinkPacker proto " + (packet.uri >> 8) + "|" + (packet.uri & 0xff) + " marshal wrong size=" + ret.capacity() + ", actual=" + ret.position());
        }
        ret.flip();

        Logger.logTrace("YYLongLinkPacker Pack uri: " + (packet.uri >> 8) + "|" + (packet.uri & 0xff));
        return ret;
    }

}
