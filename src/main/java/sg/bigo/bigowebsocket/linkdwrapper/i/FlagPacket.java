package sg.bigo.bigowebsocket.linkdwrapper.i;

import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;

public class FlagPacket implements ProtoMessage {
    private short flags = 0;
    public int seq = 0;
    
    @Override
    public ByteBuffer marshall(ByteBuffer buff) {
        buff.putShort(flags);
        buff.putInt(seq);
        return buff;
    }

    @Override
    public void unmarshall(ByteBuffer buff) {
        flags = buff.getShort();
        seq = buff.getInt();
    }

    
    @Override
    public int getSeq() {
        return seq;
    }

    @Override
    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Screen on clears bit 0x01 and screen off sets it. Other bits of flags are left as they are.
     */
    public void setFlag(boolean screenOn) {
        if (screenOn)
            flags &= (~0x01);
        else 
            flags |= (0x01);
    }
    
    @Override
    public int size() {
        // 2 for the short flags plus 4 for the int seq.
        return 6;
    }

    @Override
    public int uri() {
        return 921;
    }

}
