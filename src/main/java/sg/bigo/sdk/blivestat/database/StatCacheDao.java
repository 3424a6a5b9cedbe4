/*
 * Holds one cached stat record (key, payload bytes, priority, creation time and data type) both as
 * a row of the stat_cache table and as an element of the priority queues the loaders return.
 * Equality and hashing use only key and creation time, which lets removeData find a pending insert
 * and drop it from memory. Ordering puts higher priority first and, at equal priority, the earlier
 * creation time first.
 */
package sg.bigo.sdk.blivestat.database;

import java.io.Serializable;

public class StatCacheDao implements Serializable, Comparable<StatCacheDao> {

    /**
     * Captured once when the class loads and read only by the lower-priority branch of compareTo.
     */
    private static long sLoadTime = System.currentTimeMillis();
    private long createTime;
    private int priority;
    private String key;
    private byte[] value;
    private int dataType;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StatCacheDao)) {
            // This object is a StatCacheDao and obj is not, so the identity check in Object.equals
            // makes the result false.
            return super.equals(obj);
        }
        StatCacheDao other = (StatCacheDao) obj;
        return this.key.equals(other.getKey()) && this.createTime == other.getCreateTime();
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDataType() {
        return dataType;
    }

    public String getKey() {
        return key;
    }

    public int getPriority() {
        return priority;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal records hash alike; key must be set
        // before either method is called.
        return key.hashCode() + String.valueOf(createTime).hashCode();
    }

    public void setCreateTime(long mCreateTime) {
        this.createTime = mCreateTime;
    }

    public void setDataType(int mDataType) {
        this.dataType = mDataType;
    }

    public void setKey(String mKey) {
        this.key = mKey;
    }

    public void setPriority(int mPriority) {
        this.priority = mPriority;
    }

    public void setValue(byte[] mValue) {
        this.value = mValue;
    }

    @Override
    public String toString() {
        return "{StatCacheDao : key=" + key + ",priority=" + priority + ",createTime=" + createTime + ",dataType=" + dataType + "}";
    }

    @Override
    public int compareTo(StatCacheDao another) {
        long loadDbTime0 = another.getCreateTime();
        int priority0 = another.getPriority();

        // A PriorityBlockingQueue hands out its least element first, so returning -1 for the
        // higher priority makes that record leave first: priority 100 against 50 gives -1.
        if (this.priority > priority0) {
            return -1;
        } else if (this.priority == priority0) {
            // At equal priority the older record sorts first, e.g. createTime 1000 against 2000
            // gives -1.
            if (this.createTime > loadDbTime0) {
                return 1;
            } else if (this.createTime < loadDbTime0) {
                return -1;
            } else {
                return 0;
            }
        } else {
            // lower priority: compare creation times relative to the class load time
            if (sLoadTime < loadDbTime0 && sLoadTime > this.createTime) {
                // A lower-priority record gets 1 and so sorts after the other, whatever the times
                // are.
                return 1;
            } else if (sLoadTime > loadDbTime0 && sLoadTime < this.createTime) {
                return 1;
            } else {
                return 1;
            }
        }
    }
}
