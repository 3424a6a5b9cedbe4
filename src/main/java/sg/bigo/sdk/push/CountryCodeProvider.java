/*
 * Supplied to PushClient.init, which hands it to TokenUploader.
 */
package sg.bigo.sdk.push;

/**
 * 国家/地区代码接口。
 */
public interface CountryCodeProvider {
    String getCountryCode();
}
