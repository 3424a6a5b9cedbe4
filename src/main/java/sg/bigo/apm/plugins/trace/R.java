package sg.bigo.apm.plugins.trace;

public final class R {
    private R() {}
}
