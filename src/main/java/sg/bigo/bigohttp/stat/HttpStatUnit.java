/*
 * Collects HTTP statistics for one uri as byte counters, four sample lists A to D and three
 * tallies of codes and host names, then flattens them for reporting. Callers fill the public
 * fields and lists directly and the tallies through the add methods, call calculate to derive the
 * counts, averages and JSON strings, and then call toEventsMap to get every value as a string.
 * Instances also travel through Parcel, which carries only scalar and string fields; the lists and
 * maps are left out, so calculate must run before parceling for the derived values to survive.
 */
package sg.bigo.bigohttp.stat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.bigohttp.BigoHttpLog;

public class HttpStatUnit implements Parcelable {
    /**
     * Integer mean of the matching mTotal list, set by calculate; it passes through a short cast,
     * so a mean outside -32768..32767 wraps.
     */
    public int avg_distA;
    public int avg_distB;
    public int avg_distC;
    public int avg_distD;
    public int channel;
    public String uri;
    /**
     * Rebuilds an instance through the Parcel constructor, which must read fields in the exact
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<HttpStatUnit> CREATOR = new Parcelable.Creator<HttpStatUnit>() {
        @Override
        public HttpStatUnit createFromParcel(Parcel parcel) {
            return new HttpStatUnit(parcel);
        }

        @Override
        public HttpStatUnit[] newArray(int size) {
            return new HttpStatUnit[size];
        }
    };
    private static final String TAG = "HttpStatUnit";
    /**
     * JSON text derived in calculate from mNot200ReplyCodes; like c_noreply_other_codes and
     * c_host_name, it becomes an empty string when its map is empty.
     */
    public String c_reply_others;
    /**
     * Raw samples; calculate turns each list's size into the matching c_dist value and its mean
     * into the matching avg_dist value.
     */
    public ArrayList<Integer> mTotalA = new ArrayList<>();
    public ArrayList<Integer> mTotalB = new ArrayList<>();
    public ArrayList<Integer> mTotalC = new ArrayList<>();
    public ArrayList<Integer> mTotalD = new ArrayList<>();
    /**
     * Occurrence counts per key, filled by the add methods and turned into JSON by calculate.
     */
    public HashMap<String, Integer> mNoReplyOtherCodes = new HashMap<>();
    public HashMap<Integer, Integer> mNot200ReplyCodes = new HashMap<>();
    public HashMap<String, Integer> mHostName = new HashMap<>();
    /**
     * Byte counters wrap past 127: incrementing 127 yields -128, and toEventsMap prints the signed
     * value.
     */
    public byte preConnect = 0;
    public int strategy = 0;
    public byte net = 0;
    /**
     * Stored as signed ints; toEventsMap masks them to unsigned, so -1 prints as 4294967295.
     */
    public int c_ip = 0;
    public int s_ip = 0;
    public byte c_total = 0;
    public byte c_total_noreply = 0;
    public byte c_total_retry = 0;
    public byte c_total_retry_suc = 0;
    public byte c_total_req_token = 0;
    public byte c_total_req_token_suc = 0;
    public byte c_noreply_dns_err = 0;
    public byte c_noreply_connect_err = 0;
    public byte c_noreply_ssl_err = 0;
    public byte c_noreply_token_err = 0;
    public byte c_noreply_readbody_err = 0;
    public byte c_noreply_other_err = 0;
    public String c_noreply_other_codes;
    public byte c_reply_200 = 0;
    public byte c_reply_200_req_token = 0;
    public String c_host_name;
    /**
     * Sample counts set by calculate as list sizes cast to byte.
     */
    public byte c_distA = 0;
    public byte c_distB = 0;
    public byte c_distC = 0;
    public byte c_distD = 0;

    public HttpStatUnit() {
    }

