/*
 * Encode-only header record: the StaticsInfo layout followed by mcc as a 4-byte int, sdkversion as
 * one byte and the rom string. It does not override uri, so uri() returns the parent's 0, and it
 * does not append countryCode.
 */
package sg.bigo.sdk.blivestat.info.basestat.proto;

import java.nio.ByteBuffer;

import sg.bigo.svcapi.proto.ProtoUtils;

public class HeadBaseStaticsInfo extends StaticsInfo {
    public int mcc;
    public String rom;
    public byte sdkversion;

    @Override // sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfo, sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo, sg.bigo.svcapi.proto.Marshallable
    public ByteBuffer marshall(ByteBuffer out) {
        super.marshall(out);
        out.putInt(this.mcc);
        out.put(this.sdkversion);
        ProtoUtils.marshall(out, this.rom);
        return out;
    }

    @Override // sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfo, sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo, sg.bigo.svcapi.proto.Marshallable
    public int size() {
        // 4 and 1 are the sizes of the mcc int and the sdkversion byte that marshall writes.
        return super.size() + 4 + 1 + ProtoUtils.calcMarshallSize(this.rom);
    }

    @Override // sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfo, sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo
    public String toString() {
        return "HeadBaseStaticsInfo{mcc=" + this.mcc + ", sdkversion=" + ((int) this.sdkversion) + ", rom=" + this.rom + '}' + super.toString();
    }

    @Override // sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfo, sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo, sg.bigo.svcapi.proto.Marshallable
    public void unmarshall(ByteBuffer in) {
        // Decoding is refused outright, so this type can only be written, never read back.
        throw new UnsupportedOperationException("HeadBaseStaticsInfo do not support unmarshall.");
    }
}
