package sg.bigo.bigohttp;

public class BigoHttpHolder {
    private static BigoHttpConfig instance = null;

    /**
     * With no config installed, this reports a release build.
     */
    public static boolean isRelease() {
        BigoHttpConfig instance = getInstance();
        if (instance == null) {
            return true;
        } else {
            return instance.isRelease();
        }
    }

    static boolean hasInstance() {
        return instance != null;
    }

    public static BigoHttpConfig getInstance() {
        return instance;
    }

    static void setInstance(BigoHttpConfig instance) {
        BigoHttpHolder.instance = instance;
    }

    /**
     * Returns 0 when there is no config or no DNS resolver; otherwise it returns the resolver's
     * getMode() value.
     */
    public static int getDnsTimeout() {
        BigoHttpConfig instance = getInstance();
        if (instance == null) {
            return 0;
        }
        if (instance.getDnsConfig() == null) {
            return 0;
        }
        return instance.getDnsConfig().getMode();
    }

}
