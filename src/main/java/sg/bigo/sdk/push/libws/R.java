package sg.bigo.sdk.push.libws;

public final class R {
    private R() { }
}
