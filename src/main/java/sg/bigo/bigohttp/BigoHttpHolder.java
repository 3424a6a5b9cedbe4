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
     * Returns 0 when there is no config or no DNS config; otherwise it returns the DNS config's
     * getClientIp() value.
     */
    public static int getClientIp() {
        BigoHttpConfig instance = getInstance();
        if (instance == null) {
            return 0;
        }
        if (instance.getDnsConfig() == null) {
            return 0;
        }
        return instance.getDnsConfig().getClientIp();
    }

}
