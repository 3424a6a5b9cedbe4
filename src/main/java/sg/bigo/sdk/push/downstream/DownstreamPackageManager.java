/*
 * Gathers downstream messages into per-package assemblers and passes on each finished message.
 * receivePackage keys every incoming message by push type, type and message id. For a new key it
 * creates a PushDownstreamPackage, unless the message is already older than that package's whole
 * retry window, and then forwards the message to the package. The package reports back through
 * onPackageComplete or onPackageTimeout; both remove the key, and only a completed non-null
 * message reaches the listener. Map changes are serialized by lockPackages, while receiveMessage
 * runs outside the lock.
 */
package sg.bigo.sdk.push.downstream;

import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.callback.BasePushMessage;
import sg.bigo.sdk.push.callback.PushMessage;

/**********************************************************************************************************************
 *
 * 对下行包管理的类
 *
 * 客户端对服务器下行消息的包管理类。
 * 此处对服务器{@link PushDownstreamPackage}和{@link PushMessage}进行解析以及相应的处理。
 *
 **********************************************************************************************************************/
class DownstreamPackageManager implements PushDownstreamPackage.PackageListener {
    /**
     * Static, so every manager shares it; lookups fall back to the defaults whenever configs has
     * no entry for a push type.
     */
    private static final PackageTimeouts timeouts = new PackageTimeouts();
    /**
     * Being concurrent lets the size log read it without the lock; each get-then-put still runs
     * under lockPackages, so two fragments of the same new package create only one assembler.
     */
    private final Map<PackageKey, PushDownstreamPackage> packages = new ConcurrentHashMap<PackageKey, PushDownstreamPackage>();
    private final Object lockPackages = new Object();

    @NonNull private final PackageListener listener;

    DownstreamPackageManager(@NonNull PackageListener listener) {
        this.listener = listener;
    }

    private static class PackageTimeouts {
        /**
         * Maps a push type to (timeout in ms, retry count); either half may be null, and then that
         * half alone falls back to its default.
         */
        private SparseArray<Pair<Long, Integer>> configs = new SparseArray<Pair<Long, Integer>>();

        private static final long defaultTimeout = TimeUnit.MINUTES.toMillis(3);
        private static final long minTimeout = TimeUnit.SECONDS.toMillis(5);

        private int getRetryCount(int pkgType) {
            Pair<Long, Integer> cfg = configs.get(pkgType);

            int retryCnt = 2;
            if (cfg != null && cfg.second != null) {
                retryCnt = cfg.second;
            }
            return retryCnt;
        }

        private long getTimeout(int pkgType) {
            Pair<Long, Integer> cfg = configs.get(pkgType);

            long timeout = defaultTimeout;
            if (cfg != null && cfg.first != null) {
                timeout = cfg.first;
            }
            return timeout;
        }
    }

    static class PackageKey {
        private final int type;
        private final int subType;
        private final long msgId;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PackageKey)) {
                return false;
            }

            PackageKey that = (PackageKey) o;
            return this.type == that.type && this.subType == that.subType && this.msgId== that.msgId;
        }

        /**
         * Hashes the toString form, which contains exactly the three fields equals compares, so
         * equal keys always hash alike.
         */
        @Override
        public int hashCode() {
            return (this.toString()).hashCode();
        }

        @Override
        public String toString() {
            return "type_" + type + "_sub_" + subType + "_msgId_" + msgId;
        }

        int getType() {
            return type;
        }

        int getSubType() {
            return subType;
        }

        long getMsgId() {
            return msgId;
        }

        private PackageKey(@NonNull BasePushMessage msg) {
            this.type = msg.getPushType();
            this.subType = msg.getType();
            this.msgId = msg.getMsgId();
        }
    }

    interface PackageListener {
        /**
         * a message callback from the package
         */
        void onPackageComplete(@NonNull PushMessage message);
    }

    void receivePackage(@NonNull BasePushMessage msg) {
        final PackageKey tag = new PackageKey(msg);

        PushDownstreamPackage pkg = null;
        synchronized (lockPackages) {
            pkg = packages.get(tag);

            if (pkg == null) {
                int pushType = msg.getPushType();
                long timeout = timeouts.getTimeout(pushType);
                int retryCount = timeouts.getRetryCount(pushType);
                // The age check covers the full retry window, timeout × (retries + 1). With the
                // defaults, 3 min × (2 + 1) = 9 min, so a first message stamped 10 minutes ago is
                // logged and discarded, while one stamped 8 minutes ago starts a package. The
                // check applies only when no package exists yet.
                if (msg.getTimestamp() + timeout * (retryCount + 1) < System.currentTimeMillis()) {
                    PushSdk.logError("bigo-push", "[receive] >> PushDownstreamPackageManager#receiveRemoteMessage, package timeout. msg=" + msg);
                } else {
                    try {
                        // If the constructor throws, put is never reached and pkg stays null, so
                        // the message is logged and dropped.
                        pkg = new PushDownstreamPackage(tag, msg, this,
                                timeout, retryCount);
                        packages.put(tag, pkg);
                    } catch (Exception e) {
                        PushSdk.logError("bigo-push", "[receive] >> PushDownstreamPackageManager#receiveRemoteMessage, invalid package." + e);
                    }
                }
            }
        }

        // Runs outside lockPackages, so other messages can update the map meanwhile; a message
        // joining an existing package reaches here without any age check.
        if (pkg != null) {
            pkg.receiveMessage(msg);
        }

        Log.v("bigo-push", "[receive] >> PushDownstreamPackageManager:package size --> " + packages.size());
    }

    @Override
    public void onPackageComplete(@Nullable PushMessage message, @NonNull PackageKey tag) {
        PushSdk.logDebug("bigo-push", "[receive] >> PushDownstreamPackageManager#packageComplete, msg=" + message);
        synchronized (lockPackages) {
            packages.remove(tag);
        }

        if (message != null) {
            listener.onPackageComplete(message);
        } else {
            PushSdk.logError("bigo-push", "[receive] >> PushDownstreamPackageManager#packageComplete error msg=" + null);
        }
    }

    @Override
    public void onPackageTimeout(@NonNull PackageKey tag) {
        PushSdk.logError("bigo-push", "[receive] >> PushDownstreamPackageManager#packageTimeOut tag=" + tag);
        synchronized (lockPackages) {
            packages.remove(tag);
        }
    }

}
