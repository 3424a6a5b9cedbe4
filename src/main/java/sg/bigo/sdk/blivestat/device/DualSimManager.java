/*
 * Singleton that keeps a snapshot of the active SIM subscriptions. init registers a
 * subscriptions-changed listener on the application context and fires it once straight away. Each
 * firing posts refreshSims to ExecutorHelper. There, under a lock on the instance, the list is
 * rebuilt at most once every 10 minutes. getSims copies the list under the same lock, so readers
 * never see a list while it is being replaced. Nothing happens below API 22.
 */
package sg.bigo.sdk.blivestat.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.sdk.blivestat.log.LogRouter;

/**
 * 双sim卡信息获取，使用参考：
 *     DualSimManager.getInstance().init(context);
 *     List<DualSimManager.SimInfo> sims = DualSimManager.getInstance().getSims();
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public final class DualSimManager {

    /**
     * Starts at 0, so the first refresh always passes the 10-minute check. It is set only after a
     * successful rebuild.
     */
    private volatile long lastUpdatedTs = 0;
    /**
     * Replaced as a whole rather than edited, and always read or written while holding the
     * instance lock.
     */
    private List<SimInfo> simList = new ArrayList<SimInfo>();

    private static final class SingletonHolder {
        private static final DualSimManager INSTANCE = new DualSimManager();
    }

    public static DualSimManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DualSimManager() {
    }

    /**
     * Returns a new list, so callers cannot change the stored one. The SimInfo objects inside are
     * shared.
     */
    public List<SimInfo> getSims() {
        synchronized (this) {
            return new ArrayList<SimInfo>(simList);
        }
    }

    /**
     * Any change within 600000 ms (10 minutes) of the last rebuild is only logged and skipped, so
     * the list can lag behind real SIM changes. A SecurityException leaves the old list and
     * timestamp in place, so a later event tries again.
     */
    private void refreshSims(final Context context) {
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (DualSimManager.this) {
                        final List<SimInfo> _simList = new ArrayList<SimInfo>();
                        if (System.currentTimeMillis() - lastUpdatedTs < 10 * 60 * 1000) {
                            LogRouter.error("BLiveStatisSDK", "No need subscriptions changed, lastUpdatedTs: " + lastUpdatedTs);
                            return;
                        }

                        final SubscriptionManager sm = (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                        if (null != sm) {
                            final List<SubscriptionInfo> subInfos = sm.getActiveSubscriptionInfoList();
                            if (null != subInfos) {
                                for (SubscriptionInfo subInfo : subInfos) {
                                    final SimInfo simInfo = new SimInfo();
                                    simInfo.simSlot = subInfo.getSimSlotIndex();
                                    int mcc = subInfo.getMcc();
                                    int mnc = subInfo.getMnc();
                                    // On API 29 and later the string getters keep leading zeros:
                                    // "460" plus "01" gives "46001". The integer fallback drops
                                    // them, so mcc 460 with mnc 1 gives "4601".
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                            && null != subInfo.getMccString() && null != subInfo.getMncString()) {
                                        simInfo.mccMnc = subInfo.getMccString() + subInfo.getMncString();
                                    } else {
                                        simInfo.mccMnc = String.format("%d%d", mcc, mnc);
                                    }

                                    // Below API 24, simState stays -1 and operator stays null.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                                        if (null != telMgr) {
                                            TelephonyManager telMgr1 = telMgr.createForSubscriptionId(subInfo.getSubscriptionId());
                                            if (null != telMgr1) {
                                                simInfo.simState = telMgr1.getSimState();
                                                simInfo.operator = telMgr1.getNetworkOperator();
                                            }
                                        }
                                    }

                                    _simList.add(simInfo);
                                }
                            }
                        }

                        // When there is no SubscriptionManager or no subscription list, an empty
                        // list is stored and the timestamp still advances.
                        simList = _simList;
                        lastUpdatedTs = System.currentTimeMillis();
                        LogRouter.error("BLiveStatisSDK", "need update subscriptions changed: lastUpdatedTs: " + lastUpdatedTs);
                    }
                } catch (SecurityException se) {
                    se.printStackTrace();
                }
            }
        });
    }

    /**
     * A null context or API below 22 makes this do nothing. Only the application context is
     * captured by the listener. Each call registers one more listener. A failure while building
     * the listener is logged, and then nothing is registered.
     */
    public void init(final Context context) {
        if (null == context) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }

        final Context appContext = context.getApplicationContext();

        SubscriptionManager.OnSubscriptionsChangedListener listener = null;

        try {
            listener = new SubscriptionManager.OnSubscriptionsChangedListener() {
                @SuppressLint("DefaultLocale")
                @Override
                public void onSubscriptionsChanged() {
                    refreshSims(appContext);
                }
            };
        } catch (Exception ex) {
            LogRouter.info("BLiveStatisSDK", "DualSimUtils.init exception:" + ex.getLocalizedMessage());
        }

        if (null != listener) {
            try {
                SubscriptionManager sm = (SubscriptionManager) appContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                if (null != sm) {
                    sm.addOnSubscriptionsChangedListener(listener);
                    // Called directly so the list starts filling without waiting for the first
                    // change event.
                    listener.onSubscriptionsChanged();
                }
            } catch (SecurityException se) {
                LogRouter.info("BLiveStatisSDK", "DualSimUtils.init addOnSubscriptionsChangedListener exception:" + se.getLocalizedMessage());
            }
        }
    }

    /**
     * Fields are package-private and are filled only by refreshSims. A simState of -1 means the
     * state was not read.
     */
    public static final class SimInfo {
        int simSlot;
        int simState = -1;
        String mccMnc;
        String operator;

        public int getSimSlot() {
            return simSlot;
        }

        public int getSimState() {
            return simState;
        }

        public String getMccMnc() {
            return mccMnc;
        }

        public String getOperator() {
            return operator;
        }
    }
}
