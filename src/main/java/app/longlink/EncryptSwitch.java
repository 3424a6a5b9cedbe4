/*
 * Flag read by UrlResolver; it starts enabled and has no setter.
 */
package app.longlink;

public class EncryptSwitch {
    private boolean enabled = true;

    public EncryptSwitch() {
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
