package sg.bigo.webcache;

public final class R {
    private R(){}

    public final static class bool {
        private bool(){}

        public static final int md_is_tablet = 2130968578;
    }

}
