/*
 * Collects analytics events and app or page lifecycle timings, and either hands every call to a
 * pluggable StatApi hook taken from the config or runs its own pipeline. Public entry points check
 * the hook first. Otherwise they validate and copy the data map, then continue on ExecutorHelper.
 * There, events are cached until initConfig sets configured, then filtered by the disabled set and
 * by per-event sampling, passed to listeners and sent through the cache StatReporter. Lifecycle
 * calls share the page fields and timestamps: onResume opens a session and a page record, onPause
 * arms a 30-second quit timer, and the quit reports app life time and the collected page list.
 * initConfig must run before reports leave the cache.
 */
package sg.bigo.sdk.blivestat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.common.AppContext;
import sg.bigo.sdk.blivestat.ad.BaseConfig;
import sg.bigo.sdk.blivestat.ad.RetryPolicy;
import sg.bigo.sdk.blivestat.ad.StatConfig;
import sg.bigo.sdk.blivestat.batch.StatBatcher;
import sg.bigo.sdk.blivestat.database.StatCacheManager;
import sg.bigo.sdk.blivestat.device.DualSimManager;
import sg.bigo.sdk.blivestat.device.ExecutorHelper;
import sg.bigo.sdk.blivestat.device.FileCacheUtils;
import sg.bigo.sdk.blivestat.device.MapUtils;
import sg.bigo.sdk.blivestat.device.SessionUtils;
import sg.bigo.sdk.blivestat.device.UserIdentity;
import sg.bigo.sdk.blivestat.info.eventstat.CacheEvent;
import sg.bigo.sdk.blivestat.info.eventstat.EventCache;
import sg.bigo.sdk.blivestat.info.eventstat.EventSink;
import sg.bigo.sdk.blivestat.info.report.BaseStaticsReporter;
import sg.bigo.sdk.blivestat.info.report.DauScheduler;
import sg.bigo.sdk.blivestat.log.LogRouter;
import sg.bigo.sdk.blivestat.log.LogSwitch;
import sg.bigo.sdk.blivestat.log.Logger;
import sg.bigo.sdk.blivestat.log.WarnSwitch;
import sg.bigo.sdk.blivestat.report.ReportRouter;
import sg.bigo.sdk.blivestat.state.IntervalConfig;
import sg.bigo.sdk.blivestat.state.StateCodes;

/**
 * Process-wide singleton reached through InstanceHolder. The private constructor means initConfig,
 * not construction, sets up every collaborator.
 */
public final class StatisSdk {

    /**
     * Batcher created once in initConfig. It is flushed when due on foreground and cancelled on
     * background.
     */
    private StatBatcher tracker;
    /**
     * Sentinel returned by getEventPriority when an event has no sampling rule. It is shared by
     * every instance because it is static.
     */
    private static int invalidValue = -1;
    /**
     * Event sink created in initConfig and null before it, which is why setLogExtraWithCallback
     * checks it.
     */
    private EventSink eventStat;
    /**
     * Session state: -1 before any session, 1 while a session is active, 2 after a quit. Only -1
     * or 2 may move to 1.
     */
    private int sdkState = -1;
    private StatReporter reporter;
    /**
     * Handler on the main looper, used for the delayed quit task and for the dual-SIM init.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private QuitTimer quitTimer = new QuitTimer();
    /**
     * Second guard on session start, so the install report runs once per session. onQuitApp resets
     * it to false.
     */
    private AtomicBoolean sessionStarted = new AtomicBoolean(false);
    /**
     * When true, every report entry point returns before copying the map or touching the executor.
     */
    private volatile boolean disabled = false;

    /**
     * Last page name given to innerOnResume. reportCurrentPage sends it as stay_place.
     */
    private String currentPage = "";
    /**
     * Finished page records, each with class_name, start_time and end_time. endCurrentPage appends
     * to it, and flushPageList sends it and replaces it.
     */
    private JSONArray pageList = new JSONArray();
    /**
     * Open page record, or null when no page is open. endCurrentPage sets it back to null so a
     * second pause does not add it twice.
     */
    private JSONObject currentPageInfo = null;
    /**
     * Given to the reporter in initConfig. It turns each install callback into an event whose
     * new_install value is the received int.
     */
    private StatReporter.InstallCallback newInstallListener = new StatReporter.InstallCallback() {
        @Override
        public void onInstalled(int newInstall) {
            Map<String, String> map = new HashMap<>(1);
            map.put("new_install", newInstall + "");
            reportEvent("010101001", map);
        }
    };

