// Stand-in for the Facebook SDK's AppLinkData (facebook-applinks is not served): the deferred
// app link of an install. With no Facebook server to ask, the fetch finds none and hands the
// handler null, as for an install that came from no ad.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

public final class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private Uri targetUri;
    private String ref;
    private Bundle argumentBundle;
    private JSONObject appLinkData;

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(null);
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public String getRef() {
        return ref;
    }

    public Bundle getArgumentBundle() {
        return argumentBundle;
    }

    public JSONObject getAppLinkData() {
        return appLinkData;
    }
}
