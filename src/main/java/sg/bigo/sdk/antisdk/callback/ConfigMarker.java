package sg.bigo.sdk.antisdk.callback;

/**
 * Marker interface that can be set on the configuration.
 */
public interface ConfigMarker {
}
