/*
 * Marshallable record of one push token with its type and an uptime value, plus static helpers
 * that map raw type codes onto the channel types used elsewhere. marshall and unmarshall use the
 * same field order, int type, long uptime, then the string, and size must match what marshall
 * writes. toClientTokens converts stored records into ClientToken values for upload.
 */
package sg.bigo.sdk.push.token;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.Marshallable;
import sg.bigo.svcapi.proto.ProtoUtils;

public class TokenInfo implements Marshallable {
    private int tokenType;
    private long uptime;
    private String token;

    public TokenInfo() {
    }

    @Nullable
    public static List<ClientToken> toClientTokens(Collection<TokenInfo> collection) {
        // Null or empty input gives null rather than an empty list, so callers must check for
        // null.
        if (collection == null || collection.size() == 0) {
            return null;
        }
        ArrayList arrayList = new ArrayList(collection.size());
        for (TokenInfo tokenInfo : collection) {
            // The stored type is mapped first, so a record with type 6 becomes a ClientToken of
            // type 1, and an unlisted type becomes -1.
            arrayList.add(new ClientToken(mapToTokenType(tokenInfo.getTokenType()), tokenInfo.getToken(), tokenInfo.getUptime()));
        }
        return arrayList;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer byteBuffer) {
        byteBuffer.putInt(this.tokenType);
        byteBuffer.putLong(this.uptime);
        ProtoUtils.marshallString(byteBuffer, this.token);
        return byteBuffer;
    }

    @Override
    public int size() {
        // The 12 bytes are the int type (4) plus the long uptime (8); the string's own size comes
        // from ProtoUtils, so changing marshall means changing this sum.
        return ProtoUtils.calcStringSize(this.token) + 12;
    }

    @Override
    public void unmarshall(ByteBuffer byteBuffer) throws InvalidProtocolData {
        this.tokenType = byteBuffer.getInt();
        this.uptime = byteBuffer.getLong();
        this.token = ProtoUtils.unmarshallString(byteBuffer);
    }

    public long getUptime() {
        return this.uptime;
    }

    public int getTokenType() {
        return this.tokenType;
    }

    public String getToken() {
        return this.token;
    }

    public String describe() {
        return "tokenType:" + this.tokenType + ", uptime:" + this.uptime + ", token:" + this.token;
    }

    public TokenInfo(int tokenType, long uptime, String token) {
        this.tokenType = tokenType;
        this.uptime = uptime;
        this.token = token;
    }

    /**
     * Only 1, 2, 3, 31 and 32 pass unchanged; any other value, including 6, gives -1, unlike
     * mapToTokenType.
     */
    public static int validateTokenType(int tokenType) {
        switch (tokenType) {
            case 1:
            case 2:
            case 3:
            case 31:
            case 32:
                return tokenType;
            default:
                return -1;
        }
    }

    /**
     * Several codes fold into one type, for example 7 gives 2 and 34 gives 32; anything unlisted
     * gives -1.
     */
    public static int mapToTokenType(int code) {
        switch (code) {
            case 1:
            case 6:
            case 22:
            case 23:
                return 1;
            case 2:
            case 7:
                return 2;
            case 3:
            case 8:
                return 3;
            case 31:
            case 33:
                return 31;
            case 32:
            case 34:
                return 32;
            default:
                return -1;
        }
    }
}
