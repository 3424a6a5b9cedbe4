/*
 * Static accessors for the current uids and handlers, read from the PushProvider stored in
 * PushCore, plus ROM queries passed to RomProperty. Before initialization they fall back to a zero
 * uid, a null handler, an empty name or version 0 instead of throwing.
 */
package sg.bigo.sdk.push;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sg.bigo.sdk.push.util.RomProperty;

public final class PushUtils {

    @NonNull
    public static UidWrapper getCurrentUid() {
        Context context = PushSdk.getAppContext();
        PushProvider provider = PushCore.getInstance().getProvider();
        if (context == null || provider == null) {
            return UidWrapper.newZeroUid();
        }
        return provider.getPrimaryUid(context);
    }

    @NonNull
    public static UidWrapper getFallbackUid() {
        Context context = PushSdk.getAppContext();
        PushProvider provider = PushCore.getInstance().getProvider();
        if (context == null || provider == null) {
            return UidWrapper.newZeroUid();
        }
        return provider.getSecondaryUid(context);
    }

    @Nullable
    public static Handler getWorkerHandler() {
        PushProvider provider = PushCore.getInstance().getProvider();
        if (provider == null) {
            return null;
        }
        return provider.getSecondaryHandler();
    }

    @Nullable
    public static Handler getMainHandler() {
        PushProvider provider = PushCore.getInstance().getProvider();
        if (provider == null) {
            return null;
        }
        return provider.getPrimaryHandler();
    }

    public static boolean isRomFlagOne() {
        return RomProperty.hasDefaultProperty();
    }

    public static boolean isRomFlagTwo() {
        return RomProperty.isEmui();
    }

    /**
     * Returns RomProperty's SIM operator value for the app context, or an empty string before a
     * context is set.
     */
    public static String getRomName() {
        Context context = PushSdk.getAppContext();
        if (context == null) {
            return "";
        }
        return RomProperty.getSimOperator(context);
    }

    public static int getRomVersion() {
        Context context = PushSdk.getAppContext();
        if (context == null) {
            return 0;
        }
        return RomProperty.getVersionCode(context);
    }
}
