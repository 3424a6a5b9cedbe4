/*
 * Routes frames by runtime type: String frames go to the JSON packer and ByteBuffer frames to the
 * binary packer; any other input gives null in both directions.
 */
package sg.bigo.bigowebsocket.linkdwrapper;

import java.nio.ByteBuffer;

import app.longlink.LongLink.LongLinkPacker;
import app.longlink.Packet;
import sg.bigo.bigowebsocket.linkdwrapper.h.JsonLongLinkPacker;
import sg.bigo.bigowebsocket.linkdwrapper.packet.BinaryLongLinkPacker;

public class MessageCodec implements LongLinkPacker<Object> {

    private JsonLongLinkPacker jsonPacker;
    private BinaryLongLinkPacker binaryPacker;

    public MessageCodec() {
        binaryPacker = new BinaryLongLinkPacker();
        jsonPacker = new JsonLongLinkPacker();
    }

    @Override
    public Packet unpack(Object frame) throws Exception {
        if (frame instanceof String) {
            return jsonPacker.unpack(frame);
        } else if (frame instanceof ByteBuffer) {
            return binaryPacker.unpack(frame);
        } else {
            return null;
        }

    }

    // data type 1 carries a text body, 2 a binary body
    @Override
    public Object pack(Packet packet) {
        if (packet.dataType == 1 && packet.body instanceof  String) {
            return jsonPacker.pack(packet);
        } else if (packet.dataType == 2 && packet.body instanceof ByteBuffer) {
            return binaryPacker.pack(packet);
        } else {
            return null;
        }
    }
}
