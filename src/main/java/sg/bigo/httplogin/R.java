package sg.bigo.httplogin;

public final class R {

    private R() {
    }
}
