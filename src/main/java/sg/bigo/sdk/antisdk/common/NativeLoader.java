/*
 * Loads the native library in a static initializer, then configures it lazily through
 * NativeBridge.in on the first isAvailable call. loaded starts true and only turns false if
 * loading throws. configured guards the one-time init.
 */
package sg.bigo.sdk.antisdk.common;

import sg.bigo.sdk.antisdk.AntiSdkConfig;
import sg.bigo.sdk.antisdk.callback.KeyFilter;
import sg.bigo.sdk.antisdk.callback.TokenProvider;
import sg.bigo.sdk.antisdk.event.ExceptionEventCollector;

public class NativeLoader
{
    private static boolean configured;
    private static boolean loaded;
    
    static {
        // Set before loading so success leaves it true; any Throwable, such as an
        // UnsatisfiedLinkError, clears it and is recorded below.
        NativeLoader.loaded = true;
        SdkLogger.logInfo(NativeLoader.class.getSimpleName(), "start load so");
        final String[] array = { String.valueOf(new char[] { 'd', 's', 'a', 't', 'u', 'r', 'n' }) };
        try {
            final KeyFilter keyFilter = AntiSdkConfig.getSettings().getKeyFilter();
            if (keyFilter == null) {
                String[] array2;
                // Without a key filter, every name in the array is loaded directly.
                for (int length = (array2 = array).length, i = 0; i < length; ++i) {
                    final String libraryName = array2[i];
                    System.loadLibrary(libraryName);
                }
            }
            else {
                // The filter may take over loading of a library; only load it here if it did not
                for (final String libraryName : array) {
                    if (!keyFilter.matches(libraryName)) {
                        System.loadLibrary(libraryName);
                    }
                }
            }
        }
        catch (Throwable t) {
            NativeLoader.loaded = false;
            ExceptionEventCollector.getInstance().recordException(t);
        }
    }
    
    public static boolean isAvailable() {
        // The unlocked check avoids taking the lock after the first configuration, and the recheck
        // inside the lock stops two threads from both calling in. The lock is NativeGate.class,
        // shared with any other code that synchronizes on that class.
        if (NativeLoader.loaded && !NativeLoader.configured) {
            synchronized (NativeGate.class) {
                if (!NativeLoader.configured) {
                    final TokenProvider tokenProvider = AntiSdkConfig.getSettings().getTokenProvider();
                    // The token is an empty string when no TokenProvider is configured.
                    NativeBridge.in(AntiSdkConfig.getContext(), 8, "20210601", (tokenProvider == null) ? "" : tokenProvider.getToken());
                    // Reached only if in returns without throwing; its boolean result is ignored,
                    // so configuration is not retried. If in throws, the flag stays false and the
                    // exception reaches the caller.
                    NativeLoader.configured = true;
                }
            }
        }
        return NativeLoader.loaded;
    }
}
