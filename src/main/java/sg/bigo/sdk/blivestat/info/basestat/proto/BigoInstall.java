/*
 * Install record sent under StateCodes.baseKey. Its wire form is the StaticsInfo stream with
 * countryCode appended at the end.
 */
package sg.bigo.sdk.blivestat.info.basestat.proto;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.sdk.blivestat.state.StateCodes;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class BigoInstall extends StaticsInfo implements Serializable {
    private static final long serialVersionUID = 8890539842119273482L;

    @Override // sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfo, sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo, sg.bigo.svcapi.proto.Marshallable
    public ByteBuffer marshall(ByteBuffer out) {
        // The parent writes its whole layout first; countryCode has to follow it so the byte order
        // matches unmarshall.
        super.marshall(out);
        ProtoUtils.marshall(out, this.countryCode);
        return out;
    }

    @Override // sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfo, sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo, sg.bigo.svcapi.proto.Marshallable
    public int size() {
        // Counts the same bytes marshall writes, so a buffer sized from this holds the appended
        // countryCode.
        return super.size() + ProtoUtils.calcMarshallSize(this.countryCode);
    }

    @Override // sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfo, sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo
    public String toString() {
        return " BigoInstall { : country=" + this.countryCode + "}" + super.toString();
    }

    @Override // sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfo, sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo, sg.bigo.svcapi.proto.Marshallable
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        // The parent raises its own InvalidProtocolData for a short buffer; the local try handles
        // the last string only.
        super.unmarshall(in);
        try {
            this.countryCode = ProtoUtils.unMarshallShortString(in);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override // sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfo
    public int uri() {
        return StateCodes.baseKey;
    }
}
