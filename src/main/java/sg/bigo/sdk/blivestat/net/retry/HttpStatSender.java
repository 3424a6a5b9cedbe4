/*
 * Persists encoded stat records through StatCacheManager and posts them over OkHttp,
 * gzip-compressed and AES-encrypted, deleting a record from the cache only after the server
 * accepts it. reportBytes stores a record and may queue it in memory; trySendContent, guarded by a
 * one-permit semaphore, moves records from pendingQueue into sendingQueue up to the free OkHttp
 * request slots and refills pendingQueue from disk when both queues are empty. sendContent builds
 * the request and sendRequest enqueues it with a retrying HttpCallback; CacheSendCallback and
 * FailureTask then call handleSendSuccess or handleSendFail, and a success starts the next round.
 * Connectivity changes, triggerSend and DelayedSender also restart the loop.
 */
package sg.bigo.sdk.blivestat.net.retry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import sg.bigo.common.ThreadUtils;
import sg.bigo.sdk.blivestat.StatCallback;
import sg.bigo.sdk.blivestat.StatEventListener;
import sg.bigo.sdk.blivestat.ad.StatConfig;
import sg.bigo.sdk.blivestat.database.StatCacheDao;
import sg.bigo.sdk.blivestat.database.StatCacheManager;
import sg.bigo.sdk.blivestat.device.AesCipher;
import sg.bigo.sdk.blivestat.device.ExecutorHelper;
import sg.bigo.sdk.blivestat.device.SystemInfo;
import sg.bigo.sdk.blivestat.device.UserIdentity;
import sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfoProto;
import sg.bigo.sdk.blivestat.log.LogRouter;
import sg.bigo.sdk.blivestat.log.WarnSwitch;
import sg.bigo.sdk.blivestat.report.SendResultCallback;
import sg.bigo.sdk.blivestat.report.Sender;

/**
 * http sender for byte stream stats.
 * It uses okhttp to send data, with gzip and AES encryption.
 * It also supports retry for failure packets.
 */
public final class HttpStatSender implements Sender, StatCallback{
    private static final MediaType PLAIN_TEXT_TYPE = MediaType.parse("text/plain");
    /**
     * Map[type -> {official url, debug url}]
     */
    private static SparseArray<String[]> urlsByType = new SparseArray<>(2);
    /**
     * max pending size for the stat updates not send yet.
     */
    private static int maxPendingSize = 300;
    /**
     * The app name for http request User-Agent to be set.
     */
    private static String appName = "DemoApp-Client";

    /**
     * Delay before resending after an attempt with 2 retries left fails; LONG_RETRY_DELAY applies
     * when 1 or 0 were left.
     */
    static final long SHORT_RETRY_DELAY = TimeUnit.SECONDS.toMillis(3);
    static final long LONG_RETRY_DELAY = TimeUnit.SECONDS.toMillis(5);
    /**
     * http stat sender encrypt cipher, default is AES
     */
    private volatile AesCipher cipher = new AesCipher("REPLACE_WITH_KEY".getBytes());
    /**
     * The stat updates not send yet.
     */
    private PriorityBlockingQueue<StatCacheDao> pendingQueue = new PriorityBlockingQueue<>();
    /**
     * The stat updates being sent.
     */
    private ConcurrentLinkedQueue<StatCacheDao> sendingQueue = new ConcurrentLinkedQueue<>();
    private Context context;
    /**
     * Time bound set by checkDelaySend and passed to loadCacheData; reset to 0 when no delayed
     * sending is needed.
     */
    private long delaySendTime;
    private int maxSendCount;
    /**
     * Consecutive failed attempts, written by HttpCallback and read by FailureTask; any 200 or 400
     * reply resets it to 0.
     */
    public int failCount = 0;
    /**
     *  This lock keeps trySendContent from running more than once at a time.
     */
    private final Semaphore sendLock = new Semaphore(1);

