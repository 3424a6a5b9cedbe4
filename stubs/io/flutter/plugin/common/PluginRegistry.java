package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter embedding's v1 plugin registry (not served by any registry): a
 * registrar hands a plugin the messenger its channels run on.
 */
public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();
    }
}