    /**
     * Reads in the same order as writeToParcel; a field added or moved in one must be changed in
     * the other too, or every later field is misread.
     */
    protected HttpStatUnit(Parcel parcel) {
        this.uri = parcel.readString();
        this.preConnect = parcel.readByte();
        this.channel = parcel.readInt();
        this.strategy = parcel.readInt();
        this.net = parcel.readByte();
        this.c_ip = parcel.readInt();
        this.s_ip = parcel.readInt();
        this.c_total = parcel.readByte();
        this.c_total_noreply = parcel.readByte();
        this.c_total_retry = parcel.readByte();
        this.c_total_retry_suc = parcel.readByte();
        this.c_total_req_token = parcel.readByte();
        this.c_total_req_token_suc = parcel.readByte();
        this.c_noreply_dns_err = parcel.readByte();
        this.c_noreply_connect_err = parcel.readByte();
        this.c_noreply_ssl_err = parcel.readByte();
        this.c_noreply_token_err = parcel.readByte();
        this.c_noreply_readbody_err = parcel.readByte();
        this.c_noreply_other_err = parcel.readByte();
        this.c_noreply_other_codes = parcel.readString();
        this.c_reply_200 = parcel.readByte();
        this.c_reply_200_req_token = parcel.readByte();
        this.c_reply_others = parcel.readString();
        this.c_host_name = parcel.readString();
        this.c_distA = parcel.readByte();
        this.c_distB = parcel.readByte();
        this.c_distC = parcel.readByte();
        this.c_distD = parcel.readByte();
        this.avg_distA = parcel.readInt();
        this.avg_distB = parcel.readInt();
        this.avg_distC = parcel.readInt();
        this.avg_distD = parcel.readInt();
    }

    /**
     * Logs each key and value between begin and end markers, with the end marker carrying the sum
     * of all value lengths: for {a="xy", b="z"} it reports size 3.
     */
    public static void printStatEvents(HashMap<String, String> hashMap) {
        long totalSize = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("\n=================begin====================");
        Iterator<String> it = hashMap.keySet().iterator();
        while (true) {
            // sizeSoFar holds the total from earlier iterations, so when the iterator runs out it
            // is the total over every entry.
            long sizeSoFar = totalSize;
            if (!it.hasNext()) {
                BigoHttpLog.info(TAG, sb.append("\n=================end size:" + sizeSoFar + "====================\n").toString());
                return;
            }
            String next = it.next();
            sb.append("\n[" + next + "] " + hashMap.get(next));
            totalSize = hashMap.get(next).length() + sizeSoFar;
        }
    }

    /**
     * Null or empty host names are ignored, unlike in the other two add methods, which count any
     * key.
     */
    public void addHostName(String hostName) {
        int count;
        if (!TextUtils.isEmpty(hostName)) {
            if (this.mHostName.containsKey(hostName)) {
                count = this.mHostName.get(hostName).intValue();
            } else {
                count = 0;
            }
            this.mHostName.put(hostName, Integer.valueOf(count + 1));
        }
    }

    /**
     * Starts a new key at 1 and increments an existing one: two calls with the same code leave a
     * count of 2.
     */
    public void addNoReplyOtherCode(String code) {
        int count;
        if (this.mNoReplyOtherCodes.containsKey(code)) {
            count = this.mNoReplyOtherCodes.get(code).intValue();
        } else {
            count = 0;
        }
        this.mNoReplyOtherCodes.put(code, Integer.valueOf(count + 1));
    }

    /**
     * Same counting as addNoReplyOtherCode, keyed by the numeric code: calling with 404 twice
     * leaves {404=2}.
     */
    public void addNot200ReplyCode(Integer code) {
        int count;
        if (this.mNot200ReplyCodes.containsKey(code)) {
            count = this.mNot200ReplyCodes.get(code).intValue();
        } else {
            count = 0;
        }
        this.mNot200ReplyCodes.put(code, Integer.valueOf(count + 1));
    }

