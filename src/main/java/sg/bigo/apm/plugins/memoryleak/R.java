package sg.bigo.apm.plugins.memoryleak;

public final class R {
    private R() {}
}
