package sg.bigo.apm.plugins.boot;

public final class R {

    private R() {

    }
}
