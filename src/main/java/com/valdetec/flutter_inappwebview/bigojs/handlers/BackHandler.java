/*
 * An observable registered under setBackHandler that keeps no state and does nothing on activation
 * or deactivation; it only supplies its name.
 */
package com.valdetec.flutter_inappwebview.bigojs.handlers;

import sg.bigo.web.jsbridge.core.NativeObservable;

public class BackHandler extends NativeObservable {
    @Override
    public void onInactive() {
        //do nothing
    }

    @Override
    public void onActive() {
        //do nothing
    }

    @Override
    public String getName() {
        return "setBackHandler";
    }
}
