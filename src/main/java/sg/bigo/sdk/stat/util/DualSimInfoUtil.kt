/*
 * Keeps a cached list of per-SIM details for Android 5.1 and later: slot, MCC plus MNC, SIM state
 * and network operator. init posts to the main thread a registration of a subscription-change
 * listener and fires that listener once. Each change schedules a rebuild on the given Scheduler. A
 * rebuild is skipped if the last one finished under ten minutes ago. Otherwise it replaces
 * simInfoList under the object's monitor, which getSimInfoList also takes. The list stays empty
 * until the first successful rebuild.
 */
package sg.bigo.sdk.stat.util

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

import sg.bigo.sdk.stat.Scheduler
import sg.bigo.sdk.stat.log.StatLog

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
object DualSimInfoUtil {

    /**
     * simState stays -1 and networkOperator stays null below Android N, or when no
     * TelephonyManager is available.
     */
    class SimInfo {
        var slotIndex = 0
        var mccMnc: String? = null
        var networkOperator: String? = null
        var simState: Int = -1
    }

    @Volatile
    private var initialized: Boolean = false

    @Volatile
    private var lastUpdatedTs: Long = 0

    private var simInfoList: MutableList<SimInfo> = arrayListOf()

    internal fun init(context: Context, scheduler: Scheduler) {
        // initialized is set before the main-thread post, so a repeat call made while the post is
        // pending returns here. The post resets it to false if registration throws, which lets a
        // later init try again.
        if (initialized) {
            return
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            StatLog.warn { "DualSimInfoUtil not init, current OS Version not supported" }
            return
        }

        initialized = true
        Handler(Looper.getMainLooper()).post {
            try {
                val appContext = context.applicationContext

                val listener = object : SubscriptionManager.OnSubscriptionsChangedListener() {
                    override fun onSubscriptionsChanged() {
                        scheduleSubscriptionUpdates(appContext, scheduler)
                    }
                }

                val subscriptionManager = appContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)
                        as? SubscriptionManager
                subscriptionManager?.let {
                    it.addOnSubscriptionsChangedListener(listener)
                    // Invoking the listener directly loads the list once at startup instead of
                    // waiting for the first change.
                    listener.onSubscriptionsChanged()
                }

                initialized = true
            } catch (t: Throwable) {
                StatLog.error { "DualSimInfoUtil init addOnSubscriptionsChangedListener Error: $t" }
                initialized = false
            }
        }
    }

    @Synchronized
    fun getSimInfoList(): MutableList<SimInfo> {
        return simInfoList
    }

    private fun scheduleSubscriptionUpdates(context: Context, scheduler: Scheduler) {
        scheduler.execute {
            try {
                // The object's monitor, also used by the @Synchronized getSimInfoList, serializes
                // the throttle check, the rebuild and the swap across overlapping scheduled
                // updates.
                synchronized(DualSimInfoUtil) {
                    // Example: after an update at time t, a change at t plus 9 minutes is dropped,
                    // while one at t plus 11 minutes rebuilds. A value of 0 means no update has
                    // happened yet.
                    if (lastUpdatedTs > 0 &&
                        System.currentTimeMillis() - lastUpdatedTs < 10 * 60 * 1000
                    ) {
                        StatLog.debug { "No need subscriptions change, lastUpdatedTs: $lastUpdatedTs" }
                        return@execute
                    }

                    val subscriptionInfo = querySubscriptions(context)
                    // An empty or unavailable subscription list leaves the old list and timestamp
                    // unchanged, so the next change tries again.
                    if (subscriptionInfo.isEmpty()) return@execute

                    val infoList: MutableList<SimInfo> = arrayListOf()
                    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

                    subscriptionInfo.forEach {
                        val simInfo = SimInfo()
                        simInfo.slotIndex = it.simSlotIndex
                        // On Q and later the string getters are preferred because they keep
                        // leading zeros, which the int getters lose. For example, an MNC of 01
                        // would become 1.
                        simInfo.mccMnc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            (it.mccString ?: it.mcc.toString()) + (it.mncString ?: it.mnc.toString())
                        } else {
                            it.mcc.toString() + it.mnc.toString()
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val forSubscriptionIdTelephonyManager =
                                    telephonyManager?.createForSubscriptionId(it.subscriptionId)
                            forSubscriptionIdTelephonyManager?.let {
                                simInfo.simState = it.simState
                                simInfo.networkOperator = it.networkOperator
                            }
                        }
                        infoList.add(simInfo)
                    }

                    // A fresh list is assigned rather than mutating the old one, so a list handed
                    // out earlier by getSimInfoList is not altered by later updates.
                    simInfoList = infoList
                    lastUpdatedTs = System.currentTimeMillis()

                    StatLog.debug { "Update subscriptions changed, lastUpdatedTs: $lastUpdatedTs" }
                }
            } catch (t: Throwable) {
                StatLog.error(t)
            }
        }
    }

    private fun querySubscriptions(context: Context): List<SubscriptionInfo> {
        val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)
                as? SubscriptionManager
        // Returns an empty list when the service is missing or activeSubscriptionInfoList is null.
        return subscriptionManager?.activeSubscriptionInfoList ?: emptyList()
    }

}
