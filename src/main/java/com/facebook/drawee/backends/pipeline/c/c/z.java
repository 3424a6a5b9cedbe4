/*
 * Collects per-request timings from pipeline, producer and controller callbacks into one reusable
 * y.y_2 builder and hands y records to its x_2 helper. Start times from SystemClock.uptimeMillis
 * go into maps keyed by id or by a pair of strings; an end event removes the start and records the
 * difference. y(String, Object) sends an interim record to helper.z(y), while final image, failure
 * or cancellation runs v(String), which sends the final record to helper.y(y) and clears all
 * state.
 */
package com.facebook.drawee.backends.pipeline.c.c;

import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Pair;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.u.u_2;

import java.util.HashMap;
import java.util.Map;

public class z implements com.facebook.imagepipeline.a.w_2,
        com.facebook.drawee.backends.pipeline.c.y,
        com.facebook.drawee.controller.x_2<u_2> {
    /**
     * Null until x_2 installs itself; while null no records are built, though timings are still
     * gathered.
     */
    private x_2 v;
    /**
     * Time of y(String, Object) per request id; v(String) removes it to compute the total submit
     * time.
     */
    private final Map<String, Long> x = new HashMap<>();
    /**
     * z and y_3 hold start times from x(String, String) and z(String, String), closed by w(String,
     * String) and y(String, String) into P_ and R_ timings.
     */
    private final Map<Pair<String, String>, Long>
            z = new HashMap<Pair<String, String>, Long>();
    private final Map<Pair<String, String>, Long>
            y_3 = new HashMap<Pair<String, String>, Long>();
    private final Map<String, Long> w = new HashMap<>();

    /**
     * b is when the total request time was closed and a when y(String, Object) last fired; they
     * start the request-to-submit, pre-request and low submit times.
     */
    private volatile Long b;
    private volatile Long a;

    private final y.y_2 u = y.z();

    /**
     * Returns -1 when no start was recorded, otherwise end minus start, e.g. start 1200 and end
     * 1350 give 150.
     */
    private static long z(final Long start, final long end) {
        if (start != null) {
            return end - start;
        }
        return -1;
    }

    private static long z() {
        return SystemClock.uptimeMillis();
    }

    z(){}

    /**
     * Computes request-to-submit as now minus b and total submit as now minus the request's entry
     * in x, fills in context, scene and drawable size, then delivers the final record.
     */
    private void v(final String requestId) {
        final long now = z();
        final x_2 helper;
        synchronized (this) {
            helper = this.v;
            long finalTime = z(this.b, now);
            u.x(finalTime);
            long finalRequestTime = z(x.remove(requestId), now);
            u.v(finalRequestTime);
        }


        if (helper != null) {
            Rect rect = helper.x();
            y data;
            synchronized (this) {
                u.z(helper.y());
                u.y(helper.w());
                if (rect != null) {
                    u.y(rect.width());
                    u.z(rect.height());
                }
                data = u.z();
            }
            helper.y(data);
        }

        // clear up
        synchronized (this) {
            x.clear();
            z.clear();
            y_3.clear();
            w.clear();
            u.y();
            b = null;
            a = null;
        }
    }

    private synchronized void w(final String component, final String callerContextId) {
        final Pair<String, String> key = Pair.create(callerContextId, component);
        final long finished = z();
        long elapsed = z(z.remove(key), finished);
        u.z(component, elapsed);
    }

    @Override
    public synchronized void x(String component, String callerContextId) {
        final Pair<String, String> key = Pair.create(component, callerContextId);
        z.put(key, z());
    }

    synchronized void y(Uri uri) {
        u.x(uri == null ? null : uri.toString());
    }

    @Override
    public synchronized void y(String component, String inputProducerId, Map<String, String> extraMap) {
        u.z(inputProducerId, extraMap);
        w(inputProducerId, component);
    }

    synchronized void z(Uri uri) {
        u.z(uri == null ? null : uri.toString());
    }

    /**
     * Cancellation: flags the record, closes the total request time, then finishes like a success.
     */
    @Override
    public void x(final String id) {
        u.z(true);
        w(id);
        v(id);
    }

    @Override
    public synchronized void y(String callerContextId, String component) {
        final Pair<String, String> key = Pair.create(callerContextId, component);
        final long finished = z();
        long elapsed = z(y_3.remove(key), finished);
        u.y(component, elapsed);
    }

    synchronized void z(x_2 helper) {
        this.v = helper;
    }

    /**
     * Total request time is now minus the id's start in w; now is also kept in b for the
     * request-to-submit time.
     */
    private synchronized void w(final String id) {
        final long now = z();
        long elapsed = z(w.remove(id), now);
        u.w(elapsed);
        b = now;
    }

    @Override
    public synchronized void z(
            ImageRequest request,
            Object callerContext,
            String uniqueId,
            boolean prefetch) {
        // Pre-request time measures from the last y(String, Object) event, or is -1 if none since
        // the last reset.
        long now = z();
        long elapsed = z(a, now);
        u.y(elapsed);
        w.put(uniqueId, now);
    }

    /**
     * Stores the time under requestId and in a, then sends an interim record; the builder is not
     * reset, so its values carry into the final record.
     */
    @Override
    public synchronized void y(String requestId, Object result) {
        final long now = z();
        x.put(requestId, now);

        this.a = now;
        y();
    }

    @Override
    public synchronized void z(String callerContextId, String component, Throwable throwable, Map<String, String> extraInfo) {
        u.z(component, extraInfo);
        w(component, callerContextId);
    }

    @Override
    public synchronized void z(String callerContextId, String component, Map<String, String> extraMap) {
        u.z(component, extraMap);
        w(component, callerContextId);
    }

    private void y() {
        final x_2 helper;
        synchronized (this) {
            helper = this.v;
        }

        if (helper != null) {
            Rect rect = helper.x();
            y data;
            synchronized (this) {
                u.z(helper.y());
                u.y(helper.w());

                if (rect != null) {
                    u.y(rect.width());
                    u.z(rect.height());
                }
                data = u.z();
            }
            helper.z(data);
        }
    }

    @Override
    public synchronized void z(String ownerId, String callerContextId, boolean immediateNeeded) {

    }

    @Override
    public void z(ImageRequest request, String callerContextId, boolean isPrefetch) {
        w(callerContextId);
    }

    @Override
    public void z(ImageRequest request,
                  String id, Throwable throwable, boolean isPrefetch) {
        w(id);
    }

    @Override
    public void y(String callerContextId, Throwable throwable) {
    }

    @Override
    public synchronized void z(String callerContextId, String component) {
        final Pair<String, String> key = Pair.create(callerContextId, component);
        y_3.put(key, z());
    }

    @Override
    public boolean y(String component) {
        return false;
    }
    @Override
    public synchronized void z(String requestId, final int imageOrigin, boolean lowResImageUsed) {
        u.v(imageOrigin);
    }

    /**
     * Copies image width, height, file size and format from info when present, then finishes.
     */
    @Override
    public void z(String requestId, u_2 info, Animatable animatable) {
        if (info != null) {
            synchronized (this) {
                u.w(info.y());
                u.x(info.z());
                u.u(info.x());
                u.z(info.g());
            }
        }
        v(requestId);
    }

    @Override
    public void z(String id, u_2 info) {
        final long now = z();
        synchronized (this) {
            long elapsed = z(a, now);
            u.z(elapsed);
        }
    }

    /**
     * Failure: records the flag and throwable, then finishes without closing the total request
     * time.
     */
    @Override
    public void z(String id, Throwable throwable) {
        u.y(true);
        u.z(throwable);
        v(id);
    }

    @Override
    public void z(String id) {
    }

    @Override
    public void z(String callerContextId,
                  String requestId, String component) {

    }
}
