/*
 * Registers broadcast receivers on the base context and chooses the permission from the filter's
 * actions. Filters whose actions count as internal, meaning empty or starting with a prefix in
 * internalPrefixes, are registered with the app's own safe-broadcast permission. All other filters
 * use the permission the caller passes. Each non-null receiver is recorded in registeredReceivers,
 * and a second registration of the same receiver is refused.
 */
package sg.bigo.common;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BroadcastUtils {
    private static final Set<String> internalPrefixes = new HashSet();
    private static final Set<BroadcastReceiver> registeredReceivers = new CopyOnWriteArraySet();
    // Internal actions are registered with the app's own broadcast permission.
    private static final String safeBroadcastPermission = (AppContext.getContext().getPackageName() + ".permission.PERMISSION_SAFE_BROADCAST");

    private static final boolean isInternalAction(String action) {
        // A null or empty action counts as internal.
        if (TextUtils.isEmpty(action)) {
            return true;
        }
        for (String prefix : internalPrefixes) {
            if (action.startsWith(prefix)){
                return true;
            }
        }
        return false;
    }

    private static final boolean isInternalActions(Iterator<String> iterator) {
        boolean internal;
        // Debug builds check every action against the first; e.g. a first action matching a prefix
        // followed by one matching none throws, while release builds look only at the first action
        // and would use the safe permission.
        if (AppContext.isDebug()) {
            // In debug builds every action must be of the same kind as the first one.
            int i = 0;
            internal = false;
            while (iterator.hasNext()) {
                if (i == 0) {
                    internal = isInternalAction(iterator.next());
                } else if (isInternalAction(iterator.next()) != internal) {
                    throw new IllegalArgumentException("don't register intentFilter mixing system and app internal intent!!!");
                }
                i++;
            }
        } else if (iterator.hasNext()) {
            return isInternalAction(iterator.next());
        } else {
            // A filter with no actions is treated as external, so the caller's permission is used.
            internal = false;
        }
        return internal;
    }

    private static final Context getContext() {
        if (AppContext.getContext() instanceof Application) {
            // Unwraps the Application to its base context, so registrations go straight to the
            // underlying context.
            return ((Application) AppContext.getContext()).getBaseContext();
        }
        return AppContext.getContext();
    }

    @SuppressWarnings("ConstantConditions")
    public static final Intent registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        return registerReceiver(broadcastReceiver, intentFilter, (String) null, (Handler) null);
    }

    @SuppressWarnings("ConstantConditions")
    public static Intent registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String permission, Handler handler) {
        // A duplicate is logged and refused with a null return, never reaching the system
        // registration; a null receiver skips both this check and the set.
        if (registeredReceivers.contains(broadcastReceiver) && broadcastReceiver != null) {
            Log.e("BroadcastUtils", broadcastReceiver + " has been register");
            if (AppContext.isDebug() && broadcastReceiver != null) {
                DebugAlert.show(broadcastReceiver + " has been register");
            }
            return null;
        }
        if (broadcastReceiver != null) {
            registeredReceivers.add(broadcastReceiver);
        }
        // intentFilter must be non-null, since its actions iterator is read before registering.
        return isInternalActions(intentFilter.actionsIterator()) ? getContext().registerReceiver(broadcastReceiver, intentFilter, safeBroadcastPermission, handler) : getContext().registerReceiver(broadcastReceiver, intentFilter, permission, handler);
    }
}
