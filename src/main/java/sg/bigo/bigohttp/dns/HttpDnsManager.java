/*
 * Process-wide singleton that answers host lookups by merging several address sources: front and
 * back maps loaded once from the per-process preference file, a small LRU of system-DNS results,
 * and an LRU of hard-coded addresses from the config. lookupFromCache loads the stored maps on
 * first use and reads the front and back entries, each read also checking whether a refetch is
 * due. It then combines them with system results in an order chosen by the static query mode.
 * Refetches, host registration, conflict reports and most system lookups run on AsyncExecutor.
 * Conflicts between front and system addresses reach the listener at most once per host per report
 * interval.
 */
package sg.bigo.bigohttp.dns;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import sg.bigo.bigohttp.BigoHttpLog;
import sg.bigo.bigohttp.stat.MainHandler;
import sg.bigo.bigohttp.util.AsyncExecutor;
import sg.bigo.bigohttp.util.ClientIpResolver;

public class HttpDnsManager {
	/**
	 * DOUBLE and EXTERNAL take the merged path in lookupFromCache; FRONT, the default, takes the
	 * front-first path.
	 */
	public static final int FRONT = 2;
	private static final int EXTERNAL = 3;
	static final int DOUBLE = 1;

	/**
	 * Time of the last successful fetch; a value of zero makes the expiry check treat the cache as
	 * due, which setExpired relies on.
	 */
	private volatile Long cacheFetchedTime = 0L;

	/**
	 * A fetch is due when the last success is over 10 minutes old and the last attempt is over 3
	 * minutes old. System entries go stale after 5 minutes, and conflict reports for a host repeat
	 * at most every 5 minutes.
	 */
	private static int fetchIntervalMs = 10 * 60 * 1000;
	private static int staleAgeMs = 5 * 60 * 1000;
	private static int minFetchIntervalMs = 3 * 60 * 1000;
	private static int conflictReportIntervalMs = 5 * 60 * 1000;
	private Long lastFetchAttemptTime = 0L;
	private Map<String, List<InetAddress>> backDnsCache = new ConcurrentHashMap<String, List<InetAddress>>();

	private Map<String, List<InetAddress>> frontDnsCache = new ConcurrentHashMap<String, List<InetAddress>>();

	// ips updated with the system lookup api.
	private LruCache<String, DnsCacheEntry> systemCache = new LruCache<>(30);

	/**
	 * Set when a fetch is queued and cleared by onFetchDone, so later expiry checks skip queuing
	 * while a fetch is pending.
	 */
	private volatile boolean fetching = false;

	/**
	 * Maps each host to its last conflict report time. It is guarded by synchronizing on the map
	 * itself and is cleared for a host when that host's system entry is refreshed.
	 */
	private HashMap<String, Long> conflictReportTimes = new HashMap<>();
	private static int queryMode = FRONT;
	/**
	 * 记录最近一次查询各来源的IP
	 */
	private static DnsResultHolder snapshot = new DnsResultHolder();
	/**
	 * Hard-coded ips.
	 */
	private LruCache<String, DnsCacheEntry> hardCodeCache = new LruCache<>(30);

	/**
	 * Becomes true once loadCacheOnce has copied the stored entries into the front and back maps.
	 */
	private volatile Boolean initialized = false;

	private final Object initLock = new Object();

	private HttpDnsManager() {
		// 取得手动设置的IP
		initHardCodeCache();
		SharedPreferences cacheSharedPreferences = HttpDnsCacheUtils.getCacheSharedPreferences();
		int versionFlag = HttpDnsCacheUtils.getVersionFlag(cacheSharedPreferences);
		BigoHttpLog.info("HttpDns", "http dns version code:" + versionFlag);
		// 低于当前版本的sp全擦掉
		if (versionFlag <= 0) {
			HttpDnsCacheUtils.clearCache(cacheSharedPreferences);
			HttpDnsCacheUtils.setVersionFlag(cacheSharedPreferences, 1);
			BigoHttpLog.info("HttpDns", "version code too low, clear sp");
		}

		HttpDnsBridge.registerObserver(new HttpDnsObserver() {
		});
		// Allowed hosts are resolved into the system cache right away in the background.
		prefetchHosts(HttpDnsBridge.getAllowedHosts());
	}

