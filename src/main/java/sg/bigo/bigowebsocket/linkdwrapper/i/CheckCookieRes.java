/*
 * Decodes a cookie-check response. It skips a leading long, an int and a string, then reads the
 * cookie bytes, an int status and, only if bytes remain, an extra byte array. Encoding and size
 * throw, and the sequence number is fixed at 0.
 */
package sg.bigo.bigowebsocket.linkdwrapper.i;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class CheckCookieRes implements ProtoMessage {
    public static int uriValue = 0x00000199; 
    public static short typeCode = 5;
    public byte[] cookie;
    public int status;
    public byte[] extra;
    
    
    @Override
    public ByteBuffer marshall(ByteBuffer buff) {
        throw new UnsupportedOperationException("PCheckCookieRes marshall unsupport.");
    }

    @Override
    public int size() {
        throw new UnsupportedOperationException("PCheckCookieRes size unsupport.");
    }

    @Override
    public void unmarshall(ByteBuffer vBuffer) throws InvalidProtocolData {
        try{
            vBuffer.getLong();
            vBuffer.getInt();
            ProtoUtils.skipString(vBuffer);
            cookie = ProtoUtils.getBytes(vBuffer);
            status = vBuffer.getInt();
            // When the body ends right after status, extra keeps its previous value, which is null
            // on a new object, so the shorter body still decodes without error.
            if(vBuffer.remaining()>0){
                this.extra = ProtoUtils.getBytes(vBuffer);
            }
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public int uri() {
        return uriValue;
    }

    @Override
    public int getSeq() {
        return 0;
    }

    @Override
    public void setSeq(int seq) {
        
    }
}
