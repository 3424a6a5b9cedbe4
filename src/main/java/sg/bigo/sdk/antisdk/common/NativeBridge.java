/*
 * Bridges Java and a native library in both directions. The static native methods are entry points
 * Java calls; NativeLoader and NativeGate reach in, pg, gg, cr, ce, ck and cks only after the
 * library loaded. The private m* methods are callbacks native code invokes to read the SDK
 * context, preferences, system settings, device ids and device hardware or security state. @Keep
 * stops shrinkers from renaming or removing any of them. The callbacks that query system services
 * catch Throwable and return false or null, so a missing service or failed query never throws back
 * into the native caller.
 */
package sg.bigo.sdk.antisdk.common;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;

import sg.bigo.sdk.antisdk.AntiSdkConfig;
import sg.bigo.sdk.antisdk.identity.DeviceIds;
import sg.bigo.sdk.antisdk.util.PreferenceStore;

@Keep
public final class NativeBridge
{
    /**
     * NativeLoader.isAvailable calls this once, under a lock, before it marks the library
     * configured.
     */
    @Keep
    static native boolean in(final Context context, final int sdkVersion, final String versionDate, final String token);
    
    @Keep
    static native void gg();
    
    @Keep
    static native void pg();
    
    @Keep
    static native boolean cr();
    
    @Keep
    static native boolean cdn();
    
    @Keep
    static native boolean chn();
    
    @Keep
    static native boolean cdu();
    
    @Keep
    static native boolean chj();
    
    @Keep
    static native boolean cdj();
    
    @Keep
    static native boolean ce();
    
    @Keep
    static native boolean ci();
    
    @Keep
    static native boolean csp();
    
    @Keep
    static native boolean cb();
    
    @Keep
    static native boolean dx();
    
    @Keep
    static native byte[] cksw(final String name);
    
    @Keep
    static native byte[] ckso();
    
    @Keep
    static native byte[] cks(final String name);
    
    @Keep
    static native byte[] rds(final byte[] data);
    
    @Keep
    static native String ck();
    
    @Keep
    static native String uid();
    
    @Keep
    static native String did();
    
    @Keep
    static native String as();
    
    @Keep
    static native byte[] pac(final String first, final String second, final String third, final String fourth, final String fifth);
    
    // The m* methods below are called from native code; their names must match the native lookups.
    
    @Keep
    private static Context m0() {
        // Hands native code the shared context held by AntiSdkConfig.
        return AntiSdkConfig.getContext();
    }
    
    @Keep
    private static String m1(final @NonNull String key) {
        final PreferenceStore store = PreferenceStore.getDefault();
        // Returns null for a key that was never stored, but a string (possibly empty) for a stored
        // one, so native code can tell "absent" from "set".
        if (store.contains(key)) {
            return store.getStringOrEmpty(key);
        }
        return null;
    }
    
    @Keep
    private static boolean m10(final Context context) {
        // The context is ignored. The result is the value cached by UsbState's receiver, which
        // stays false until UsbState.register has run and a USB_STATE broadcast has arrived.
        return UsbState.isConnected();
    }
    
    @RequiresApi(api = 16)
    @Keep
    private static boolean m11(final Context context) {
        try {
            // A null KeyguardManager throws a NullPointerException here, which the catch turns
            // into false.
            return ((KeyguardManager)context.getSystemService("keyguard")).isKeyguardSecure();
        }
        catch (Throwable t) {
            return false;
        }
    }
    
    @Keep
    private static boolean m12(final Context context, final String featureName) {
        try {
            // Any failure, such as an unknown feature lookup error or a null package manager,
            // yields false rather than an exception.
            return context.getPackageManager().hasSystemFeature(featureName);
        }
        catch (Throwable t) {
            return false;
        }
    }
    
    @RequiresApi(api = 23)
    @Keep
    private static boolean m13() {
        try {
            // Generates a throwaway RSA signing key pair under the alias "test_keys" in
            // AndroidKeyStore. Each call replaces the previous key under that alias.
            final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            keyPairGenerator.initialize(new KeyGenParameterSpec.Builder("test_keys", KeyProperties.PURPOSE_SIGN).setDigests("SHA-256").build());
            // Reads KeyInfo for the new private key and reports whether it lives in secure
            // hardware. A keystore error or an unsupported device falls to the catch and returns
            // false.
            return KeyFactory.getInstance("RSA", "AndroidKeyStore").getKeySpec(keyPairGenerator.generateKeyPair().getPrivate(), KeyInfo.class).isInsideSecureHardware();
        }
        catch (Throwable t) {
            return false;
        }
    }
    
