/*
 * Caches whether USB is connected, using a broadcast receiver for the USB_STATE action.
 * isConnected only reads the cache, which stays false until a broadcast arrives after register.
 */
package sg.bigo.sdk.antisdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

public final class UsbState
{
    private static UsbStateReceiver receiver;
    private static boolean connected;
    
    public static boolean isConnected() {
        return UsbState.connected;
    }
    
    public static void register(@NonNull final Context context) {
        // One receiver instance is reused, but each register call registers it again with the
        // given context.
        if (UsbState.receiver == null) {
            UsbState.receiver = new UsbStateReceiver();
        }
        final IntentFilter intentFilter = new IntentFilter("android.hardware.usb.action.USB_STATE");
        context.registerReceiver(UsbState.receiver, intentFilter);
    }
    
    static {
        UsbState.connected = false;
    }
    
    private static final class UsbStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A null intent or one with no extras leaves the previous value unchanged.
            if (intent != null) {
                if (intent.getExtras() != null) {
                    // getBoolean returns false when the "connected" extra is missing.
                    UsbState.connected = intent.getExtras().getBoolean("connected");
                }
            }
        }
    }
}
