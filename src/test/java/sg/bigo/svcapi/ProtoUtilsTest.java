// Tests sg.bigo.svcapi, which was written from its callers because the package was missing.
package sg.bigo.svcapi;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.*;
import org.junit.Test;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.Marshallable;
import sg.bigo.svcapi.proto.ProtoUtils;

public class ProtoUtilsTest {

    public static class Sample implements Marshallable {
        int i;
        short s;
        String str;
        byte[] bytes;
        final List<Sample> list = new ArrayList<>();
        final Map<Long, String> map = new HashMap<>();

        @Override
        public ByteBuffer marshall(ByteBuffer out) {
            out.putInt(i).putShort(s);
            ProtoUtils.putString(out, str);
            ProtoUtils.putBytes(out, bytes);
            ProtoUtils.putList(out, list, Sample.class);
            ProtoUtils.putMap(out, map, String.class);
            return out;
        }
        @Override
        public int size() {
            return 6 + ProtoUtils.sizeOfString(str) + ProtoUtils.sizeOfBytes(bytes)
                    + ProtoUtils.sizeOfList(list) + ProtoUtils.sizeOfMap(map);
        }
        @Override
        public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
            i = in.getInt();
            s = in.getShort();
            str = ProtoUtils.getString(in);
            bytes = ProtoUtils.getBytes(in);
            ProtoUtils.getList(in, list, Sample.class);
            ProtoUtils.getMap(in, map, Long.class, String.class);
        }
    }

    private static ByteBuffer framedSample() {
        Sample sample = new Sample();
        sample.i = -7;
        sample.s = (short) 0xBEEF;
        sample.str = "héllo";
        sample.bytes = new byte[] {1, 2, 3};
        sample.list.add(new Sample());
        sample.map.put(42L, "answer");
        ByteBuffer packet = ProtoUtils.encodeWithUri(77, sample);
        assertEquals(77, ProtoUtils.readUri(packet));
        ProtoUtils.prepareBuffer(packet);
        return packet;
    }

    @Test
    public void sampleReadsBackEqual() throws InvalidProtocolData {
        ByteBuffer packet = framedSample();
        Sample out = new Sample();
        out.unmarshall(packet);
        assertEquals(0, packet.remaining());
        assertEquals("-7/-16657/héllo", out.i + "/" + out.s + "/" + out.str);
        assertArrayEquals(new byte[] {1, 2, 3}, out.bytes);
        assertEquals(1, out.list.size());
        assertEquals(Collections.singletonMap(42L, "answer"), out.map);
    }

    @Test(expected = InvalidProtocolData.class)
    public void shortBufferRaisesInvalidProtocolData() throws InvalidProtocolData {
        ByteBuffer packet = framedSample();
        packet.limit(packet.limit() - 3);
        new Sample().unmarshall(packet);
    }
}