	/**
	 * 静态单例内部类
	 */
	private static final class SingletonHolder {
		/**
		 * The instance, and with it the preference wipe and the prefetch, is created on the first
		 * getInstance call; Java class initialisation makes that creation thread-safe.
		 */
		static HttpDnsManager instance = new HttpDnsManager();
	}

	public static HttpDnsManager getInstance() {
		return SingletonHolder.instance;
	}

	private void initHardCodeCache() {
		BigoHttpLog.error("HttpDns", "initHardCodeDnsCache() called");
		Map<String, String> hoteListMap = HttpDnsCacheUtils.getHardCodeIps();
		// Each host gets a single-address entry; an IP that getByAddress rejects is logged and
		// skipped.
		for (Map.Entry<String, String> entry : hoteListMap.entrySet()) {
			String host = entry.getKey();
			String ip = entry.getValue();
			BigoHttpLog.error("HttpDns", "initHardCodeDnsCache() called host= " + host + " ,ip=" + ip);
			try {
				InetAddress inetAddress = InetAddress.getByAddress(host, ClientIpResolver.toBytes(ip));
				List<InetAddress> list = Collections.singletonList(inetAddress);
				DnsCacheEntry dnsCacheEntry = new DnsCacheEntry(list, System.currentTimeMillis());
				hardCodeCache.put(host, dnsCacheEntry);

			} catch (UnknownHostException e) {
				BigoHttpLog.errorWithThrowable("HttpDns", "initHardCodeDnsCache: e", e);
			}
		}
	}

	/**
	 * Resolve a host to ip directly from configured cache.
	 * 
	 * @param host
	 *          to resolve
	 * @return hard-coded address
	 */
	@NonNull
	private List<InetAddress> getHardCodeAddresses(String host) {
		List<InetAddress> resultAddress = new ArrayList<>();
		DnsCacheEntry dnsCacheEntry = hardCodeCache.get(host);
		if (dnsCacheEntry != null) {
			resultAddress.addAll(dnsCacheEntry.getAddresses());
		}
		return resultAddress;
	}

	@NonNull
	private List<InetAddress> getFrontAddresses(String host) {
		List<InetAddress> retAddress = new ArrayList<>();
		List<InetAddress> dnsList = frontDnsCache.get(host);
		// 监测是否有需要更新IP，如果超时了需要重新拉取IP，但不影响当前IP的获取
		boolean reflash = refreshIfExpired();
		// When a fetch is due, FRONT mode returns nothing so the caller moves on to other sources;
		// the other modes keep serving the cached list.
		if (reflash) {
			BigoHttpLog.error("HttpDns", "getHostFromBackLinkdCache: cache expired,return");
			// 正链模式，缓存记录失效，直接返回空。
			if (queryMode == FRONT) {
				return retAddress;
			}

		}

		if (dnsList != null) {
			retAddress.addAll(dnsList);
		}

		return retAddress;
	}

	private static List<InetAddress> queryLocalDns(String host) throws UnknownHostException {
		if (host == null)
			throw new UnknownHostException("hostname == null");
		// Throws UnknownHostException when nothing resolves, and wraps the array as a fixed-size
		// list.
		return Arrays.asList(InetAddress.getAllByName(host));
	}

