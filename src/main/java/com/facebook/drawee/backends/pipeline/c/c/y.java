/*
 * Immutable record of one image load's timings, sizes, URLs, outcome and per-component extras,
 * assembled through the nested builder y_2 obtained from z(). Builder setters only store a value
 * and return the builder, so calls chain in any order. z() on the builder copies its current state
 * into a new record. The collector keeps a single builder and calls its y() after each final
 * record.
 */
package com.facebook.drawee.backends.pipeline.c.c;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.common.internal.u_2;

import java.util.HashMap;
import java.util.Map;

public class y {

    /**
     * Each call returns a fresh builder; the builder constructor is private, so this is the only
     * way to get one.
     */
    public static y_2 z() {
        return new y_2();
    }

    /**
     * Stay null unless the builder's x(String) and z(String) set them.
     */
    private final String z;
    private final String y;

    private final int x;
    private final int w;
    private final int v;
    private final int u;
    private final int a;
    private final long b;
    /**
     * In the record, e holds the total request time and c the total submit time, the reverse of
     * the builder's c and e; the constructor swaps them.
     */
    private final long e;
    private final long d;
    private final long c;
    private final long f;
    private final boolean h;
    private final boolean i;
    private final Throwable j;
    private final Context k;
    private final String l;
    private final int m;
    private final com.facebook.o.x_2 n;
    /**
     * Extras per component name, and elapsed times keyed by component with an R_ or P_ prefix.
     */
    private final Map<String, Map<String, String>> o;
    private final Map<String, Long> g;

    public static class y_2 {
        private String z;
        private String y;

        private int x;
        private int w;
        private int v;
        private long b;
        private long c;
        private long d;
        private int u;
        private int a;
        private long e;
        private long f;
        private final Map<String, Long> g = new HashMap<>();
        private boolean h;
        private boolean i;
        private Throwable j;
        private Context k;
        private String l;
        private int m;
        private com.facebook.o.x_2 n;
        private Map<String, Map<String, String>> o = new HashMap<>();

        private y_2() {
        }

        public y_2 x(String url) {
            this.z = url;
            return this;
        }

        public y_2 z(String lowUrl) {
            this.y = lowUrl;
            return this;
        }

        public y_2 v(int origin) {
            this.x = origin;
            return this;
        }

        public y_2 y(int drawableWidth) {
            this.w = drawableWidth;
            return this;
        }

        public y_2 z(int drawableHeight) {
            this.v = drawableHeight;
            return this;
        }

        public y_2 y(long preRequestTime) {
            this.b = preRequestTime;
            return this;
        }

        public y_2 w(long totalRequestTime) {
            this.c = totalRequestTime;
            return this;
        }

        public y_2 x(long request2SubmitTime) {
            this.d = request2SubmitTime;
            return this;
        }

        public y_2 w(int imageWidth) {
            this.u = imageWidth;
            return this;
        }

        public y_2 x(int imageHeight) {
            this.a = imageHeight;
            return this;
        }

        public y_2 v(long totalSubmitTime) {
            this.e = totalSubmitTime;
            return this;
        }

        public y_2 z(long lowSubmitTime) {
            this.f = lowSubmitTime;
            return this;
        }

        /**
         * Timings accumulate under R_ plus the component name; a second call for the same
         * component replaces the first, e.g. y("a", 40) then y("a", 55) keeps 55 under R_a.
         */
        public y_2 y(String component, long time) {
            g.put("R_" + component, time);
            return this;
        }

        /**
         * Same as y(String, long) but under a P_ prefix, so one component can hold both an R_ and
         * a P_ time.
         */
        public y_2 z(String component, long time) {
            g.put("P_" + component, time);
            return this;
        }

        public y_2 z(boolean isCancel) {
            this.h = isCancel;
            return this;
        }

        public y_2 y(boolean isFail) {
            this.i = isFail;
            return this;
        }

        public y_2 z(Throwable failException) {
            this.j = failException;
            return this;
        }

        public y_2 z(Context context) {
            this.k = context;
            return this;
        }

