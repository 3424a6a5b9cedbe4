package com.valdetec.flutter_inappwebview.bigojs.handlers;

public class BackHandler extends sg.bigo.web.jsbridge.core.z {
    @Override
    public void onInactive() {
        //do nothing
    }

    @Override
    public void z() {
        //do nothing
    }

    @Override
    public String y() {
        return "setBackHandler";
    }
}
