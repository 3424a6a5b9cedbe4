package sg.bigo.sdk.push.common;

public final class R {

    private R() {
    }

}
