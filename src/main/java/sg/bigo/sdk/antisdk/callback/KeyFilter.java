/*
 * Callback that decides whether a given key string matches.
 */
package sg.bigo.sdk.antisdk.callback;

public interface KeyFilter {

    boolean matches(String key);

}
