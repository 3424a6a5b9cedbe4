/*
 * Records in the "device_setting" preferences a flag keyed by the device's ROM family, stored as a
 * one-entry JSON object under "hrc2". getRomType picks the family from RomUtils checks, and
 * saveHardwareRendererFlag pairs it with the value "true".
 */
package sg.bigo.stalar.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.log.Logger;
import sg.bigo.common.RomUtils;

public class DeviceSetting {
    /**
     * Each call overwrites the earlier value; for example, a device where only isSamsung holds
     * stores {"Samsung":"true"}. apply() writes in the background, and any exception is logged
     * rather than thrown.
     */
    public static void saveHardwareRendererFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("device_setting", Context.MODE_PRIVATE);

        try {
            Map<String, String> map = new HashMap<>();
            map.put(getRomType(), Boolean.toString(true));

            JSONObject jsonObject = new JSONObject(map);
            String hardwareRendererFlag = jsonObject.toString();
            sharedPreferences.edit().putString("hrc2", hardwareRendererFlag).apply();
        } catch (Exception e) {
            Logger.warn("DeviceSetting", "save hardware renderer crashed", e);
        }
    }

    /**
     * Checks run in order and the first true one wins, so a device passing several checks gets the
     * earliest name; no match gives an empty key.
     */
    private static String getRomType() {
        if (RomUtils.isFlyme()) {
            return "Flyme";
        }
        if (RomUtils.isFlyme4()) {
            return "Flyme4";
        }
        if (RomUtils.isMeizu()) {
            return "Meizu";
        }
        if (RomUtils.isMiuiV6()) {
            return "MIUIv6";
        }
        if (RomUtils.isMiuiV9()) {
            return "MIUIv9";
        }
        if (RomUtils.isMiui()) {
            return "MIUI";
        }
        if (RomUtils.isOppo()) {
            return "OPPO";
        }
        if (RomUtils.isVivo()) {
            return "Vivo";
        }
        if (RomUtils.isSamsung()) {
            return "Samsung";
        }
        return "";
    }
}
