package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter embedding's v1 plugin registry (not served by any registry): a
 * registrar hands a plugin the messenger its channels run on; a plugin may listen for permission results.
 */
public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();
    }

    /** Told the result of a permission request the plugin made. */
    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
