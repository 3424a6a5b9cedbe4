package sg.bigo.crashreporter.base;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import app.crashlog.CrashLogSender;
import sg.bigo.crashreporter.config.AppInfoProvider;

public class DeviceChecker {

    /**
     * A non-null isDebuggable answer decides alone. Otherwise a device without a Bluetooth name
     * counts as an emulator. Any error gives false.
     */
    public static boolean isEmulator() {
        try {
            AppInfoProvider provider =
                    CrashLogSender.getInstance().getUserInfo();
            if (provider != null) {
                Boolean isDebug = provider.isDebuggable();
                if (isDebug != null)
                    return isDebug;
            }

            return !hasBluetoothName();
        } catch (Throwable ignore) {
            return false;
        }
    }

    private static boolean hasBluetoothName() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        try {
            return !TextUtils.isEmpty(adapter.getName());
        } catch (SecurityException e) {
            return true;
        }
    }
}