    /**
     * Start of the foreground period. It is set only when it is 0, so it keeps the earliest
     * foreground since the last life-time report.
     */
    private long foregroundTime = 0;
    /**
     * Most recent move to background. Each background call overwrites it.
     */
    private long backgroundTime = 0;
    /**
     * Set on every foreground change through setLaunchTime. It is used as the fallback start and
     * sent as login_timestamp.
     */
    private long launchTime = 0;
    /**
     * Set when a pause is scheduled. reportAppLifeTime resets all four timestamps to 0.
     */
    private long pauseTime = 0;

    /**
     * Sends and clears the accumulated page records, unless the interval config is 48 or 85, where
     * page tracking is skipped entirely.
     */
    private void flushPageList() {
        if (IntervalConfig.getInterval() == 48) {
            return;
        }
        if (IntervalConfig.getInterval() == 85) {
            return;
        }
        // The length check and the reset run on the executor, so a new list replaces the one just
        // serialised.
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (pageList.length() > 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("page_list", pageList.toString());
                    reportEvent("010107001", map);
                    pageList = new JSONArray();
                    // The persisted copy is removed after sending, so reportSavedPageTime at the
                    // next init does not send the same records again.
                    FileCacheUtils.deleteFile(AppContext.getContext(), "statsdk_use_time_info");
                }

            }
        });
    }


    private void setLaunchTime() {
        LogRouter.debug("BLiveStatisSDK", "setLaunchTime in state: " + this.sdkState);
        this.launchTime = System.currentTimeMillis();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialisation is thread-safe.
     */
    public static final class InstanceHolder {
        private static final StatisSdk INSTANCE = new StatisSdk();
    }

    @Deprecated
    public static StatisSdk getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private StatisSdk() {
    }

    private boolean isConfigured() {
        return configured;
    }

    /**
     * Defers the quit by 30000 ms so that a short pause followed by a resume, which cancels the
     * task, keeps the session alive.
     */
    private class QuitTimer {
        private final Runnable quitTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread because the task is posted to mainHandler.
                StatisSdk.this.onQuitApp();
            }
        };

        void scheduleQuit() {
            mainHandler.postDelayed(quitTask, 30000);
        }

        void cancelQuit() {
            // Removes every pending post of this one task, so repeated pauses cannot leave an
            // extra quit queued.
            mainHandler.removeCallbacks(quitTask);
        }
    }

    /**
     * Synchronized state transition. It returns true and generates a new session only from -1 or
     * 2, for example the first resume or the first resume after a quit. A resume while the state
     * is 1 returns false.
     */
    private synchronized boolean markSessionStarted() {
        if (this.sdkState != 2 && this.sdkState != -1) {
            return false;
        }
        SessionUtils.generateSession();
        this.sdkState = 1;
        return true;
    }

    /**
     * Pause path, main process only. On the executor it arms the quit timer, stamps pauseTime and
     * closes the open page record.
     */
    private void schedulePause() {
        if (!StatConfig.isMainProcess()) {
            return;
        }
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (quitTimer != null) {
                    quitTimer.scheduleQuit();
                }
                pauseTime = System.currentTimeMillis();
                endCurrentPage();
            }
        });
    }

    /**
     * Closes the open page record by adding end_time. It appends the record to pageList and writes
     * its JSON to the statsdk_use_time_info file so it survives a process death.
     */
    private void endCurrentPage() {
        if (IntervalConfig.getInterval() == 48) {
            return;
        }
        if (IntervalConfig.getInterval() == 85) {
            return;
        }
        long endTime = System.currentTimeMillis();
        if (null != currentPageInfo) {
            try {
                currentPageInfo.put("end_time", endTime);
                this.pageList.put(currentPageInfo);
                FileCacheUtils.saveText(AppContext.getContext(), currentPageInfo.toString(), "statsdk_use_time_info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            currentPageInfo = null;
        }
    }


    /**
     * Runs only for an active session (state 1). It stops the DAU scheduler, moves to state 2 and
     * resets sessionStarted so the next resume can report install again. It then reports life
     * time, because that reads the timestamps before they are reset, flushes pages, clears the
     * session and stops the cache checker.
     */
    private void onQuitApp() {
        if (this.sdkState == 1) {
            DauScheduler.getInstance().closeNow();
            this.sdkState = 2;
            this.sessionStarted.set(false);
            reportAppLifeTime();
            flushPageList();
            SessionUtils.clearSession();
            CacheChecker.stopChecker();
            LogSwitch.warn("Simulate quit app");
        }
    }

    /**
     * Run once from initConfig. It sends any page records persisted by an earlier run as one
     * page_list event, then deletes the file. An empty or missing file sends nothing.
     */
    private void reportSavedPageTime() {
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                String pageListStr = FileCacheUtils.readText(AppContext.getContext(), "statsdk_use_time_info");
                if (TextUtils.isEmpty(pageListStr)) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("page_list", pageListStr);
                reportEvent("010107001", map);
                FileCacheUtils.deleteFile(AppContext.getContext(), "statsdk_use_time_info");
            }
        });
    }

    /**
     * Main process only. The start is foregroundTime, or launchTime when foregroundTime is 0.
     */
    private void reportAppLifeTime() {
        if (!StatConfig.isMainProcess()) {
            return;
        }

        long startTime = foregroundTime;

        if (startTime <= 0) {
            startTime = launchTime;
        }

        long appLifeTime;
        long stayTime2;
        long currentTime2;
        long currentTime3 = System.currentTimeMillis();
        long currentTime4 = backgroundTime;
        // backgroundTime is used as the end only when it is before now, later than the start, and
        // between 15000 and 45000 ms ago, both bounds exclusive. Otherwise the end is now. For
        // example, with start 40000 and background 100000: at now 130000 the gap is 30000, so life
        // time is 60000. At now 150000 the gap is 50000, so the end is now and life time is
        // 110000.
        if (currentTime4 >= currentTime3 || currentTime4 - startTime <= 0 || ((double) (currentTime3 - currentTime4)) <= 10000.0d * 1.5d || ((double) (currentTime3 - currentTime4)) >= 10000.0d * 4.5d) {
            currentTime2 = currentTime3;
        } else {
            currentTime2 = currentTime4;
        }
        appLifeTime = currentTime2 - startTime;
        // Pause-to-launch interval. app_staytime2 adds the same 30000 ms that the quit timer waits
        // before quitting.
        stayTime2 = pauseTime - launchTime;

        LogRouter.debug("BLiveStatisSDK", "AppLifeChanged Report AppLifeTime: " + appLifeTime + ", old interval is: " + stayTime2);

        HashMap<String, String> map = new HashMap<>();
        map.put("app_life_time", appLifeTime + "");
        map.put("app_staytime1", stayTime2 + "");
        map.put("app_staytime2", (stayTime2 + 30 * 1000) + "");
        map.put("login_timestamp", launchTime + "");
        reportEvent("010103001", map);
        // Reset so the next session's start falls back correctly and the foreground time can be
        // set again.
        pauseTime = 0;
        launchTime = 0;
        foregroundTime = 0;
        backgroundTime = 0;
    }

    /**
     * Main process only. It schedules the DAU job once and only logs the last report time when the
     * job is already scheduled.
     */
    private void checkDailyReport() {
        if (!StatConfig.isMainProcess()) {
            return;
        }
        if (!DauScheduler.getInstance().isScheduled()) {
            DauScheduler.getInstance().schedule(AppContext.getContext());
        } else {
            LogRouter.debug("BLiveStatisSDK", "DailyReport checker is running, last schedule ts is: " + DauScheduler.getInstance().getLastReportTime());
        }
    }

    /**
     * 页面暂停事件
     */
    @Deprecated
    public void onPause() {
        // Like every public entry point, this gives the call entirely to the hook when one was set
        // in initConfig.
        if (this.hook != null) {
            this.hook.onPause();
            return;
        }
        schedulePause();
    }

    private boolean enabledFlag = true;

    public boolean isEnabledFlag() {
        return enabledFlag;
    }

    /**
     * Looks up the id in disabledEvents. It is called from the executor tasks of the report
     * methods.
     */
    private boolean isEventDisabled(String eventId) {
        return disabledEvents.contains(eventId);
    }

    private boolean logEnabledFlag = true;

    public boolean isLogEnabled() {
        return logEnabledFlag;
    }

    private boolean reportEnabledFlag = true;

    public boolean isReportEnabled() {
        return reportEnabledFlag;
    }

    /**
     * 设置debug模式
     *
     * @param debug the debug flag
     */
    @Deprecated
    public void setDebugMode(boolean debug) {
        // Sets the forced-debug flag and the log switch. It does not change WarnSwitch, which
        // initConfig sets.
        StatConfig.setForceDebug(debug);
        LogSwitch.setEnabled(debug);
    }

    @Deprecated
    public void reportRegister(final Context context, final String channel) {

        if (this.hook != null) {
            this.hook.initWithChannel(context, channel);
            return;
        }

        // Register, install, login and daily reports are dropped with a log, not cached, when they
        // run before init finishes.
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (!isConfigured()) {
                    LogRouter.info("BLiveStatisSDK", "report register before sdk init!!");
                    return;
                }
                reporter.reportRegister(context, channel);
            }
        });
    }

    @Deprecated
    public void reportInstall(final Context context) {
        if (this.hook != null) {
            this.hook.start(context);
            return;
        }
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (!isConfigured()) {
                    LogRouter.info("BLiveStatisSDK", "report install before sdk init!!");
                    return;
                }
                LogSwitch.warn("try reportInstallEvent");
                reporter.reportInstallIfNeeded(context);
            }
        });
    }

    /**
     * Sets the order of the daily report: when true the current-page event is sent first,
     * otherwise after the daily report.
     */
    private boolean dailyReportFirst = true;

    @Deprecated
    public void reportDaily(final Context context) {
        if (this.hook != null) {
            this.hook.reportDaily(context);
            return;
        }

        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (!isConfigured()) {
                    LogRouter.info("BLiveStatisSDK", "report daily before sdk init!!");
                    return;
                }
                if (dailyReportFirst) {
                    reportCurrentPage(false);
                    // A null context falls back to the application context.
                    reporter.reportDailyReport(context == null ? AppContext.getContext() : context);
                } else {
                    reporter.reportDailyReport(context == null ? AppContext.getContext() : context);
                    reportCurrentPage(false);
                }
            }
        });
    }

    @Deprecated
    public void registerCallback(final StatEventListener callback) {
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                // Sets the same listener on both routes that ReportRouter returns, on the
                // executor.
                ReportRouter.getStat(AppContext.getContext()).setListener(callback);
                ReportRouter.getCore().setListener(callback);
            }
        });
    }

    /**
     * Returns the configured sampling threshold, or -1 for an empty id or an id with no entry.
     */
    private int getEventPriority(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            return invalidValue;
        }

        Integer priority = eventPriorities.get(eventId);
        return priority != null ? priority : invalidValue;
    }

    @Deprecated
    public StatCallback getTracker(Context context) {
        return ReportRouter.getStat(context);
    }

    /**
     * Events with no rule always pass. Otherwise applyPriority decides, and it also tags the map
     * when it allows the event.
     */
    private boolean isReportAllowed(String eventId, Map<String, String> events) {
        int priority = getEventPriority(eventId);
        if (priority == invalidValue) {
            return true;
        }

        boolean isAllowed = applyPriority(events, priority);

        if (!isAllowed) {
            LogRouter.error("BLiveStatisSDK", "report event but event=" + eventId + " is disable report");
        }

        return isAllowed;
    }

    @Deprecated
    public void reportEvent(String eventId, Map<String, String> dataMap) {
        if (this.hook != null) {
            this.hook.onEvent(eventId, dataMap);
            return;
        }
        // Plain reports take the immediate path with type 1.
        reportEventImmediately(eventId, dataMap, 1);
    }

    /**
     * Volatile because initConfig writes it last on the caller's thread while executor tasks read
     * it. Until it is true, events go to EventCache.
     */
    private volatile boolean configured = false;

    /**
     * Event id to sampling threshold, compared with the user's hash bucket in applyPriority.
     */
    private HashMap<String, Integer> eventPriorities = new HashMap<>();
    private HashSet<String> disabledEvents = new HashSet<>();

    /**
     * Copy-on-write set, so executor tasks can iterate it without a lock while callbacks are
     * added. Adding the same callback twice has no effect.
     */
    private final CopyOnWriteArraySet<SendCallback> listeners = new CopyOnWriteArraySet<>();

    /**
     * Non-null only when the config's net config object is a StatApi. Then almost every public
     * method delegates to it.
     */
    private StatApi hook = null;

    /**
     * Returns early on a null context or when already configured; sdkConfig is dereferenced
     * without a check. Logging is set up first, then the hook and core state, then the sink and
     * tracker, then the asynchronous sender init and the server tags, then the flush. configured
     * becomes true last, so events reported during setup are still cached.
     */
    @Deprecated
    public void initConfig(final Context context, BaseConfig sdkConfig, int portalCode,
                           String secretKey) {
        if (context == null) {
            LogRouter.info("BLiveStatisSDK", "initConfig context == null");
            return;
        }

        if (configured) {
            return;
        }

        LogSwitch.setEnabled(sdkConfig.getAppInfo().isDebug());
        WarnSwitch.setEnabled(LogSwitch.isEnabled() || sdkConfig.getAppInfo().isForceDebug());

        Logger logger = sdkConfig.getStatListener();
        final BaseConfig config;

        if (logger != null) {
            LogRouter.setDelegate(logger);
        }

        try {
            // A config object of another type fails the cast. The Throwable is caught and hook
            // stays null, which selects the built-in pipeline.
            this.hook = (StatApi) sdkConfig.getNetConfig();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        LogRouter.debug("BLiveStatisSDK", "statistic sdk config start, use hook: " + this.hook);

        // StatConfig is initialised with the key before the cache manager gets the same key.
        StatConfig.init(secretKey);
        StatConfig.setLogLevel(sdkConfig.getAppInfo().getVersionCode());
        SessionUtils.generateSession();
        StatCacheManager.init(AppContext.getContext(), secretKey);
        StatConfig.setConfig(sdkConfig);
        config = sdkConfig;
        // This portal code is the value the page methods later compare with 48 and 85.
        IntervalConfig.setInterval(portalCode);
        StateCodes.handle(portalCode);
        reporter = StatReporter.getInstance();
        reporter.setInstallCallback(newInstallListener);
        eventStat = new EventSink(AppContext.getContext());
        BaseStaticsReporter.getInstance();
        // Cancels any quit left pending from before init.
        if (quitTimer != null) {
            quitTimer.cancelQuit();
        }

        if (tracker == null) {
            tracker = new StatBatcher(AppContext.getContext(), eventStat);
        }

        // A retry policy, when present, overrides the sink's defer delay and its maximum deferred
        // count.
        RetryPolicy retryPolicy = sdkConfig.getEventSink();
        if (retryPolicy != null) {
            EventSink.setDeferDelay(retryPolicy.getRetryDelay());
            EventSink.setMaxDeferred(retryPolicy.getMaxRetries());
        }

        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                getTracker(AppContext.getContext()).setEnabled(config.isReportable());
                sg.bigo.sdk.blivestat.cache.StatReporter.initSender(AppContext.getContext());
            }
        });

        // Each key of the outer array is sent with its inner array to updateServerConfig, in index
        // order.
        SparseArray<SparseArray<Set<String>>> sparseTags = sdkConfig.getSparseTags();
        if (null != sparseTags) {
            for (int i = 0; i < sparseTags.size(); i++) {
                sg.bigo.sdk.blivestat.cache.StatReporter.updateServerConfig(sparseTags.keyAt(i), sparseTags.valueAt(i));
            }
        }

        // Dual-SIM setup is posted to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DualSimManager.getInstance().init(AppContext.getContext());
            }
        });

        // The sink is started before flush, which triggers sending of cached events. Saved page
        // time is then reported, and the cache checker starts with a 60000 ms delay.
        eventStat.start();
        WarnSwitch.warn("BLiveStatisSDK", "trigger send cache event");
        flush();
        reportSavedPageTime();
        setFlushDelay(60000);
        LogRouter.debug("BLiveStatisSDK", "BLiveStatisSDK config finish");
        configured = true;
    }


    /**
     * 开始统计页面
     */
    private void beginPage(String pageName) {

        if (IntervalConfig.getInterval() == 48) {
            return;
        }
        if (IntervalConfig.getInterval() == 85) {
            return;
        }
        long startTime = System.currentTimeMillis();
        currentPageInfo = new JSONObject();
        try {
            currentPageInfo.put("class_name", pageName == null ? "" : pageName);
            currentPageInfo.put("start_time", startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through reportEvent, so the hook and the sampling rules apply to this event too.
     */
    public void reportCurrentPage(boolean reportAfterDau) {
        LogRouter.debug("BLiveStatisSDK", "ReportCurrentPage, HighPriority Cache size: " + StatCacheManager.getHighPriorityCacheSize() + " after dau success " + reportAfterDau);
        Map<String, String> tipsEventMap = new HashMap<>();
        tipsEventMap.put("stay_place", currentPage);
        tipsEventMap.put("afterDauSuccess", String.valueOf(reportAfterDau));
        reportEvent("010106001", tipsEventMap);
    }

    /**
     * True when the event has no rule. Otherwise it returns the result of applyPriorityList, which
     * also tags each map.
     */
    private boolean checkPriorityList(String eventId, List<Map<String, String>> dataMapList) {
        int priority = getEventPriority(eventId);
        if (priority != invalidValue && !applyPriorityList(dataMapList, priority)) {
            return false;
        }
        return true;
    }

    public void setFlushDelay(long flushDelay) {
        // Starts the periodic cache checker with this delay in milliseconds. onQuitApp stops it.
        CacheChecker.startChecker(flushDelay);
    }

    /**
     * 页面唤出
     */
    @Deprecated
    public void onResume(String pageName) {
        if (this.hook != null) {
            this.hook.onPage(pageName);
            return;
        }
        // Public resumes both check the daily report and may report install.
        innerOnResume(pageName, true, true);
    }

    /**
     * Ignored outside the main process and before init; a resume in that state is not cached. On
     * the executor it cancels a pending quit, optionally checks the daily job, starts a session
     * and opens a page record.
     */
    private void innerOnResume(final String pageName, final boolean checkDaily, final boolean checkSendInstall) {
        LogRouter.debug("BLiveStatisSDK", "statistic sdk call innerOnResume");
        if (!StatConfig.isMainProcess()) {
            return;
        }
        if (!configured) {
            return;
        }
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (quitTimer != null) {
                    quitTimer.cancelQuit();
                }

                if (checkDaily) {
                    checkDailyReport();
                }

                // markSessionStarted is called first for its side effect. sessionStarted is
                // changed only when that transition succeeds, so install is attempted at most once
                // per new session.
                if (markSessionStarted() && !sessionStarted.getAndSet(true)) {
                    if (checkSendInstall) {
                        reportInstall(AppContext.getContext());
                    }
                }
                // The previous page is not closed here. beginPage overwrites the open record.
                currentPage = pageName;
                beginPage(currentPage);
            }
        });
    }

    @Deprecated
    public void flush() {
        if (hook != null) {
            hook.flush();
            return;
        }
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                // Asks ReportRouter to send what it holds, passing false, on the executor.
                ReportRouter.triggerSend(AppContext.getContext(), false);
            }
        });
    }

    @Deprecated
    public void reportLogin(final Context context, final String channel) {
        if (hook != null) {
            hook.startWithChannel(context, channel);
            return;
        }
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (!isConfigured()) {
                    LogRouter.info("BLiveStatisSDK", "report login before sdk init!!");
                    return;
                }
                reporter.reportLogin(context, channel);
            }
        });
    }

    /**
     * No-defer reports are deferred reports with normal priority.
     */
    @Deprecated
    public void reportEventNoDefer(final String eventId, final Map<String, String> dataMap) {
        if (hook != null) {
            hook.reportEvent(eventId, dataMap);
            return;
        }
        reportEventWithDefer(eventId, dataMap, false);
    }

    @Deprecated
    public void reportEventWithDefer(final String eventId, final Map<String, String> dataMap,
                                     final boolean isHighPriority) {
        if (hook != null) {
            hook.reportEventSync(eventId, dataMap, isHighPriority);
            return;
        }
        reportEventDeferred(eventId, dataMap, isHighPriority, 1);
    }

    @Deprecated
    public void reportEventDeferred(final String eventId,
                                    Map<String, String> dataMap, final boolean isHighPriority,
                                    final int type) {
        if (hook != null) {
            hook.reportEventFull(eventId, dataMap, isHighPriority, type);
            return;
        }

        // The disabled, null-map and value-length checks run on the caller's thread. Only the
        // checked copy reaches the executor.
        if (this.disabled) {
            WarnSwitch.warn("BLiveStatisSDK", "reportGeneralEventDefer but disabled");
            return;
        }

        if (dataMap == null) {
            LogRouter.info("BLiveStatisSDK", "reportGeneralEventDefer but events is null");
            return;
        }

        // A copy, so the caller's later changes and the _p_ tag added during sampling do not touch
        // the caller's map.
        final HashMap<String, String> dataMapCopy = new HashMap<String, String>(dataMap);
        // A true result means the values failed the length check, and the event is dropped.
        if (MapUtils.checkValueLength(eventId, dataMapCopy)) {
            return;
        }

        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (isEventDisabled(eventId)) {
                    WarnSwitch.warn("BLiveStatisSDK",
                            "reportGeneralEventDefer but this event is disabled, eventId = " + eventId);
                    return;
                }

                if (!isConfigured()) {
                    // Cached with isDefer set and the caller's priority, so replay after init can
                    // take the deferred path.
                    cacheEvent(eventId, dataMapCopy, isHighPriority, type, true);
                    return;
                }

                if (!isReportAllowed(eventId, dataMapCopy)) {
                    return;
                }

                for (SendCallback callback : listeners) {
                    callback.sendMap(eventId, dataMapCopy, type, true);
                }
                // Listeners see the event before it goes to the sink, and only after sampling has
                // added _p_.
                sg.bigo.sdk.blivestat.cache.StatReporter.reportEvent(eventStat, eventId, dataMapCopy, isHighPriority, type);
            }
        });

    }

    /**
     * Same flow as reportEventDeferred, but the event is cached as normal-priority and not
     * deferred, and it is sent without a priority flag.
     */
    @Deprecated
    public void reportEventImmediately(final String eventId,
                                       Map<String, String> dataMap, final int type) {
        if (hook != null) {
            hook.reportEventWithPriority(eventId, dataMap, type);
            return;
        }

        if (this.disabled) {
            LogRouter.debug("BLiveStatisSDK", "reportGeneralEventImmediately but disabled");
            return;
        }

        if (dataMap == null) {
            LogRouter.debug("BLiveStatisSDK", "reportGeneralEventImmediately but events is null");
            return;
        }

        final HashMap<String, String> dataMapCopy = new HashMap<String, String>(dataMap);
        if (MapUtils.checkValueLength(eventId, dataMapCopy)) {
            return;
        }

        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (isEventDisabled(eventId)) {
                    LogRouter.debug("BLiveStatisSDK",
                            "reportGeneralEventImmediately but this event is disabled, eventId = " + eventId);
                    return;
                }
                if (!isConfigured()) {
                    cacheEvent(eventId, dataMapCopy, false, type, false);
                    return;
                }
                if (!isReportAllowed(eventId, dataMapCopy)) {
                    // Logs when the current-page event is filtered out by sampling.
                    if (eventId.equals("010106001")) {
                        LogRouter.debug("BLiveStatisSDK", "ReportCurrentPage not report");
                    }
                    return;
                }

                for (SendCallback callback : listeners) {
                    callback.sendMap(eventId, dataMapCopy, type, true);
                }
                sg.bigo.sdk.blivestat.cache.StatReporter.reportEvent(eventStat, eventId, dataMapCopy, type);
            }
        });
    }

    @Deprecated
    public void reportEventList(final String eventId, final List<Map<String, String>> dataMapList) {
        if (hook != null) {
            hook.reportBatch(eventId, dataMapList);
            return;
        }
        reportEventListImmediately(eventId, dataMapList, 1);
    }

    /**
     * Each map is copied only to check value lengths; one failing map drops the whole list. The
     * executor uses the caller's list and maps, so sampling writes _p_ into them.
     */
    @Deprecated
    public void reportEventListImmediately(final String eventId,
                                           final List<Map<String, String>> dataMapList, final int type) {
        if (hook != null) {
            hook.reportBatchWithPriority(eventId, dataMapList, type);
            return;
        }

        if (this.disabled) {
            WarnSwitch.warn("BLiveStatisSDK", "reportGeneralEventListImmediately but disabled");
            return;
        }

        for (Map<String, String> dataMap : dataMapList) {
            HashMap<String, String> dataMapCopy = new HashMap<String, String>(dataMap);
            if (MapUtils.checkValueLength(eventId, dataMapCopy)) {
                return;
            }
        }

        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (isEventDisabled(eventId)) {
                    WarnSwitch.warn("BLiveStatisSDK",
                            "reportGeneralEventListImmediately but this event is disabled, eventId = " + eventId);
                    return;
                }
                // Before init finishes, each map of the list is cached as an immediate event.
                if (!isConfigured()) {
                    for (Map<String, String> dataMap : dataMapList) {
                        cacheEvent(eventId, dataMap, false, type, false);
                    }
                    return;
                }
                if (!checkPriorityList(eventId, dataMapList)) {
                    return;
                }
                for (SendCallback callback : listeners) {
                    callback.sendList(eventId, dataMapList, type, true);
                }
                sg.bigo.sdk.blivestat.cache.StatReporter.reportEventList(eventStat, eventId, dataMapList, type);
            }
        });
    }

    @Deprecated
    public void setLogExtra(Map<String, String> extraLog, boolean isMap) {
        if (hook != null) {
            hook.reportCommon(extraLog, isMap);
            return;
        }
        // No callback is passed.
        setLogExtraWithCallback(extraLog, isMap, null);
    }

    @Deprecated
    public synchronized void setLogExtraWithCallback(Map<String, String> extraLog, boolean needSend, ReportTrigger callback) {
        if (hook != null) {
            hook.reportCommonWithCallback(extraLog, needSend, callback);
            return;
        }
        // Null values in the caller's map are replaced before the map reaches the sink.
        MapUtils.replaceNullsAndLog(extraLog);
        if (eventStat != null) {
            eventStat.setLogExtra(extraLog, needSend, callback);
        }
        WarnSwitch.warn("BLiveStatisSDK", "No tcp channel, can't not use setLogExtra method");
    }

    /**
     * Ignored before init. With a hook, only the hook's enabled flag changes, and the timestamps
     * and AppLifeTimeTracker are skipped.
     */
    @Deprecated
    public synchronized void onAppForegroundChanged(boolean foreground) {
        if (!configured) {
            return;
        }
        if (hook != null) {
            hook.setEnabled(foreground);
            return;
        } else {
            if (foreground) {
                LogSwitch.warn("app enter foreground");
                ExecutorHelper.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Foreground pauses the router, while background flushes it. Both then cap
                        // the tracker at 5 requests, flush, resend and reset the sink, and trigger
                        // a send.
                        ReportRouter.pause(AppContext.getContext());
                        getTracker(AppContext.getContext()).setMaxRequests(5);
                        eventStat.flush();
                        eventStat.resend();
                        eventStat.reset();
                        ReportRouter.triggerSend(AppContext.getContext(), false);
                    }
                });

                if (tracker != null) {
                    tracker.flushIfDue();
                }
                // Every foreground refreshes launchTime, unlike foregroundTime.
                setLaunchTime();
            } else {
                LogSwitch.warn("app enter background");
                ExecutorHelper.execute(new Runnable() {
                    @Override
                    public void run() {
                        ReportRouter.flush(AppContext.getContext());
                        getTracker(AppContext.getContext()).setMaxRequests(5);
                        eventStat.flush();
                        eventStat.resend();
                        eventStat.reset();
                        ReportRouter.triggerSend(AppContext.getContext(), false);
                    }
                });

                if (tracker != null) {
                    tracker.cancel();
                }
            }
        }
        // foregroundTime keeps the first foreground since the last report. backgroundTime always
        // takes the latest background.
        if (foreground) {
            if (foregroundTime <= 0) {
                foregroundTime = System.currentTimeMillis();
            }
        } else {
            backgroundTime = System.currentTimeMillis();
        }
        LogRouter.debug("BLiveStatisSDK", "AppLifeChanged, foreground: " + foreground +
                ",st:" + foregroundTime +
                ",et:" + backgroundTime +
                ",lt:" + launchTime +
                ",pt:" + pauseTime
                + ", current activity: " + AppContext.getTopActivity());
        AppLifeTimeTracker.onForegroundChanged(foreground);
    }

    /**
     * Allows the event when the user's hash bucket is below the threshold and then tags the map
     * with _p_. For example, with threshold 30, bucket 12 allows the event with _p_ set to 30, and
     * bucket 45 drops it.
     */
    private boolean applyPriority(Map<String, String> dataMap, int priority) {
        boolean isAllowed = UserIdentity.getHashBucket() < priority;
        if (isAllowed) {
            dataMap.put("_p_", String.valueOf(priority));
        }

        return isAllowed;
    }

    private boolean applyPriorityList(List<Map<String, String>> maps, int priority) {
        // A null or empty list is never allowed, so an empty batch for a rule-bound event is
        // dropped.
        boolean isAllowed = maps != null && maps.size() > 0 && UserIdentity.getHashBucket() < priority;
        if (isAllowed) {
            String value = String.valueOf(priority);
            for (Map<String, String> dataMap : maps) {
                dataMap.put("_p_", value);
            }
        }
        return isAllowed;
    }

    /**
     * Synchronized cache for events reported before init. Once EventCache holds 1000 events of
     * this type, new ones are logged and dropped.
     */
    private synchronized void cacheEvent(String eventId,
                                         Map<String, String> dataMap, boolean isHightPri, int type, boolean isDefer) {
        if (EventCache.getInstance().getCount(type) >= 1000) {
            LogRouter.info("BLiveStatisSDK", "cache event more than 1000, will drop it !! "
                    + "eventId:" + eventId + ", type:" + type);
            return;
        }
        WarnSwitch.warn("BLiveStatisSDK", "cache event before sdk init !! "
                + "eventId:" + eventId + ", type:" + type);
        CacheEvent cache = new CacheEvent();
        cache.eventId = eventId;
        cache.events = dataMap;
        cache.type = type;
        cache.isHightPri = isHightPri;
        cache.isDefer = isDefer;
        EventCache.getInstance().cache(AppContext.getContext(), cache, type);
    }
}
