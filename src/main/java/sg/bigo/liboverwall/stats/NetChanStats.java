/*
 * Keeps attempt and success counters for a named channel and serves them over the INetChan Binder
 * interface. recordAttempt and recordSuccess grow the counters. getStat derives a state from the
 * counters, fills a single reused entity with the counters, the callback's extras and this
 * object's own extras, and returns that entity. reset zeroes everything. When a Callback is set,
 * each getStat asks it for extras and then tells it to flush.
 */
package sg.bigo.liboverwall.stats;

import java.util.HashMap;
import java.util.Map;

import sg.bigo.liboverwall.INetChan;
import sg.bigo.liboverwall.INetChanStatEntity;

public class NetChanStats extends INetChan.Stub {
    public interface Callback {
        void flush();

        Map<String, String> getExtra();
    }

    public String netChanName;
    private Callback mCallback;
    /**
     * A single entity is reused by every getStat call, so a value returned earlier changes on the
     * next call.
     */
    private INetChanStatEntity mStatEntity;
    private int mState;
    private int mCnt;
    private int mCntSuc;
    private String mIp;
    protected HashMap<String, String> mExtra;

    public NetChanStats(String netChanName) {
        super();
        this.netChanName = "";
        this.mStatEntity = new INetChanStatEntity();
        this.mState = 0;
        this.mCnt = 0;
        this.mCntSuc = 0;
        this.mIp = "";
        this.mExtra = new HashMap<>();
        this.netChanName = netChanName;
    }

    public NetChanStats(String netChanName, Callback callback) {
        super();
        this.netChanName = "";
        this.mStatEntity = new INetChanStatEntity();
        this.mState = 0;
        this.mCnt = 0;
        this.mCntSuc = 0;
        this.mIp = "";
        this.mExtra = new HashMap<>();
        this.netChanName = netChanName;
        this.mCallback = callback;
    }

    private void flushCallback() {
        if(this.mCallback != null) {
            this.mStatEntity.extra.putAll(this.mCallback.getExtra());
            this.mCallback.flush();
        }
    }

    @Override
    public INetChanStatEntity getStat() {
        // State is derived from the success ratio: 1 good, 2 fair, 3 poor.
        if(this.mCnt != 0) {
            // Example: 19 of 20 gives 0.95 and state 1, 17 of 20 gives 0.85 and state 2, and 16 of
            // 20 gives 0.8 and state 3. With no attempts the previous state is kept.
            double ratio = ((double)this.mCntSuc) / ((double)this.mCnt);
            if(ratio >= 0.95) {
                this.mState = 1;
            }
            else if(ratio >= 0.85) {
                this.mState = 2;
            }
            else {
                this.mState = 3;
            }
        }

        this.mStatEntity.mNetChanName = this.netChanName;
        this.mStatEntity.mCnt = this.mCnt;
        this.mStatEntity.mCntSuc = this.mCntSuc;
        this.mStatEntity.mState = this.mState;
        this.mStatEntity.ip = this.mIp;
        this.mStatEntity.extra.clear();
        this.flushCallback();
        // These are added after the callback's extras, so when a key is present in both, this
        // object's value wins.
        this.mStatEntity.extra.putAll(this.mExtra);
        // When nothing was recorded the result is null, even though the entity and the callback
        // have already been updated.
        if(this.mStatEntity.mCnt == 0 && this.mStatEntity.mCntSuc == 0) {
            return null;
        }

        return this.mStatEntity;
    }

    public void recordAttempt() {
        ++this.mCnt;
    }

    public void recordSuccess() {
        // A success also counts as an attempt, so mCnt is the total and mCntSuc never exceeds it.
        ++this.mCnt;
        ++this.mCntSuc;
    }

    public String getNetChanName() {
        return this.netChanName;
    }

    @Override
    public void reset() {
        this.mState = 0;
        this.mCnt = 0;
        this.mCntSuc = 0;
        this.mIp = "";
        this.mExtra.clear();
    }
}
