package sg.bigo.apm.hprof;

public final class R {

    private R(){

    }
}
