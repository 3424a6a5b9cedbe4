package sg.bigo.sdk.antisdk.callback;

/**
 * Four independent flags, set through AntiSdkConfig.Builder.setFeatureFlags.
 */
public interface FeatureFlags {
    boolean isFeatureA();

    boolean isFeatureB();

    boolean isFeatureC();

    boolean isFeatureD();
}
