/*
 * Guesses whether the app runs on an emulator, preferring the app's own answer over a Bluetooth
 * check.
 */
package sg.bigo.crashreporter.base;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import app.crashlog.CrashLogSender;
import sg.bigo.crashreporter.config.AppInfoProvider;

public class DeviceChecker {

    /**
     * A non-null isEmulator answer decides alone. Otherwise a device without a Bluetooth name
     * counts as an emulator. Any error gives false.
     */
    public static boolean isEmulator() {
        try {
            AppInfoProvider provider =
                    CrashLogSender.getInstance().getUserInfo();
            if (provider != null) {
                Boolean isEmulator = provider.isEmulator();
                if (isEmulator != null)
                    return isEmulator;
            }

            // No usable Bluetooth name means emulator. A device with no adapter also counts as an
            // emulator, because hasBluetoothName returns false for it.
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
            // When access to the name is denied, the device counts as having one, so a permission
            // problem does not flag an emulator.
            return true;
        }
    }
}
