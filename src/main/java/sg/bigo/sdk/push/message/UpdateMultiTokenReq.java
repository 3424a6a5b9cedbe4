/*
 * Write-only request carrying an app id, a uid, an old uid, a version, a brand, a country, a
 * select type and a token list. A Builder fills it, and marshall writes it in a fixed order that
 * size() must match; unmarshall throws.
 */
package sg.bigo.sdk.push.message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

import sg.bigo.sdk.push.token.TokenInfo;
import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class UpdateMultiTokenReq implements ProtoMessage {
    private int appId;  // 应用id
    private int seq;  // Seq
    private long uid;  // Uid
    private long delUid;  // 删除掉旧的Uid
    private int version;
    private int selectType;
    private int brand;  // 手机品牌
    private String country;  // 国家
    private Collection<TokenInfo> tokens;  // Token列表

    public UpdateMultiTokenReq() {
    }

    @Override
    public int uri() {
        return 3996;
    }

    @Override
    public int size() {
        // The fixed part is 40 bytes: six ints (appId, seq, the constant 1, version, brand,
        // selectType) and two longs (uid, delUid). Country and tokens add their encoded sizes.
        return ProtoUtils.sizeOf(country) + (4 + 4 + 8 + 8 + 4 + 4 + 4 + 4 + ProtoUtils.sizeOf(tokens));
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(appId);
        out.putInt(seq);
        out.putLong(uid);
        out.putLong(delUid);
        // A constant 1 sits between delUid and version in the wire layout.
        out.putInt(1);
        out.putInt(version);
        out.putInt(brand);
        ProtoUtils.putString(out, country);
        ProtoUtils.putCollection(out, tokens, TokenInfo.class);
        // selectType is written last, after the variable-length country and tokens, so a reader
        // reaches it only after both.
        out.putInt(selectType);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        throw new UnsupportedOperationException("PCS_UpdateMultiTokenReq_64Bit not support unmarshall");
    }

    /**
     * Log text. Each token is followed by a comma, so the list ends with one, and a null token
     * prints as null.
     */
    public String describe() {
        final StringBuilder sb = new StringBuilder();
        sb.append("appId:");
        sb.append(appId);
        sb.append(", uid:");
        sb.append(uid);
        sb.append(", delUid:");
        sb.append(delUid);
        sb.append(", selectType:");
        sb.append(selectType);
        sb.append(", version:");
        sb.append(version);
        sb.append(", brand:");
        sb.append(brand);
        sb.append(", country:");
        sb.append(country);
        sb.append(", tokens=[");
        if (tokens != null) {
            for (TokenInfo token : tokens) {
                sb.append(token != null ? token.describe() : "null");
                sb.append(",");
            }
        }
        sb.append("]");

        return sb.toString();
    }

    @Override
    public int getSeq() {
        return seq;
    }

    @Override
    public void setSeq(int seq) {
        this.seq = seq;
    }

    public static class Builder {
        private UpdateMultiTokenReq req;

        /**
         * Defaults: no old uid, version 0, brand 99, no country and no tokens. selectType stays 0,
         * and seq is set later through setSeq.
         */
        public Builder(int appId, long uid) {
            req = new UpdateMultiTokenReq();

            req.appId = appId;
            req.uid = uid;
            req.delUid = 0;
            req.version = 0;
            req.brand = 99;
            req.country = null;
            req.tokens = null;
        }

        public Builder selectType(int selectType) {
            req.selectType = selectType;
            return this;
        }

        public Builder version(int version) {
            req.version = version;
            return this;
        }

        public Builder delUid(long delUid) {
            req.delUid = delUid;
            return this;
        }

        public Builder brand(int brand) {
            req.brand = brand;
            return this;
        }

        public Builder country(String country) {
            req.country = country;
            return this;
        }

        /**
         * Synchronized on the builder. It creates the list on first use and keeps tokens in call
         * order.
         */
        public synchronized Builder addToken(int seq, long expiredIn, String rawToken) {
            if (req.tokens == null) {
                req.tokens = new ArrayList<>();
            }

            TokenInfo tokenInfo = new TokenInfo(seq, expiredIn, rawToken);
            req.tokens.add(tokenInfo);
            return this;
        }

        /**
         * Returns the builder's own instance, so later builder calls also change the request
         * already built.
         */
        public UpdateMultiTokenReq build() {
            return req;
        }
    }
}
