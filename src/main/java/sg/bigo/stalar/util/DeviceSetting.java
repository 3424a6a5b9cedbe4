package sg.bigo.stalar.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.log.Logger;
import sg.bigo.common.l;

public class DeviceSetting {
    /**
     * Each call overwrites "hrc2" with a one-entry JSON object mapping the ROM label to "true".
     * Labels saved earlier are not kept. apply() writes asynchronously.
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
     * Checks run in this order and the first true one decides the label, so reordering changes the
     * result on devices where several hold. When none holds, the label is "".
     */
    private static String getRomType() {
        if (l.z()) {
            return "Flyme";
        }
        if (l.y()) {
            return "Flyme4";
        }
        if (l.u()) {
            return "Meizu";
        }
        if (l.v()) {
            return "MIUIv6";
        }
        if (l.w()) {
            return "MIUIv9";
        }
        if (l.x()) {
            return "MIUI";
        }
        if (l.a()) {
            return "OPPO";
        }
        if (l.c()) {
            return "Vivo";
        }
        if (l.b()) {
            return "Samsung";
        }
        return "";
    }
}