    /**
     * Recomputes every derived field from the current lists and maps, overwriting earlier results,
     * so it must run before toEventsMap or parceling for those values to be current.
     */
    public void calculate() {
        this.c_distA = (byte) this.mTotalA.size();
        this.c_distB = (byte) this.mTotalB.size();
        this.c_distC = (byte) this.mTotalC.size();
        this.c_distD = (byte) this.mTotalD.size();
        int next = 0;
        // The guard tests the byte count, so a list whose size casts to zero or a negative byte,
        // such as 128 or 256 samples, also reports an average of 0.
        if (this.c_distA > 0) {
            int sumA = 0;
            for (int i = 0; i < this.mTotalA.size(); i++) {
                sumA += this.mTotalA.get(i).intValue();
            }
            // Integer division, then a short cast: samples 10, 20 and 25 give 55 / 3 = 18.
            this.avg_distA = (short) (sumA / this.c_distA);
        } else {
            this.avg_distA = 0;
        }
        if (this.c_distB > 0) {
            int sumB = 0;
            for (int i = 0; i < this.mTotalB.size(); i++) {
                sumB += this.mTotalB.get(i).intValue();
            }
            this.avg_distB = (short) (sumB / this.c_distB);
        } else {
            this.avg_distB = 0;
        }
        if (this.c_distC > 0) {
            int sumC = 0;
            for (int i = 0; i < this.mTotalC.size(); i++) {
                sumC += this.mTotalC.get(i).intValue();
            }
            this.avg_distC = (short) (sumC / this.c_distC);
        } else {
            this.avg_distC = 0;
        }
        if (this.c_distD > 0) {
            int sumD = 0;
            // Same summation as the loops above, written as an index-driven while loop.
            while (true) {
                int index = next;
                if (index >= this.mTotalD.size()) {
                    break;
                }
                sumD = this.mTotalD.get(index).intValue() + sumD;
                next = index + 1;
            }
            this.avg_distD = (short) (sumD / this.c_distD);
        } else {
            this.avg_distD = 0;
        }
        if (this.mNot200ReplyCodes.size() > 0) {
            JSONObject replyCodesJson = new JSONObject();
            for (Integer code : this.mNot200ReplyCodes.keySet()) {
                Integer count = this.mNot200ReplyCodes.get(code);
                try {
                    // Masking with 4294967295L prints each int as its unsigned 32-bit value, so -1
                    // becomes "4294967295" and non-negative values print unchanged; {404=2}
                    // becomes {"404":"2"}.
                    replyCodesJson.put(String.valueOf(code.intValue() & 4294967295L), String.valueOf(count.intValue() & 4294967295L));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.c_reply_others = replyCodesJson.toString();
            // Guards against a null result from toString, keeping the field non-null for parceling
            // and reporting.
            if (this.c_reply_others == null) {
                this.c_reply_others = "";
            }
        } else {
            this.c_reply_others = "";
        }
        if (this.mHostName.size() > 0) {
            JSONObject hostNamesJson = new JSONObject();
            for (String hostName : this.mHostName.keySet()) {
                if (hostName != null) {
                    Integer count = this.mHostName.get(hostName);
                    try {
                        hostNamesJson.put(hostName, String.valueOf(count.intValue() & 4294967295L));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            this.c_host_name = hostNamesJson.toString();
            if (this.c_host_name == null) {
                this.c_host_name = "";
            }
        } else {
            this.c_host_name = "";
        }
        if (this.mNoReplyOtherCodes.size() > 0) {
            JSONObject otherCodesJson = new JSONObject();
            for (String code : this.mNoReplyOtherCodes.keySet()) {
                Integer count = this.mNoReplyOtherCodes.get(code);
                try {
                    // String.valueOf turns a null key into the text "null".
                    otherCodesJson.put(String.valueOf(code), String.valueOf(count.intValue() & 4294967295L));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.c_noreply_other_codes = otherCodesJson.toString();
            if (this.c_noreply_other_codes == null) {
                this.c_noreply_other_codes = "";
            }
        } else {
            this.c_noreply_other_codes = "";
        }
    }

    /**
     * Turns every scalar field into a decimal string under its report key, with a to d in lower
     * case for the dist fields. Byte fields print signed, while c_ip and s_ip are masked to
     * unsigned. The derived fields are read as they stand, so calculate must run first; the two
     * JSON fields fall back to empty strings, but uri and c_noreply_other_codes are stored as they
     * are, possibly null.
     */
    public HashMap<String, String> toEventsMap() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uri", this.uri);
        hashMap.put("preConnect", String.valueOf((int) this.preConnect));
        hashMap.put("channel", String.valueOf(this.channel));
        hashMap.put("strategy", String.valueOf(this.strategy));
        hashMap.put("net", String.valueOf((int) this.net));
        hashMap.put("c_ip", String.valueOf(this.c_ip & 4294967295L));
        hashMap.put("s_ip", String.valueOf(this.s_ip & 4294967295L));
        hashMap.put("c_total", String.valueOf((int) this.c_total));
        hashMap.put("c_total_noreply", String.valueOf((int) this.c_total_noreply));
        hashMap.put("c_total_retry", String.valueOf((int) this.c_total_retry));
        hashMap.put("c_total_retry_suc", String.valueOf((int) this.c_total_retry_suc));
        hashMap.put("c_total_req_token", String.valueOf((int) this.c_total_req_token));
        hashMap.put("c_total_req_token_suc", String.valueOf((int) this.c_total_req_token_suc));
        hashMap.put("c_noreply_dns_err", String.valueOf((int) this.c_noreply_dns_err));
        hashMap.put("c_noreply_connect_err", String.valueOf((int) this.c_noreply_connect_err));
        hashMap.put("c_noreply_ssl_err", String.valueOf((int) this.c_noreply_ssl_err));
        hashMap.put("c_noreply_token_err", String.valueOf((int) this.c_noreply_token_err));
        hashMap.put("c_noreply_readbody_err", String.valueOf((int) this.c_noreply_readbody_err));
        hashMap.put("c_noreply_other_err", String.valueOf((int) this.c_noreply_other_err));
        hashMap.put("c_noreply_other_codes", this.c_noreply_other_codes);
        hashMap.put("c_reply_200", String.valueOf((int) this.c_reply_200));
        hashMap.put("c_reply_200_req_token", String.valueOf((int) this.c_reply_200_req_token));
        hashMap.put("c_reply_others", !TextUtils.isEmpty(this.c_reply_others) ? this.c_reply_others : "");
        hashMap.put("c_host_name", !TextUtils.isEmpty(this.c_host_name) ? this.c_host_name : "");
        hashMap.put("c_dista", String.valueOf((int) this.c_distA));
        hashMap.put("c_distb", String.valueOf((int) this.c_distB));
        hashMap.put("c_distc", String.valueOf((int) this.c_distC));
        hashMap.put("c_distd", String.valueOf((int) this.c_distD));
        hashMap.put("avg_dista", String.valueOf(this.avg_distA));
        hashMap.put("avg_distb", String.valueOf(this.avg_distB));
        hashMap.put("avg_distc", String.valueOf(this.avg_distC));
        hashMap.put("avg_distd", String.valueOf(this.avg_distD));
        return hashMap;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.uri);
        parcel.writeByte(this.preConnect);
        parcel.writeInt(this.channel);
        parcel.writeInt(this.strategy);
        parcel.writeByte(this.net);
        parcel.writeInt(this.c_ip);
        parcel.writeInt(this.s_ip);
        parcel.writeByte(this.c_total);
        parcel.writeByte(this.c_total_noreply);
        parcel.writeByte(this.c_total_retry);
        parcel.writeByte(this.c_total_retry_suc);
        parcel.writeByte(this.c_total_req_token);
        parcel.writeByte(this.c_total_req_token_suc);
        parcel.writeByte(this.c_noreply_dns_err);
        parcel.writeByte(this.c_noreply_connect_err);
        parcel.writeByte(this.c_noreply_ssl_err);
        parcel.writeByte(this.c_noreply_token_err);
        parcel.writeByte(this.c_noreply_readbody_err);
        parcel.writeByte(this.c_noreply_other_err);
        parcel.writeString(this.c_noreply_other_codes);
        parcel.writeByte(this.c_reply_200);
        parcel.writeByte(this.c_reply_200_req_token);
        parcel.writeString(this.c_reply_others);
        parcel.writeString(this.c_host_name);
        parcel.writeByte(this.c_distA);
        parcel.writeByte(this.c_distB);
        parcel.writeByte(this.c_distC);
        parcel.writeByte(this.c_distD);
        parcel.writeInt(this.avg_distA);
        parcel.writeInt(this.avg_distB);
        parcel.writeInt(this.avg_distC);
        parcel.writeInt(this.avg_distD);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
