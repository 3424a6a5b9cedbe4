// Stand-in for FlutterBoost's INativeRouter (not served by any registry), with the fork's
// arguments: the page url, its params and the extra options.
package com.idlefish.flutterboost.interfaces;

import android.content.Context;

import java.io.Serializable;
import java.util.Map;

public interface INativeRouter {
    void openContainer(Context context, String url, Serializable urlParams, Map<String, Object> exts);
}