    @Keep
    private static boolean m14(final Context context) {
        boolean simReady = false;
        try {
            // Only SIM_STATE_READY counts. Absent, locked or unknown SIM states, and a null
            // TelephonyManager, all leave the result false.
            if (((TelephonyManager)context.getSystemService("phone")).getSimState() == TelephonyManager.SIM_STATE_READY) {
                simReady = true;
            }
        }
        catch (Throwable t) {}
        return simReady;
    }
    
    @Keep
    private static boolean m15() {
        // Reports NativeReadyFlag's value, which starts false when that class loads.
        return NativeReadyFlag.isInitialized();
    }
    
    @RequiresApi(api = 17)
    @Keep
    private static String m16(final Context context, final String name) {
        // Looks the name up in Secure, then Global, then System settings, and returns the first
        // non-null value. An exception in one table just moves on to the next. For example, a name
        // stored only in Global gets null from Secure and then Global's value.
        try {
            final String secureValue = Settings.Secure.getString(context.getContentResolver(), name);
            if (secureValue != null) {
                return secureValue;
            }
        }
        catch (Throwable t) {}
        try {
            final String globalValue = Settings.Global.getString(context.getContentResolver(), name);
            if (globalValue != null) {
                return globalValue;
            }
        }
        catch (Throwable t2) {}
        try {
            final String systemValue = Settings.System.getString(context.getContentResolver(), name);
            if (systemValue != null) {
                return systemValue;
            }
        }
        catch (Throwable t3) {}
        // Null means the name was absent from all three tables or every lookup failed.
        return null;
    }
    
    @RequiresApi(api = 23)
    @Keep
    private static boolean m17(final Context context) {
        boolean fingerprintReady = false;
        try {
            final FingerprintManager fingerprintManager = (FingerprintManager)context.getSystemService("fingerprint");
            // True only when fingerprint hardware exists and at least one fingerprint is enrolled.
            // A null manager or a missing permission ends in the catch with false.
            if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                fingerprintReady = true;
            }
        }
        catch (Throwable t) {}
        return fingerprintReady;
    }
    
    @Keep
    private static boolean m2(@NonNull final String key, final boolean defaultValue) {
        // These three helpers are thin pass-throughs to the default PreferenceStore so native code
        // can read and write preferences by key.
        return PreferenceStore.getDefault().getBoolean(key, defaultValue);
    }
    
    @Keep
    private static String m3(@NonNull final String key, final String defaultValue) {
        return PreferenceStore.getDefault().getString(key, defaultValue);
    }
    
    @Keep
    private static void m4(@NonNull final String key, final String value) {
        PreferenceStore.getDefault().putString(key, value);
    }
    
    @Keep
    private static String m5(final Context context) {
        final String fourthId = DeviceIds.getFourthId(context);
        // m5 through m8 each turn an empty or null id into null, so the native side sees a single
        // "no value" form.
        if (!TextUtils.isEmpty(fourthId)) {
            return fourthId;
        }
        return null;
    }
    
    @Keep
    private static String m6(final Context context) {
        final String thirdId = DeviceIds.getThirdId(context);
        if (!TextUtils.isEmpty(thirdId)) {
            return thirdId;
        }
        return null;
    }
    
    @Keep
    private static String m7(final Context context) {
        final String secondId = DeviceIds.getSecondId(context);
        if (!TextUtils.isEmpty(secondId)) {
            return secondId;
        }
        return null;
    }
    
    @Keep
    private static String m8(final Context context) {
        final String firstId = DeviceIds.getFirstId(context);
        if (!TextUtils.isEmpty(firstId)) {
            return firstId;
        }
        return null;
    }
    
    @Keep
    private static boolean m9(final Context context) {
        boolean ethernetConnected = false;
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
            if (connectivityManager != null) {
                final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // Only an active network that is connected or connecting and is of ethernet type
                // counts. Wi-Fi, mobile or no active network all give false.
                if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    ethernetConnected = true;
                }
            }
        }
        catch (Throwable t) {}
        return ethernetConnected;
    }
}
