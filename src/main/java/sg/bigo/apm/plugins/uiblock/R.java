package sg.bigo.apm.plugins.uiblock;

public final class R {
    private R() {}
}
