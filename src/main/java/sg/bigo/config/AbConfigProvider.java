package sg.bigo.config;

/**
 * The type AbConfigManager implements; its class object also serialises config writes.
 */
public interface AbConfigProvider {
}