    /**
     * Per-record event timestamps keyed by cache key, put in reportBytes and taken out in
     * sendContent; every access locks the map itself.
     */
    private HashMap<String, List<Pair<String, Long>>> latencyMap = new HashMap<>();
    /**
     * Registered with ExecutorHelper.handler, so onReceive runs on that handler's thread;
     * regaining connectivity reruns the whole send loop.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            networkAvailable = ThreadUtils.isNetworkConnected();
            WarnSwitch.warn("BLiveStatisSDK", "network changed: " + networkAvailable);
            if (networkAvailable) {
                ExecutorHelper.execute(sendRunnable);
            } else {
                LogRouter.info("BLiveStatisSDK", "NetWork is unavailable");
            }
        }
    };
    /**
     * Last known connectivity, written by the receiver and read by HttpCallback to decide whether
     * retrying is worth it.
     */
    boolean networkAvailable;
    /**
     * Passes true so that a refill from disk honours the onlyCheckDau flag set by triggerSend.
     */
    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            checkDelaySend();
            trySendContent(true);
        }
    };
    /**
     * Created lazily in checkDelaySend under this object's monitor.
     */
    private volatile DelayedSender delayedSender = null;
    private Future triggerFuture = null;

    private boolean inBackground;
    private boolean foreground;

    SendResultCallback resultCallback;
    /**
     * Set by triggerSend; when true, a refill started from sendRunnable loads only high-priority
     * records.
     */
    private boolean onlyCheckDau = false;
    private boolean checkNetwork = false;
    StatEventListener statListener;


    /**
     * Private so that only getInstance creates the sender and registers its network receiver; a
     * null context fails fast.
     */
    private HttpStatSender(Context context) {
        if (context == null) {
            throw new IllegalStateException("BLiveStatisHttpSender error context is null");
        }
        this.context = context;
        inBackground = false;
        foreground = true;
        networkAvailable = ThreadUtils.isNetworkConnected();
        registerNetworkReceiver();
    }

    private void registerNetworkReceiver() {
        IntentFilter connFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, connFilter, null, ExecutorHelper.handler);
    }

    /**
     * Synchronized so concurrent triggers cannot create two DelayedSender objects. After pruning,
     * a positive split time from StatCacheManager becomes delaySendTime and arms the delayed
     * sender; otherwise delaySendTime is reset to 0.
     */
    public void checkDelaySend() {
        synchronized (HttpStatSender.this) {
            StatCacheManager.pruneCache();
            long divideTime = StatCacheManager.getDivideTime(1500);
            WarnSwitch.warn("BLiveStatisSDK", "checkNeedDelaySend divideTime=" + divideTime);
            if (divideTime > 0) {
                delaySendTime = divideTime;
                WarnSwitch.warn("BLiveStatisSDK", "checkNeedDelaySend need delaySend=true");
                if (delayedSender == null) {
                    delayedSender = new DelayedSender();
                }
                delayedSender.scheduleDelay();
            } else {
                delaySendTime = 0L;
            }
        }
    }

    @Override
    public void setListener(StatEventListener listener) {
        this.statListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        foreground = enabled;
    }

    @Override
    public void flush() {
        // Only marks the background state; nothing is sent or written here.
        inBackground = true;
    }

    /**
     * http report get report url by data type
     * @param dataType dataType
     * @return if urlsByType can't get url by dataType, then return null
     */
    public String getSendUrl(int dataType) {
        // Data type 0 is looked up as type 1. Returns null when no pair is set for the type, and
        // callers skip such entries. The official url goes through HttpUtils.toBigoUrl; the debug
        // url is returned as stored.
        LogRouter.error("BLiveStatisSDK","getSendUrl");
        int type = (dataType == 0 ? 1 : dataType);
        String[] reportUrls = urlsByType.get(type);
        // setSendUrls always stores two entries, so this catches data types that were never
        // configured.
        if (reportUrls == null || reportUrls.length != 2) {
            LogRouter.info("BLiveStatisSDK-Error", "report event error, didn't set report url!! error code: 1");
            LogRouter.info("BLiveStatisSDK-Error", "report url config for type " + dataType + " error!!");
            return null;
        }

        if (!StatConfig.isDebugMode() || StatConfig.getConfig().getReportOptions().useOfficialUrl()) {
            return HttpUtils.toBigoUrl(reportUrls[0]);
        } else {
            return reportUrls[1];
        }
    }

    private volatile static HttpStatSender instance;

    /**
     * Double-checked locking on the volatile instance; the context matters only on the first call
     * and later calls ignore it.
     */
    public static HttpStatSender getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpStatSender.class) {
                if (instance == null) {
                    instance = new HttpStatSender(context);
                }
            }
        }
        return instance;
    }

    /**
     * set application name, which will be used in http header User-Agent
     */
    @Override
    public void setAppName(String name) {
        // A null or empty name keeps the previous app name.
        if (!TextUtils.isEmpty(name)) {
            appName = name;
        }
    }

    /**
     * set stat sending threads max count, with which it transfer to okhttp to work
     */
    @Override
    public void setMaxRequests(int max) {
        // This limit also sizes each trySendContent batch as max requests minus running calls.
        HttpUtils.getClient().dispatcher().setMaxRequests(max);
    }

    @Override
    public void triggerSend(boolean onlyCheck) {
        WarnSwitch.warn("BLiveStatisSDK", "triggerSend check cache, onlyCheckDauCache: " + onlyCheck);
        onlyCheckDau = onlyCheck;
        // Cancels a still-pending trigger so that repeated calls collapse into one run of
        // sendRunnable.
        ExecutorHelper.cancel(triggerFuture);
        triggerFuture = null;
        triggerFuture = ExecutorHelper.execute(sendRunnable);
    }

    @Override
    public void start() {
        inBackground = false;
    }

    @Override
    public void setSendUrl(int dataType, String url) {
        setSendUrls(dataType, url, "http://stats-debug.example/stats");
    }

    /**
     * set send stat urls by type.
     * @param dataType data type
     * @param officialUrl official url
     * @param debugUrl debug url
     */
    public void setSendUrls(int dataType, String officialUrl, String debugUrl) {
        // TextUtils.equals treats two nulls as equal, so passing null for both urls also throws.
        if (TextUtils.equals(debugUrl, officialUrl)) {
            throw new IllegalArgumentException("debug and official url is same!!");
        }

        String[] urls = {officialUrl, debugUrl};
        // urlsByType is static, so the pair is shared by every sender instance; triggerSend then
        // starts a round with the new urls.
        urlsByType.put(dataType, urls);
        triggerSend(false);
    }

    @Override
    public void setResultCallback(final SendResultCallback callback) {
        // Wraps the caller's callback so that an exception from it is logged instead of escaping
        // into the OkHttp or executor thread reporting the result.
        this.resultCallback = new SendResultCallback() {
            @Override
            public void onSendSuccess(String key, byte[] value, int priority, long createTime) {
                try {
                    callback.onSendSuccess(key, value, priority, createTime);
                } catch (Exception e) {
                    LogRouter.info("BLiveStatisSDK", "ISenderResultCallback onSuccess e:" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onSendFailure(int dataType, byte[] value, int priority, List<Pair<String, Long>> causes) {
                try {
                    callback.onSendFailure(dataType, value, priority, causes);
                } catch (Exception e) {
                    LogRouter.info("BLiveStatisSDK", "ISenderResultCallback onFailed e:" + e.getLocalizedMessage());
                }
            }
        };
    }

    void trySendContent(boolean isDealyedSend) {
        // Returns only when flush has set inBackground and setEnabled(false) has cleared
        // foreground; start clears inBackground again.
        if (!foreground && inBackground) {
            LogRouter.error("BLiveStatisSDK", "trySendContent return, in background now, can not send stats in background");
            return;
        }

        // Returns only when checkNetwork is set and both the cached flag and a fresh connectivity
        // check say offline.
        if (checkNetwork && !networkAvailable && !ThreadUtils.isNetworkConnected()) {
            LogRouter.debug("BLiveStatisSDK", "trySendContent return, network is unavailable, isNetworkAvailable=" + networkAvailable);
            return;
        }
        // The semaphore has one permit and is not reentrant, so code already holding it must
        // release it before calling here, as runDelayed does.
        if (!sendLock.tryAcquire()) {
            // If send locked, just return and wait for another try.
            LogRouter.debug("BLiveStatisSDK", "trySendContent return, cannot get send lock");
            return;
        }

        try {
            // calculate the to sending packet size
            maxSendCount = HttpUtils.getMaxRequests();
            // Example: 5 allowed requests with 3 running gives at most 2 records this round; 0 or
            // less means OkHttp is saturated.
            int toSendCount = maxSendCount - HttpUtils.getRunningCalls();
            if(toSendCount <= 0){
                LogRouter.debug("BLiveStatisSDK", "trySendContent return, toSendCount is :"+ toSendCount + " maxCall:" + maxSendCount +" All Cache Count:" + StatCacheManager.getCacheSize());
                return;
            }
            // if pending queue is empty, refill it with data stored on disk
            if (pendingQueue.size() <= 0 && sendingQueue.size() <= 0) {
                // In-flight records stay in StatCacheManager until success, so loading only when
                // nothing is in flight keeps them from being queued twice.
                loadCacheData(delaySendTime, true, isDealyedSend);
            }

            LogRouter.error("BLiveStatisSDK", "trySendContent pendingList:" + pendingQueue.size() + ",sendingSize:" + sendingQueue.size() + " toSendCount:" + toSendCount);

            // copy to local from pending queue, avoid pending size changing
            List<StatCacheDao> sendingList = new ArrayList<>();
            // The post-decrement means a toSendCount of 2 polls at most two records, taken in
            // pendingQueue's priority order.
            while (!pendingQueue.isEmpty() && (toSendCount-- > 0)) {
                sendingList.add(pendingQueue.poll());
            }

            // if there is no data to send, just return
            if (sendingList.isEmpty()) {
                LogRouter.error("BLiveStatisSDK", "trySendContent content to send is empty, pending: " + pendingQueue.size());
                return;
            }

            LogRouter.error("BLiveStatisSDK", "trySendContent sending list size: " + sendingList.size() + " pending: " + pendingQueue.size());
            for (StatCacheDao statCacheDao : sendingList) {
                if (statCacheDao == null) {
                    continue;
                }

                final String url = getSendUrl(statCacheDao.getDataType());
                // A record with no url for its type is dropped from memory but stays in the cache;
                // contains relies on StatCacheDao equality to skip a record already in flight.
                if (!TextUtils.isEmpty(url) && !sendingQueue.contains(statCacheDao)) {
                    sendingQueue.add(statCacheDao);
                    // This only enqueues the HTTP call, so the lock is not held while the request
                    // runs.
                    sendWithRetry(url, statCacheDao);
                }
            }
        } catch (Exception e) {
            LogRouter.info("BLiveStatisSDK", "trySendContent error:" + e.getMessage());
        } finally {
            sendLock.release();
        }
    }

    /**
     * Callers may be on an OkHttp thread; deleting the record and starting the next round happen
     * on the executor instead.
     */
    void postSendContent(final StatCacheDao congratCacheDao) {
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                handleSendSuccess(congratCacheDao);
            }
        });
    }

    /**
     * Only frees the in-flight slot: the record stays in StatCacheManager, since handleSendSuccess
     * is the only place it is deleted.
     */
    void handleSendFail(StatCacheDao congratCacheDao) {
        LogRouter.error("BLiveStatisSDK", "handleSendFail key:" + congratCacheDao.getKey());
        // If equality-based removal misses, the head entry is taken out and put back at the tail
        // unless it equals the failed record.
        if (!sendingQueue.remove(congratCacheDao)) {
            LogRouter.info("BLiveStatisSDK", "handleSendFail remove content from mSendingList error");
            StatCacheDao temp = sendingQueue.poll();
            if (temp != null) {
                if (!temp.equals(congratCacheDao)) {
                    sendingQueue.add(temp);
                }
            }
        }
    }
    void handleSendSuccess(StatCacheDao congratCacheDao) {

        //is equals, delete
        if (!sendingQueue.remove(congratCacheDao)) {
            LogRouter.info("BLiveStatisSDK", "handleSendContent remove content from mSendingList error");
            StatCacheDao temp = sendingQueue.poll();
            if (temp != null) {
                if (!temp.equals(congratCacheDao)) {
                    sendingQueue.add(temp);
                }
            }
        }
        // Because the record is deleted only here, it survives every failed attempt in the cache
        // until the server accepts it; the next round then starts.
        boolean isOK = StatCacheManager.remove(congratCacheDao);
        LogRouter.error("BLiveStatisSDK", "handleSendContent delete data from db key:" + congratCacheDao.getKey() + ",isOK:" + isOK);

        trySendContent(false);
    }

    /**
     * The key comes from StatCacheManager.generateKey and the creation time is wall-clock
     * milliseconds.
     */
    private StatCacheDao createCacheDao(int dataType, byte[] value, int priority) {
        final StatCacheDao congratCacheDao = new StatCacheDao();
        congratCacheDao.setKey(StatCacheManager.generateKey());
        congratCacheDao.setPriority(priority);
        congratCacheDao.setCreateTime(System.currentTimeMillis());
        congratCacheDao.setValue(value);
        congratCacheDao.setDataType(dataType);
        return congratCacheDao;
    }

    private void sendWithRetry(String url, final StatCacheDao congratCacheDao) {
        LogRouter.error("BLiveStatisSDK", "sendSyncByTrying to: " + url + " for priority: " + congratCacheDao.getPriority());
        CacheSendCallback cacheCallback = new CacheSendCallback(this, congratCacheDao);

        sendContent(url, congratCacheDao.getKey(), congratCacheDao.getValue(), cacheCallback);
    }


    /**
     * Returns null if compression throws, and sendContent then sends the raw bytes without a
     * Content-Encoding header; errors while closing are ignored.
     */
    private byte[] gzipBytes(byte[] data) {
        GZIPOutputStream gzipStream = null;
        ByteArrayOutputStream dataStream = null;

        try {
            byte[] compressedData = null;
            dataStream = new ByteArrayOutputStream();
            gzipStream = new GZIPOutputStream(dataStream);
            gzipStream.write(data);
            // finish writes the gzip trailer, so toByteArray sees a complete stream.
            gzipStream.finish();

            compressedData = dataStream.toByteArray();
            return compressedData;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != gzipStream) {
                    gzipStream.close();
                }
                if (null != dataStream) {
                    dataStream.close();
                }
            } catch (Exception e) {
            }
        }

        return null;
    }


    public void sendContent(String url, String key, byte[] value, SendCallback callback) {
        LogRouter.error("BLiveStatisSDK", "sendContent url: " + url + " key: " + key);
        final byte[] content;
        // A record with no payload counts as sent: onSuccess runs at once, which leads to the
        // cached record being deleted.
        if (value == null) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        } else {
            content = value;
        }

        Request.Builder builder = new Request.Builder();

        // set user-agent in header, compliant for http standards
        builder.header("User-Agent", appName + " " + UserIdentity.getIdentityKey());

        boolean encrypted = false;
        byte[] encryptData;
        byte[] zipData = gzipBytes(content);

        if (zipData != null) {
            builder.header("Content-Encoding", "gzip");
            encryptData = zipData;
        } else {
            encryptData = content;
        }
        // data-len is the length after gzip but before encryption.
        builder.header("data-len", String.valueOf(encryptData.length));

        // Encrypt data with the AES cipher
        byte[] sign = cipher.encrypt(encryptData);
        // A null result from the cipher sends the body unencrypted, and appendEncryptFlag marks
        // the url accordingly.
        if (sign != null) {
            encrypted = true;
            encryptData = sign;
        }

        RequestBody body = RequestBody.create(PLAIN_TEXT_TYPE, encryptData);
        String formUrl = SystemInfo.appendEncryptFlag(url, encrypted);
        // build form request
        builder.url(formUrl).post(body);
        long current = System.currentTimeMillis();
        List<Pair<String, Long>> causes = new ArrayList<>();
        List<Pair<String, Long>> l;
        // Timestamps for a key are consumed once; retries reuse the causes list built here, but a
        // later sendContent for the same key finds nothing.
        synchronized (latencyMap) {
            l = latencyMap.remove(key);
        }
        if (l != null) {
            for (Pair<String, Long> pair : l) {
                // Stored timestamps become ages: a stamp of 1000 with current 1500 yields 500, and
                // ages of 0 or less are dropped.
                long delta = current - pair.second;
                if (delta > 0) {
                    causes.add(new Pair<>(pair.first, delta));
                }
            }
        }
        // build request content
        sendRequest(3, encryptData.length, builder.build(), causes, callback);
    }

    /**
     * Switches a plain http request to https; https requests are kept as they are.
     */
    Request switchScheme(final Request request) {
        if (request.isHttps()) {
            return request;
        }
        // Only the scheme changes; host, path, query, headers and body are carried over by the
        // builders.
        HttpUrl.Builder urlBuilder = request.url().newBuilder();
        urlBuilder.scheme("https");

        Request.Builder builder = request.newBuilder();
        builder.url(urlBuilder.build());
        return builder.build();
    }

    /**
     * common http call to send content.
     * if sending failed or if statusCode not equal to 200,400, it will retry while retries are left
     * @param retriesLeft remaining reties count
     * @param length length of the sent body
     * @param request request request
     * @param causes latencies of the reported events
     * @param callback callback after success or fail
     */
    void sendRequest(final int retriesLeft, final int length, final Request request, final List<Pair<String, Long>> causes, final SendCallback callback) {
        // The id ties onEventBatch to the later onEventReported or onEventDetailed from
        // HttpCallback; without a tag, a random UUID's hash is used.
        int id = request.tag() == null ? UUID.randomUUID().hashCode() : request.tag().hashCode();
        long now = SystemClock.elapsedRealtime();
        StatEventListener listener = statListener;
        if (listener != null) {
            listener.onEventBatch(id, causes);
        }
        // Enqueue is asynchronous; the outcome arrives on an OkHttp thread in HttpCallback.
        HttpUtils.getClient().newCall(request).enqueue(new HttpCallback(this, length, causes, retriesLeft, request, callback, now, id));
    }


    /**
     * http send callback
     */
    public interface SendCallback {
        /**
         * Called when the retry chain ends with a 200 or 400 reply, or directly by sendContent for
         * a null payload.
         */
        void onSuccess();
        /**
         * Called when the network is flagged down at a failure or the retries are used up.
         */
        void onFailure();
    }

    @Override
    public void reportBytes(int dataType, byte[] content, int priority, List<Pair<String, Long>> causes) {
        // Priority 10 or more may go straight into memory; lower priorities are only persisted and
        // reach the network when a refill loads them from the cache.
        boolean isHighPriority = (priority >= 10);

        StatCacheDao dao = createCacheDao(dataType, content, priority);
        // Persisted before queueing, so the record survives until a successful send deletes it.
        StatCacheManager.add(dao);
        // If pendingQueue already holds maxPendingSize records, this record waits in the cache for
        // a refill.
        if (isHighPriority && pendingQueue.size() < maxPendingSize) {
            pendingQueue.add(dao);
        }
        if (causes != null && !causes.isEmpty()) {
            synchronized (latencyMap) {
                latencyMap.put(dao.getKey(), causes);
            }
        }
        if (priority >= 99) {
            LogRouter.debug("BLiveStatisSDK", "CurrentPage report HighPriority, Event size: " + StatCacheManager.getHighPriorityCacheSize());
        }

        trySendContent(false);
    }

    @Override
    public void reportInfo(int dataType, StaticsInfoProto info, int priority, List<Pair<String, Long>> causes) {
        throw new UnsupportedOperationException("http only support send byte stream");
    }

    @Override
    public void reportEvent(int key, String serviceName, HashMap<String, String> params, int priority, List<Pair<String, Long>> causes) {
        throw new UnsupportedOperationException("http only support send byte stream");
    }

    private void loadCacheData(long time, boolean isNeedTime, boolean isDealyedSend) {
        // All high-priority records are queued first; with onlyCheckDau set on a delayed send,
        // nothing else is loaded.
        PriorityBlockingQueue<StatCacheDao> heightPriorities = StatCacheManager.loadHighPriorityData();
        pendingQueue.addAll(heightPriorities);
        if (isDealyedSend && onlyCheckDau) {
            LogRouter.error("BLiveStatisSDK", "Only add high priority cache: " + pendingQueue.size() + ", All Cache size: " + StatCacheManager.getCacheSize());
            return;
        }
        // Caps a refill at 200: for example, 150 high-priority records leave room for 50 loaded by
        // time, and 200 or more leave none.
        if (heightPriorities.size() < 200) {
            pendingQueue.addAll(StatCacheManager.loadDataBeforeTime(time, isNeedTime, 200 - heightPriorities.size()));
        }
    }

    /**
     * Schedules one cache refill and send round at a time, backing off longer on each call to
     * scheduleDelay.
     */
    class DelayedSender {
        private int retryCount = 0;
        private volatile ExecutorHelper.DelayedTask delayTask = null;

        private void runDelayed() {
            // Blocks for the permit, unlike trySendContent, so the refill cannot overlap a send
            // round; the permit is released before trySendContent, which would otherwise fail to
            // acquire it.
            sendLock.acquireUninterruptibly();
            try {
                if (pendingQueue.isEmpty() && sendingQueue.isEmpty()) {
                    loadCacheData(delaySendTime, false, false);
                }
            } finally {
                sendLock.release();
            }
            trySendContent(false);
        }

        private void scheduleDelay() {
            // While a task is pending, further calls are ignored and do not advance retryCount.
            if (delayTask != null) {
                return;
            }
            final long minute = 60 * 1000;
            long delayTime = 0;
            // retryCount 0 gives no delay, 1 gives 5 min, 2 gives 15 min and 3 gives 30 min; the
            // cap below holds every later delay at 30 min.
            if (retryCount == 1) {
                delayTime = 5 * minute;
            } else if (retryCount == 2) {
                delayTime = 15 * minute;
            } else if (retryCount == 3) {
                delayTime = 30 * minute;
            }

            retryCount++;
            if (retryCount > 3) {
                retryCount = 3;
            }

            // The second null check under the monitor keeps two racing callers from both
            // scheduling.
            synchronized (this) {
                if (delayTask == null) {
                    WarnSwitch.warn("BLiveStatisSDK", "startSendDataDelay delayTime=" + delayTime);
                    delayTask = ExecutorHelper.schedule(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before running, so that a later checkDelaySend can arm the
                            // next delay.
                            delayTask = null;
                            runDelayed();
                        }
                    }, delayTime);
                }
            }
        }
    }
}