	private void resolveToSystemCache(final String hostName) {
		List<InetAddress> locals = null;
		try {
			locals = queryLocalDns(hostName);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		// Any failure, Errors included, leaves the cache untouched. A successful result also
		// clears the host's conflict timestamp, so a new conflict is reported at once.
		if (locals != null && locals.size() > 0) {
			systemCache.put(hostName, new DnsCacheEntry(locals, System.currentTimeMillis()));
			synchronized (conflictReportTimes) {
				conflictReportTimes.remove(hostName);
			}
		}
	}

	/**
	 * Resolve a host to ip directly from the back cache.
	 * 
	 * @param host
	 *          to resolve
	 * @return Ips from the back cache.
	 */
	@NonNull
	private List<InetAddress> getBackAddresses(String host) {
		List<InetAddress> retAddress = new ArrayList<>();
		List<InetAddress> dnsList = backDnsCache.get(host);
		// 监测是否有需要更新IP，如果超时了需要重新拉取IP，但不影响当前IP的获取
		boolean reflash = refreshIfExpired();
		if (reflash) {
			BigoHttpLog.error("HttpDns", "getHostFromBackLinkdCache: cache expired,return");
			// 正链模式，缓存记录失效，直接返回空。
			if (queryMode == FRONT) {
				return retAddress;
			}
		}

		if (dnsList != null) {
			retAddress.addAll(dnsList);
		}

		return retAddress;
	}

	/**
	 * Really resolving is done in background thread.
	 * 
	 * @param host
	 */
	public void asyncResolve(final String host) {
		if (TextUtils.isEmpty(host)) {
			return;
		}

		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				resolveToSystemCache(host);
			}
		});
	}

	/**
	 * 通过domain取到对应缓存或者本地dns返回的ip
	 *
	 * @param hostName
	 * @return
	 */
	public List<InetAddress> lookupFromCache(String hostName) {
		// Returns null only for an empty host name; every other path returns a new list, possibly
		// empty.
		if (TextUtils.isEmpty(hostName)) {
			BigoHttpLog.error("HttpDns", "lookupFromCache: empty hostName,return");
			return null;
		}
		// Stored entries are loaded lazily on the first lookup, not in the constructor.
		if (!initialized) {
			loadCacheOnce();
		}

		List<InetAddress> frontIPs = getFrontAddresses(hostName);
		List<InetAddress> backIPs = getBackAddresses(hostName);
		// 如果后台返回的IP为空,并且本地缓存中也没有该域名,那首次去后台添加上该域名
		boolean needAdd = frontIPs.size() == 0 && backIPs.size() == 0;
		// A host absent from both maps is queued in the preference file so the next push includes
		// it.
		if (needAdd) {
			addHost(hostName);
		}
		// Front addresses are returned alone when present. Otherwise the order is system, then
		// back, then hard-coded, with duplicates removed; for example, system [A], back [A,B] and
		// hard-coded [B,C] yield [A,B,C].
		if (queryMode == DOUBLE || queryMode == EXTERNAL) {
			List<InetAddress> list = new ArrayList<InetAddress>();
			if (frontIPs.size() > 0) {
				list.addAll(frontIPs);

				snapshot.backupAddresses.set(frontIPs);
			} else {
				// Resolves synchronously on the calling thread when the system entry is missing or
				// stale, so this lookup can block on system DNS.
				List<InetAddress> dnsResults = getFromSysCache(hostName, true);
				// hard-coded ips are appended after system and back ips.
				List<InetAddress> hardCodeAddresses = getHardCodeAddresses(hostName);
				snapshot.resolvedAddresses.set(dnsResults);
				snapshot.fallbackAddresses.set(backIPs);
				snapshot.cachedAddresses.set(hardCodeAddresses);

				// The order of removal matters: back loses the system duplicates first, then
				// hard-coded loses both, which keeps each address at its earliest position.
				backIPs.removeAll(dnsResults);
				hardCodeAddresses.removeAll(backIPs);
				hardCodeAddresses.removeAll(dnsResults);

				list.addAll(dnsResults);
				list.addAll(backIPs);
				list.addAll(hardCodeAddresses);
			}
			return list;
		}
		// 非外链模式，本地优先，拉取dns，以及备链实现。
		List<InetAddress> sysIP = getFromSysCache(hostName, false);
		snapshot.backupAddresses.set(frontIPs);
		snapshot.resolvedAddresses.set(sysIP);
		snapshot.fallbackAddresses.set(backIPs);
		snapshot.backupAddresses.set(frontIPs);

		// Back addresses are appended to the system ones, and this combined list is what gets
		// merged after the front addresses.
		if (backIPs.size() > 0) {
			sysIP.addAll(backIPs);
		}
		// 返回ip为空,即没有前链,返回本地域名+备链
		if (frontIPs.size() > 0) {
			if (sysIP.size() > 0) {
				// Gives front first, then system and back addresses not yet seen; for example,
				// front [A] with combined [B,A] yields [A,B], and a conflict check is scheduled.
				return mergeAddresses(frontIPs, sysIP);
			} else {
				return new ArrayList<>(frontIPs);
			}
		} else {
			// Only allowed hosts fall back to system and back ips.
			Set<String> allowedHosts = HttpDnsBridge.getAllowedHosts();
			// Without front addresses, only allowed hosts get system and back addresses. Any other
			// host gets an empty list, which makes HttpDnsResolver fall back to system DNS.
			if (allowedHosts != null && allowedHosts.contains(hostName)) {
				return new ArrayList<>(sysIP);
			}
		}
		return new ArrayList<>();
	}

	/**
	 * 把需要拉取的host记录到sp里
	 * 
	 * @param hostName
	 */
	public void addHost(final String hostName) {

		// The preference write runs off the caller's thread, and addHostToFetch ignores hosts that
		// are already stored.
		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
				SharedPreferences cacheSharedPreferences = HttpDnsCacheUtils.getCacheSharedPreferences();
				HttpDnsCacheUtils.addHostToFetch(cacheSharedPreferences, hostName);
			}
		});
	}

	private void clearSystemCache() {
		systemCache.evictAll();
	}

	public void setExpired() {
		BigoHttpLog.error("HttpDns", "setExpired");
		// Resetting the in-memory time makes the next expiry check due at once, though still
		// subject to the 3-minute gap between attempts.
		cacheFetchedTime = 0L;
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final SharedPreferences httpDnsPreferences = HttpDnsCacheUtils.getCacheSharedPreferences();
				// 1.重置拉取时间
				HttpDnsCacheUtils.setCacheFetchedTime(httpDnsPreferences, cacheFetchedTime);

				// 2.清除本地系统dns缓存
				clearSystemCache();
				synchronized (conflictReportTimes) {
					conflictReportTimes.clear();
				}
			}
		});

	}

	/**
	 * For example, an entry resolved 6 minutes ago is stale, while one exactly 5 minutes old is
	 * not, because the comparison is strict.
	 */
	private boolean isStale(long resolveTime) {
		Long now = System.currentTimeMillis();
		boolean useStaled = false;
		if ((now - resolveTime) > staleAgeMs) {
			useStaled = true;
		}
		return useStaled;
	}

	/**
	 * Process-wide; the mode also changes how loadDnsCache treats a null back map.
	 */
	public static void setQueryMode(int m) {
		queryMode = m;
	}

	public static int getQueryMode() {
		return queryMode;
	}

	/**
	 * 同一个进程里只读取一次Sp，所以使用synchronized
	 *
	 */
	private synchronized void loadCacheOnce() {
		// Checks the flag again under the lock, so concurrent first lookups read the preferences
		// only once. initialized is set last, after both maps are filled.
		synchronized (initLock) {
			if (initialized) {
				return;
			}
			// 获取sp
			SharedPreferences cacheSharedPreferences = HttpDnsCacheUtils.getCacheSharedPreferences();
			// 读取上次拉取的时间
			cacheFetchedTime = HttpDnsCacheUtils.getCacheFetchedTime(cacheSharedPreferences);
			// 从SP获取DNS结果
			HttpDnsCacheUtils.loadDnsCache(cacheSharedPreferences, frontDnsCache, backDnsCache);
			BigoHttpLog.error("HttpDns", "init() done doLoad done mBackDnsCache:" + backDnsCache + ", mFrontDnsCache:" + frontDnsCache);
			initialized = true;

		}

	}

	/**
	 * Resolve a host to ip from system API, which lookup in local cache first.
	 * 
	 * @param host
	 *          to resolve.
	 * @param isTimeToRodeo
	 *          resolve synchronously if true, otherwise in background.
	 * @return Ips resolved from the system api.
	 */
	@NonNull
	private List<InetAddress> getFromSysCache(String host, boolean isTimeToRodeo) {
		List<InetAddress> systemIPs = new ArrayList<>();
		DnsCacheEntry dnsEntry = systemCache.get(host);

		// A missing or stale entry triggers a resolve. Only the synchronous branch can fill the
		// cache before the second read, so the async branch normally returns the stale addresses,
		// or none, this time.
		if (dnsEntry == null || isStale(dnsEntry.getTimestamp())) {
			BigoHttpLog.error("HttpDns", "getHostFromSysCache, go query:" + host);
			if (isTimeToRodeo) {
				resolveToSystemCache(host);
			} else {
				asyncResolve(host);
			}
			// Just try once.
			dnsEntry = systemCache.get(host);
		}

		if (dnsEntry != null) {
			systemIPs.addAll(dnsEntry.getAddresses());
		}

		BigoHttpLog.error("HttpDns", String.format(Locale.ENGLISH, "getHostFromSysCache hostname:%s ip:%s", host, systemIPs));
		return systemIPs;
	}

	/**
	 * 判断当前的Ip列表是否需要更新
	 *
	 * @return
	 */
	private boolean refreshIfExpired() {
		SharedPreferences prefs = HttpDnsCacheUtils.getCacheSharedPreferences();
		// 假如检查SP中有强制更新的标识，会返回true，增加一次DNS更新
		boolean forceFetch = HttpDnsCacheUtils.consumeForceFetchFlag(prefs);
		boolean needFetchAtNow = false;
		if (forceFetch) {
			BigoHttpLog.error("HttpDns", "Force fetch");
			needFetchAtNow = true;
		} else {
			// 正常获取域名的逻辑
			Long current = System.currentTimeMillis();

			// 距上次拉取成功>10分钟 && 距上次尝试拉取>3分钟
			if ((current - cacheFetchedTime > fetchIntervalMs)
				&& (current - lastFetchAttemptTime > minFetchIntervalMs)) {
				// For example, a last success 11 minutes ago and a last attempt 4 minutes ago make
				// a fetch due; with the attempt 2 minutes ago it waits.
				needFetchAtNow = true;
				BigoHttpLog.error("HttpDns", "Expired go fetch");
			}

		}

		if (needFetchAtNow && !fetching) {
			// Recording the attempt here holds off another time-based fetch for 3 minutes.
			lastFetchAttemptTime = System.currentTimeMillis();
			fetching = true;

			AsyncExecutor.execute(new Runnable() {
				@Override
				public void run() {
					onFetchDone();
				}
			});
		}

		return needFetchAtNow;
	}

	/**
	 * Resolve the hosts into the system cache in the background.
	 */
	private void prefetchHosts(Set<String> hostNames) {
		if (hostNames == null || hostNames.size() == 0) {
			return;
		}

		// The hosts are resolved one after another, synchronously, on a background thread.
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				for (String host : hostNames) {
					// Resolves inline on this background thread, so the entries are ready for
					// later lookups of these hosts.
					getFromSysCache(host, true);
				}
			}
		});

	}

	/**
	 * 触发拉取后应该做的操作
	 * 
	 */
	private void onFetchDone() {
		// Returns early if no fetch is pending; otherwise it clears the flag and records the
		// attempt before pushing all known hosts to the resolver.
		if (!fetching) {
			return;
		}
		fetching = false;
		lastFetchAttemptTime = System.currentTimeMillis();

		HttpDnsBridge.pushHostNames();
	}

	/**
	 * True when some cached address is missing from the resolved list; extra resolved addresses
	 * alone do not count. For example, [A] against [A,B] is false, while [A,C] against [A,B] is
	 * true.
	 */
	private boolean isIpSetDiff(List<InetAddress> cachedAddresses, List<InetAddress> resolvedAddresses) {
		for (InetAddress address : cachedAddresses) {
			if (!resolvedAddresses.contains(address)) {
				return true;
			}
		}

		return false;
	}

	private List<InetAddress> mergeAddresses(List<InetAddress> backupAddresses, List<InetAddress> resolvedAddresses) {
		List<InetAddress> mergedAddresses = new ArrayList<>(backupAddresses);
		for (InetAddress address : resolvedAddresses) {
			if (!mergedAddresses.contains(address)) {
				mergedAddresses.add(address);
			}
		}

		reportConflict(backupAddresses, resolvedAddresses);
		return mergedAddresses;
	}

	private void reportConflict(final List<InetAddress> backupAddresses, final List<InetAddress> resolvedAddresses) {
		if (backupAddresses == null || resolvedAddresses == null) {
			return;
		}

		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String hostName;
				if (resolvedAddresses.size() > 0) {
					boolean isIpSetDiff = isIpSetDiff(backupAddresses, resolvedAddresses);
					if (isIpSetDiff) {
						// The first resolved address carries the looked-up host name, which
						// becomes the key for report throttling.
						hostName = resolvedAddresses.get(0).getHostName();
						boolean ignoreReport;
						synchronized (conflictReportTimes) {
							Long lastSavedReportTime = conflictReportTimes.get(hostName);
							// For example, a report sent 2 minutes ago suppresses this one; at 5
							// minutes or more the report is sent and the time is renewed.
							ignoreReport = lastSavedReportTime != null && System.currentTimeMillis() - lastSavedReportTime < conflictReportIntervalMs;
							if (!ignoreReport) {
								conflictReportTimes.put(hostName, System.currentTimeMillis());
							}
						}
						if (ignoreReport) {
							BigoHttpLog.error("HttpDns",
								"ips for:" + hostName + " conflict, but already reported, ignore！");
						} else {
							HttpDnsBridge.notifyConflict(hostName, backupAddresses, resolvedAddresses);
						}
					}
				}
			}
		});
	}
}
