package sg.bigo.svcapi.proto;

import java.nio.ByteBuffer;

/**
 * A record with a fixed wire layout. size() must equal the bytes marshall writes, and unmarshall
 * reads them back in the same order.
 */
public interface Marshallable {

    ByteBuffer marshall(ByteBuffer out);

    void unmarshall(ByteBuffer in) throws InvalidProtocolData;

    int size();
}
