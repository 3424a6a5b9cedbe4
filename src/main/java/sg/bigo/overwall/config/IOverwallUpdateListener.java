package sg.bigo.overwall.config;

import androidx.annotation.Keep;

/**
 * No CppProxy here: implemented on the Java side (HostReplace); the manager calls onUpdate when a
 * config segment of an app id changes.
 */
@Keep
public interface IOverwallUpdateListener {
    void onUpdate(int segment, int index);
}
