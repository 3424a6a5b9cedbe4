/*
 * Holds one pending upload: the channel, the item key (used as the path of the file to send), the
 * creation time in ms and the upload type. Gson serializes these fields into the database. create
 * stamps the current time; since trigger_time is unique, a second task created in the same
 * millisecond replaces the first row on insert.
 */
package sg.bigo.framework.service.uploadfile.manage;

public class UploadTask {
    private int channel;
    private String itemKey;
    private long triggerTime;
    private int uploadType;

    public static UploadTask create(int channel, String itemKey, int uploadType) {
        UploadTask task = new UploadTask();
        task.setTriggerTime(System.currentTimeMillis());
        task.setChannel(channel);
        task.setItemKey(itemKey);
        task.setUploadType(uploadType);
        return task;
    }

    public long getTriggerTime() {
        return this.triggerTime;
    }

    public String getItemKey() {
        return this.itemKey;
    }

    public int getUploadType() {
        return this.uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public int getChannel() {
        return this.channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }
}
