package sg.bigo.sdk.antisdk.callback;

/**
 * A function that get a value of String type.
 */
public interface StringSupplier {

    /**
     * Set as the id supplier through either AntiSdkConfig setter.
     */
    String get();

}
