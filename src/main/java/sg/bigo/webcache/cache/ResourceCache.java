/*
 * Mutable holder for one cached resource: its URL, MIME type, md5, headers and local file path,
 * with public fields, a no-arg and an all-field constructor, and a toString for logging.
 */
package sg.bigo.webcache.cache;

public class ResourceCache {
    public String url;
    public String mime;
    public String md5;
    public String headers;

    public String localPath;

    public ResourceCache() {
    }

    @Override
    public String toString() {
        return "ResourceCache{" +
            "url='" + url + '\'' +
            ", mime='" + mime + '\'' +
            ", md5='" + md5 + '\'' +
            ", header='" + headers + '\'' +
            ", localPath='" + localPath + '\'' +
            '}';
    }

    public ResourceCache(String url, String mime, String md5, String headers, String localPath) {
        this.url = url;
        this.mime = mime;
        this.md5 = md5;
        this.headers = headers;
        this.localPath = localPath;
    }
}
