/*
 * Gson data model for a web app info response. An envelope of code, status, message and success
 * flag wraps a WebAppInfo payload. createFromJson parses the whole tree in one call, mapping each
 * JSON key onto the field of the same name.
 */
package sg.bigo.webcache.core.webapp.models;

import com.google.gson.GsonBuilder;

public class AppResInfo {

    public int code;
    public int  status;
    public WebAppInfo data;
    public String  msg;
    public boolean success;

    public AppResInfo() {
    }

    /**
     * Builds a new default Gson on each call; malformed JSON surfaces as an exception from
     * fromJson.
     */
    public static AppResInfo createFromJson(String appInfo) throws Exception{
        return new GsonBuilder().create().fromJson(appInfo, AppResInfo.class);
    }

    @Override
    public String toString() {
        return "AppResInfo{" +
                "code=" + code +
                ", status=" + status +
                ", data=" + data +
                ", msg='" + msg + '\'' +
                ", success=" + success +
                '}';
    }

    public AppResInfo(int code, int status, WebAppInfo data, String msg, boolean success) {
        this.code = code;
        this.status = status;
        this.data = data;
        this.msg = msg;
        this.success = success;
    }

    /**
     * Field names are the JSON keys as written, so diff_version and bundle_url must keep their
     * underscores for Gson to fill them.
     */
    public static class WebAppInfo {
        public int id;
        public String name;
        public int version;
        public int diff_version;
        /**
         * Boxed, so a response without a timestamp leaves it null, while missing int fields read
         * as 0 and missing booleans as false.
         */
        public Long timestamp;
        public String url;
        public boolean enabled;
        public String bundle_url;

        public WebAppInfo() {
        }

        /**
         * Returns the int id widened to long.
         */
        public long get_id() {
            return id;
        }

        @Override
        public String toString() {
            return "WebAppInfo{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", version=" + version +
                    ", diff_version=" + diff_version +
                    ", timestamp=" + timestamp +
                    ", url='" + url + '\'' +
                    ", enabled=" + enabled +
                    ", bundle_url='" + bundle_url + '\'' +
                    '}';
        }

        /**
         * Field-for-field constructor for building an instance without parsing JSON.
         */
        public WebAppInfo(int id, String name, int version, int diff_version, Long timestamp, String url, boolean enabled, String bundle_url) {
            this.id = id;
            this.name = name;
            this.version = version;
            this.diff_version = diff_version;
            this.timestamp = timestamp;
            this.url = url;
            this.enabled = enabled;
            this.bundle_url = bundle_url;
        }
    }

}
