/*
 * Static holder for four device identifiers; each getter returns its field and does not read the
 * Context passed in.
 */
package sg.bigo.sdk.antisdk.identity;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Holds device identifiers.
 */
public final class DeviceIds {

    private static String firstId;
    private static String secondId;
    private static String thirdId;
    private static String fourthId;

    public static String getSecondId(Context ctx) {
        return secondId;
    }

    public static String getThirdId(@NonNull Context ctx) {
        return thirdId;
    }

    public static String getFirstId(Context ctx) {
        return firstId;
    }

    public static String getFourthId(@NonNull Context ctx) {
        return fourthId;
    }

}
