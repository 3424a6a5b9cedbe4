/*
 * Holds one network channel's counters for a reporting window (state, attempt and success counts,
 * duration, IP and extra string pairs) and converts them to three forms. marshall and unmarshall
 * use a binary ByteBuffer layout through ProtoUtils, writeToParcel and the Parcel constructor
 * carry the entity across processes, and toJSONObject builds a JSON view. Each writer and its
 * reader must keep the same field order, and only the Parcel form also carries mNetChanName.
 */
package sg.bigo.liboverwall;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.Marshallable;
import sg.bigo.svcapi.proto.ProtoUtils;

public class INetChanStatEntity  implements Parcelable, Marshallable {

    public static final String KEY_STATE 		= "state";
    public static final String KEY_CNT 			= "cnt";
    public static final String KEY_CNT_SUC 		= "cnt_suc";
    public static final String KEY_DURATION 	= "duration";

    public static final String KEY_IP 			= "ip";
    public static final String KEY_EXTRA 		= "extra"; // 扩展字段
    /**
     * State codes run from 0 for unknown to 3 for not OK; nothing in this class computes them.
     */
    public static final int STATE_UNKOWN 		= 0;

    public static final int STATE_ALL_OK 		= 1;

    public static final int STATE_MOSTly_OK 	= 2;
    public static final int STATE_NOT_OK		= 3;

    public int mState			= STATE_UNKOWN;
    public int mCnt				= 0;
    public int mCntSuc			= 0;
    public int mDuration		= 0;
    public String ip 			= "";
    /**
     * Written as a string-to-string map in all three forms.
     */
    public Map<String, String> extra = new HashMap<String, String>();
    
    /**
     * Carried only through Parcel; marshall, toJSONObject and toString leave it out.
     */
    public String mNetChanName	= ""; // 采集链路名字


    public static final Parcelable.Creator<INetChanStatEntity> CREATOR = new Parcelable.Creator<INetChanStatEntity>() {
        @Override
        public INetChanStatEntity createFromParcel(Parcel in) {
            return new INetChanStatEntity(in);
        }

        @Override
        public INetChanStatEntity[] newArray(int size) {
            return new INetChanStatEntity[size];
        }
    };


    /**
     * Returns null if a JSONException occurs; extra becomes a nested JSON object.
     */
    public static JSONObject toJSONObject(INetChanStatEntity entity) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(KEY_CNT, entity.mCnt);
            obj.put(KEY_CNT_SUC, entity.mCntSuc);
            obj.put(KEY_DURATION, entity.mDuration);

            JSONObject extra = new JSONObject();
            for (Map.Entry<String, String> entry : entity.extra.entrySet()) {
                extra.put(entry.getKey(), entry.getValue());
            }
            obj.put(KEY_EXTRA, extra);

            obj.put(KEY_IP, entity.ip);
            obj.put(KEY_STATE, entity.mState);
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        // Four 4-byte ints come first, then ip and extra through ProtoUtils; unmarshall reads them
        // back in exactly this order.
        out.putInt(mState);
        out.putInt(mCnt);
        out.putInt(mCntSuc);
        out.putInt(mDuration);
        ProtoUtils.marshallString(out, ip);
        ProtoUtils.marshallMap(out, extra, String.class);
        return out;
    }

    @Override
    public int size() {
        // Must agree with marshall: 4 ints of 4 bytes each give 16, plus the sizes ProtoUtils
        // reports for ip and extra.
        return 4 * 4 + ProtoUtils.stringSize(ip) + ProtoUtils.mapSize(extra);
    }

    public String toJson() {
        return toJSONObject(this).toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("INetChanStatEntity{");
        sb.append("state=");
        sb.append(mState);
        sb.append(",cnt=");
        sb.append(mCnt);
        sb.append(",cnt_suc=");
        sb.append(mCntSuc);
        sb.append(",duration=");
        sb.append(mDuration);
        sb.append(",ip=");
        sb.append(ip);
        sb.append(",extra=");
        sb.append(extra);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            mState = in.getInt();
            mCnt = in.getInt();
            mCntSuc = in.getInt();
            mDuration = in.getInt();
            ip = ProtoUtils.unmarshallString(in);
            ProtoUtils.unmarshallMap(in, extra, String.class, String.class);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }
    
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mState);
		dest.writeInt(mCnt);
		dest.writeInt(mCntSuc);
		dest.writeInt(mDuration);
		dest.writeString(ip);
		// The constructor's readMap must come at this same position in the read order.
		dest.writeMap(extra);
		dest.writeString(mNetChanName);
	}
	
	public INetChanStatEntity() {
	}
	
	public INetChanStatEntity(Parcel in) {
		mState = in.readInt();
		mCnt = in.readInt();
		mCntSuc = in.readInt();
		mDuration = in.readInt();
		ip = in.readString();
		// Entries go into the map created by the field initializer; the String class loader is
		// enough for string values.
		in.readMap(extra, String.class.getClassLoader());
		mNetChanName = in.readString();
	}
}
