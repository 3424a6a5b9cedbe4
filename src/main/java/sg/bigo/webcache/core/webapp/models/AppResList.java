/*
 * Gson data model for a resource list response: a single resources array. Each entry describes one
 * cached file by its URL, local path, MIME type, MD5, encoding and a header string. createFromJson
 * turns the JSON text into this tree with a default Gson.
 */
package sg.bigo.webcache.core.webapp.models;

import com.google.gson.GsonBuilder;

import java.util.List;

public class AppResList {

    /**
     * Left null when the JSON has no "resources" key, so callers must check it before iterating.
     */
    public List<CacheResInfo> resources;

    public static AppResList createFromJson(String resList) throws Exception{
        return new GsonBuilder().create().fromJson(resList, AppResList.class);
    }

    public static class CacheResInfo {
        public String url;
        public String path;
        public String mime;
        public String md5;
        public String encode;
        public String header;

        public CacheResInfo() {
        }

        @Override
        public String toString() {
            return "CacheResInfo{" +
                    "url='" + url + '\'' +
                    ", path='" + path + '\'' +
                    ", mime='" + mime + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", encode='" + encode + '\'' +
                    ", header='" + header + '\'' +
                    '}';
        }

        /**
         * Field-for-field constructor for building entries without parsing JSON.
         */
        public CacheResInfo(String url, String path, String mime, String md5, String encode, String header) {
            this.url = url;
            this.path = path;
            this.mime = mime;
            this.md5 = md5;
            this.encode = encode;
            this.header = header;
        }
    }

}
