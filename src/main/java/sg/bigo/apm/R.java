package sg.bigo.apm;

public final class R {
    private R() {
    }
}
