/*
 * Encodes four strings: country code, language, mnc and mcc. Decoding is unsupported, and the
 * sequence number is always 0.
 */
package sg.bigo.bigowebsocket.linkdwrapper.i;

import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.ProtoUtils;

public class ClientInfo implements ProtoMessage {
    public String countryCode;
    public String language;
    public String mnc;
    public String mcc;

    @Override
    public ByteBuffer marshall(ByteBuffer buff) {
        // The wire order is countryCode, language, mnc, mcc. size() sums the same four strings, so change
        // both together.
        ProtoUtils.putString(buff, countryCode);
        ProtoUtils.putString(buff, language);
        ProtoUtils.putString(buff, mnc);
        ProtoUtils.putString(buff, mcc);
        // Returns the same buffer, with its position moved past the four strings.
        return buff;
    }

    @Override
    public int size() {
        // Each term is ProtoUtils' encoded size for one of the strings that marshall writes, so a
        // buffer with size() bytes left from its position has room for marshall.
        return ProtoUtils.sizeOfString(countryCode) + ProtoUtils.sizeOfString(language) +  ProtoUtils.sizeOfString(mnc) + ProtoUtils.sizeOfString(mcc);
    }

    @Override
    public void unmarshall(ByteBuffer vBuffer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int uri() {
        return 0x7D399;
    }


    @Override
    public int getSeq() {
        return 0;
    }


    @Override
    public void setSeq(int seq) {
        
    }
}
