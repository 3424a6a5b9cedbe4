package sg.bigo.mtkhook;

public final class R {

    private R() {}
}
