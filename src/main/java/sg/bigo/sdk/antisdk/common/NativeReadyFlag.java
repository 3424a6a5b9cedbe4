/*
 * Holds a static initialized flag, set false when the class loads, which NativeBridge.m15 reports
 * to native code.
 */
package sg.bigo.sdk.antisdk.common;

import java.util.ArrayList;

public final class NativeReadyFlag
{
    private static boolean initialized;
    
    public static boolean isInitialized() {
        return NativeReadyFlag.initialized;
    }
    
    static {
        new ArrayList<>();
        NativeReadyFlag.initialized = false;
    }
}
