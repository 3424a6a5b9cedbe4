// Stand-in for the FlutterBoost fork's AppCompat page container (not served by any registry): an
// AppCompatActivity that names its Flutter page by url, url params and extra params. The engine
// stand-in has no renderer, so no FlutterView is attached to it.
package com.idlefish.flutterboost.containers;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.HashMap;

public abstract class BoostFlutterAppCompatActivity extends AppCompatActivity {
    public abstract String getContainerUrl();

    public abstract Serializable getContainerUrlParams();

    public abstract HashMap<String, Object> getExtraParams();
}
