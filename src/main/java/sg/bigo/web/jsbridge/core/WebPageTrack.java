/*
 * Per-page record of load start and end times, visited URLs and per-URL start times. Visited URLs
 * are kept in a CopyOnWriteArraySet, which keeps insertion order and ignores duplicates.
 * getFirstVisitedUrl therefore returns the earliest distinct URL added, or null when there is
 * none. The protected maps and list are only created here; subclasses and code in the same package
 * may use them.
 */
package sg.bigo.web.jsbridge.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class WebPageTrack {
    private long loadStartTime = 0L;
    private long loadEndTime = 0L;

    private final Set<String> visitedUrls = new CopyOnWriteArraySet<>();

    /**
     * The getters box the primitive fields and the setters unbox their arguments, so passing null
     * to a setter throws NullPointerException.
     */
    public Long getLoadStartTime() {
        return loadStartTime;
    }

    public void setLoadStartTime(Long loadStartTime) {
        this.loadStartTime = loadStartTime;
    }

    public void setLoadEndTime(Long loadEndTime) {
        this.loadEndTime = loadEndTime;
    }

    public Long getLoadEndTime() {
        return loadEndTime;
    }

    WebPageTrack(){
    }

    public String getFirstVisitedUrl(){
        try {
            Iterator<String> iterator = visitedUrls.iterator();
            if (iterator.hasNext()) {
                return iterator.next();
            }
        }catch (Error e) {

        }
        return null;
    }

    /**
     * Adding a URL that is already present leaves the set and its order unchanged.
     */
    public void addVisitedUrl(String url) {
        try {
            visitedUrls.add(url);
        } catch (ConcurrentModificationException e) {
            Log.e("WebPageTrack",e.toString());
        }
    }

    private final Map<String, Long> urlStartTimes = new HashMap<>();

    /**
     * A later time for the same URL replaces the earlier one; getUrlStartTime returns null for a
     * URL never recorded.
     */
    public void recordUrlStartTime(String url, Long time) {
        urlStartTimes.put(url,time);
    }

    public Long getUrlStartTime(String url) {
        return urlStartTimes.get(url);
    }

    protected Map<String, String> bufferedEventData = new HashMap<>();
    protected Map<String, Long> loadStartTimes = new HashMap<>();
    protected List<Map<String, String>> pageHistory = new ArrayList<>();
}