        public y_2 y(String scene) {
            this.l = scene;
            return this;
        }

        public y_2 u(int fileSize) {
            this.m = fileSize;
            return this;
        }

        public y_2 z(com.facebook.o.x_2 format) {
            this.n = format;
            return this;
        }

        /**
         * Ignores an empty or null component name and a null map; otherwise a later map for the
         * same component replaces the earlier one. The map is held by reference until z() builds a
         * record.
         */
        public y_2 z(String component, Map<String, String> extras) {
            if (TextUtils.isEmpty(component) || extras == null) {
                return this;
            }
            this.o.put(component, extras);
            return this;
        }

        /**
         * Builds from the current state without resetting it, so calling again later gives a
         * record that also includes any values set in between.
         */
        public y z() {
            return new y(
                z,
                y,
                x,
                w,
                v,
                u,
                a,
                b,
                c,
                d,
                e,
                f,
                g,
                h,
                i,
                j,
                k,
                l,
                m,
                n,
                o
            );
        }

        /**
         * Resets the numeric, flag, exception, context, scene, format and map fields, but leaves
         * both URLs and the low submit time f as they were, so those carry into the next record
         * unless set again.
         */
        public void y() {
            this.x = 0;
            this.w = 0;
            this.v = 0;
            this.b = 0;
            this.c = 0;
            this.d = 0;
            this.e = 0;
            this.u = 0;
            this.a = 0;
            this.g.clear();
            this.h = false;
            this.i = false;
            this.j = null;
            this.k = null;
            this.l = null;
            this.m = 0;
            this.n = null;
            this.o.clear();
        }
    }

    /**
     * Lists every field by label; the origin int is passed through the pipeline's w_2.z before
     * printing.
     */
    @Override
    public String toString() {
        u_2.y helper = u_2.z(this);
        helper.z("Url", z);
        helper.z("LowUrl", y);
        helper.z("Origin", com.facebook.drawee.backends.pipeline.c.w_2.z(x));
        helper.z("DrawableWidth", w);
        helper.z("DrawableHeight", v);
        helper.z("ImageWidth", u);
        helper.z("ImageHeight", a);
        helper.z("PreRequest", b);
        helper.z("TotalRequest", e);
        helper.z("Request2Submit", d);
        helper.z("TotalSubmit", c);
        helper.z("LowSubmitTime", f);
        helper.z("Times", g);
        helper.z("isCancel", h);
        helper.z("isFail", i);
        helper.z("failException", j);
        helper.z("context", k);
        helper.z("scene", l);
        helper.z("fileSize", m);
        helper.z("format", n);
        helper.z("extras", o);
        return helper.toString();
    }

    /**
     * Private, so records come only from y_2.z(); the parameters follow the builder's field order.
     */
    private y(String url,
                          String lowUrl, int origin, int drawableWidth,
                          int drawableHeight, int imageWidth, int imageHeight,
                          long preRequestTime, long totalRequestTime,
                          long request2SubmitTime, long totalSubmitTime,
                          long lowSubmitTime, Map<String, Long> times,
                          boolean isCancel, boolean isFail, Throwable failException, Context context,
                          String scene, int fileSize, com.facebook.o.x_2 format, Map<String, Map<String, String>> extras) {
        this.z = url;
        this.y = lowUrl;
        this.x = origin;
        this.w = drawableWidth;
        this.v = drawableHeight;
        this.u = imageWidth;
        this.a = imageHeight;
        this.b = preRequestTime;
        this.c = totalSubmitTime;
        this.d = request2SubmitTime;
        this.e = totalRequestTime;
        this.f = lowSubmitTime;
        // Copies both maps so that a later builder reset, which clears its maps in place, leaves
        // this record's maps intact.
        this.g = new HashMap<>(times);
        this.h = isCancel;
        this.i = isFail;
        this.j = failException;
        this.k = context;
        this.l = scene;
        this.m = fileSize;
        this.n = format;
        this.o = new HashMap<>(extras);
    }
}
