package sg.bigo.sdk.antisdk.callback;

/**
 * Four independent flags, set through AntiSdkConfig.Builder.setFeatureFlags. A starts the native
 * preload (ps), B gg, C pg; D forces pg.
 */
public interface FeatureFlags {
    boolean isFeatureA();

    boolean isFeatureB();

    boolean isFeatureC();

    boolean isFeatureD();
}
