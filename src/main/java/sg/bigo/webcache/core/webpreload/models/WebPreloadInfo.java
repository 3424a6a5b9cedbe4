/*
 * Describes a preloadable web project parsed from JSON: its app id, project name, hash, an
 * injection setting and a list of resources, each with url, md5, mime type, headers string and
 * local path. createFromJson builds it with a default Gson instance, so JSON keys must match the
 * field names.
 */
package sg.bigo.webcache.core.webpreload.models;

import com.google.gson.GsonBuilder;

import java.util.List;

import sg.bigo.webcache.core.webpreload.ResStatus;

public class WebPreloadInfo {
    public String appid;
    public String projectName;
    public String hash;
    public DomainInfo config;
    public List<WebResInfo> resources;

    public static class DomainInfo {
        public String injection;
    }

    public static class WebResInfo {
        public String url;
        public String md5;
        public String mime;
        public String headers;
        public String localPath;
        /**
         * Neither constructor sets this, so it stays null unless the JSON supplies a matching enum
         * name or a caller assigns it; toString leaves it out.
         */
        public ResStatus resStatus;

        public WebResInfo(String url, String md5, String mime, String headers, String localPath) {
            this.url = url;
            this.md5 = md5;
            this.mime = mime;
            this.headers = headers;
            this.localPath = localPath;
        }

        public WebResInfo() {
        }

        @Override
        public String toString() {
            return "WebResInfo{" +
                    "url='" + url + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", mime='" + mime + '\'' +
                    ", headers='" + headers + '\'' +
                    ", localPath='" + localPath + '\'' +
                    '}';
        }
    }

    public static WebPreloadInfo createFromJson(String json) throws Exception {
        GsonBuilder gson = new GsonBuilder();
        return gson.create().fromJson(json, WebPreloadInfo.class);
    }
}
