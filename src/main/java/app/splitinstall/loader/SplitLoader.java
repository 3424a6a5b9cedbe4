/*
 * Loads a native library from a split by name, first through SplitRuntime's context and then,
 * after an UnsatisfiedLinkError, through the current Activity. Each attempt retries once after
 * installing SplitCompat on its context. The last link error is rethrown inside a
 * RuntimeException; an empty or null name does nothing.
 */
package app.splitinstall.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.play.core.splitinstall.SplitInstallHelper;

import app.splitinstall.SplitRuntime;

public class SplitLoader {


    /**
     * 加载下载到本地的so
     *
     * @param split 要加载的so名称
     */
    public static void loadSplit(String split) {
        if (TextUtils.isEmpty(split)) {
            return;
        }
        // Holds the latest link error. It is cleared only when the Activity attempt succeeds, so
        // with no current Activity the first error is rethrown.
        UnsatisfiedLinkError unsatisfiedLinkError = null;
        try {
            loadSplitWithContext(SplitRuntime.getContext(), split);
        } catch (UnsatisfiedLinkError e) {
            // 失败后改用当前Activity再试一次
            unsatisfiedLinkError = e;
            try {
                final Context tmp = getCurrentContext();
                if (tmp != null) {
                    loadSplitWithContext(tmp, split);
                    unsatisfiedLinkError = null;
                }
            } catch (UnsatisfiedLinkError e2) {
                unsatisfiedLinkError = e2;
            }

        }

        if (unsatisfiedLinkError != null) {
            throw new RuntimeException(unsatisfiedLinkError);
        }
    }

    private static void loadSplitWithContext(@NonNull Context context, @NonNull String split) {
        try {
            SplitInstallHelper.loadLibrary(context, split);
        } catch (UnsatisfiedLinkError e) {
            // SplitCompat is installed on this same context before the second load; a second
            // failure propagates to loadSplit.
            SplitCompatInstaller.installSplitCompat(context);
            SplitInstallHelper.loadLibrary(context, split);
        }
    }

    @Nullable
    private static Context getCurrentContext() {
        return SplitRuntime.getCurrentActivity();
    }
}
