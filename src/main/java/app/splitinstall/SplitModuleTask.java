/*
 * Extends the Play split-install state listener with the module name, callback, start time and
 * network registration that SplitModuleState uses.
 */
package app.splitinstall;

import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;

import app.splitinstall.callback.SplitCallback;

public interface SplitModuleTask extends SplitInstallStateUpdatedListener {
    String getModuleName();
    SplitCallback getCallback();
    void setStartTime(long startTime);
    void registerNetwork();
}
