/*
 * Parses a JSON document into a list of per-project config records, each holding an app id,
 * project, url, domain, path and a numeric update value, using a default Gson instance.
 */
package sg.bigo.webcache.core.webpreload.models;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class LocalConfigs {

    /**
     * Starts as an empty list, so JSON without a configs key yields no entries rather than null;
     * an explicit null in the JSON replaces it.
     */
    public List<Config> configs = new ArrayList<>();

    public static class Config {

        public String appid;
        public String project;
        public String url;
        public String domain;
        public String path;
        public long update;

        public Config(String appid, String project, String url, String domain, String path,
            long update) {
            this.appid = appid;
            this.project = project;
            this.url = url;
            this.domain = domain;
            this.path = path;
            this.update = update;
        }

        @Override public String toString() {
            return "Config{" +
                "appid='" + appid + '\'' +
                ", project='" + project + '\'' +
                ", url='" + url + '\'' +
                ", domain='" + domain + '\'' +
                ", path='" + path + '\'' +
                ", update=" + update +
                '}';
        }
    }

    /**
     * JSON keys must match the field names exactly, since no naming policy or annotations are set;
     * parse errors propagate to the caller.
     */
    public static LocalConfigs createFromJson(String json) throws Exception {
        GsonBuilder gson = new GsonBuilder();
        return gson.create().fromJson(json, LocalConfigs.class);
    }
}
