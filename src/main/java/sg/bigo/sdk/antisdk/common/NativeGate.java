/*
 * Puts each native call behind isNativeLoaded, which loads and configures the native library on
 * first use. When loading failed, actions do nothing and getters return null or false instead of
 * calling missing native code.
 */
package sg.bigo.sdk.antisdk.common;

import sg.bigo.sdk.antisdk.AntiSdkConfig;

public class NativeGate
{
    public static void preloadNative() {
        isNativeLoaded();
    }
    
    public static void releasePg() {
        if (isNativeLoaded()) {
            NativeBridge.pg();
        }
    }
    
    public static String getToken() {
        if (isNativeLoaded()) {
            return NativeBridge.ck();
        }
        return null;
    }
    
    public static void triggerGg() {
        if (isNativeLoaded()) {
            NativeBridge.gg();
        }
    }
    
    public static boolean isNativeLoaded() {
        return NativeLoader.isAvailable();
    }
    
    public static boolean isCrActive() {
        // The && keeps cr from being invoked when the library is not loaded.
        return isNativeLoaded() && NativeBridge.cr();
    }
    
    public static boolean shouldProtect() {
        // For example, a rob flag of 2 makes this true even when the native library failed to
        // load.
        return isCeEnabled() || AntiSdkConfig.getRobFlag() >= 2;
    }
    
    public static boolean isCeEnabled() {
        return isNativeLoaded() && NativeBridge.ce();
    }
    
    public static byte[] getKeyBytes(final String name) {
        if (isNativeLoaded()) {
            return NativeBridge.cks(name);
        }
        return null;
    }
}
