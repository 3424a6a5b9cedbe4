/*
 * Supplies the device, locale and app settings that outgoing requests read.
 */
package sg.bigo.bigowebsocket.linkdwrapper;

public interface CommonConfig {
    String getCountryCode();

    String getLanguage();

    int getAppVersion();

    String getMnc();

    String getMcc();

    String getDeviceId();
}
