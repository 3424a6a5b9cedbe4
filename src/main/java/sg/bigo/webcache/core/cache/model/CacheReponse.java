package sg.bigo.webcache.core.cache.model;

import java.util.Map;

/** A resource served from the web cache. */
public class CacheReponse {
    private String resMime;
    private String resEncoding;
    private byte[] resByte;
    private Map<String, String> resHeader;

    public String getResMime() { return resMime; }
    public void setResMime(String resMime) { this.resMime = resMime; }
    public String getResEncoding() { return resEncoding; }
    public void setResEncoding(String resEncoding) { this.resEncoding = resEncoding; }
    public byte[] getResByte() { return resByte; }
    public void setResByte(byte[] resByte) { this.resByte = resByte; }
    public Map<String, String> getResHeader() { return resHeader; }
    public void setResHeader(Map<String, String> resHeader) { this.resHeader = resHeader; }
}
