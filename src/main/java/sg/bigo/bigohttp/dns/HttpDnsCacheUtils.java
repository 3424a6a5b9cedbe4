/*
 * Reads and writes the per-process preference file that persists the DNS cache. Each host key
 * holds a string set whose entries are a list type followed by packed integer IPs, and three
 * reserved bookkeeping keys sit beside them: fetch time, force-fetch flag and format version.
 * loadDnsCache parses those entries into front and back maps, and getAllHostNames merges the
 * stored hosts with the configured defaults. addHostToFetch registers a new host and raises the
 * force-fetch flag, which the manager consumes on its next expiry check. Default hosts, hard-coded
 * IPs and the process suffix are read once at class initialisation, so later config changes are
 * not seen.
 */
package sg.bigo.bigohttp.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import sg.bigo.bigohttp.BigoHttpLog;
import sg.bigo.bigohttp.util.AppContext;
import sg.bigo.bigohttp.util.ClientIpResolver;

public class HttpDnsCacheUtils {
	private static final String CACHE_FILE_NAME = "HttpDnsCache";
	public static final String CACHE_FETCH_TIME = "cache_fetched_time";
	private static final String VERSION_FLAG_KEY = "version_flag";
	private static final String FORCE_FETCH_FLAG = "force_fetch_flag";
	/**
	 * Chosen once at class load; it suffixes the preference file name so that a main process and a
	 * secondary process use separate files.
	 */
	private static String processType = HttpDnsBridge.isMainProcess() ? "ui" : "service";

	/**
	 * Snapshotted from the config at class load; an absent config leaves these as empty
	 * collections for the life of the process.
	 */
	private static final Set<String> defaultHosts = HttpDnsBridge.getDefaultHosts();
	private static final HashMap<String, String> hardCodeIps = HttpDnsBridge.getHardCodeIps();

	static int getVersionFlag(SharedPreferences preferences) {
		return preferences.getInt(VERSION_FLAG_KEY, 0);
	}

	/**
	 * Reads and clears the flag in one call, so only the first check after the flag is raised sees
	 * true. Only the flag's presence counts; its stored boolean value is ignored.
	 */
	public static boolean consumeForceFetchFlag(SharedPreferences preferences) {
		if (preferences.contains(FORCE_FETCH_FLAG)) {
			preferences.edit().remove(FORCE_FETCH_FLAG).apply();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns zero when the key is unset or no preferences are given, which makes the cache look
	 * long expired to the manager's interval check.
	 */
	static long getCacheFetchedTime(SharedPreferences preferences) {
		if (preferences == null) {
			return 0;
		}
		return preferences.getLong(CACHE_FETCH_TIME, 0);
	}

	/**
	 * 取得默认的host以及sp里保存的所有host
	 */
	public static Set<String> getAllHostNames(SharedPreferences preferences) {
		Set<String> allKeySet = new HashSet<>();
		// 添加默认的host
		allKeySet.addAll(defaultHosts);
		// 添加sp里保存的host
		Map<String, ?> all = getAllEntries(preferences);
		if (all == null) {
			BigoHttpLog.debug("HttpDns", "getAllHostNames all == null from sp");
		} else {
			allKeySet.addAll(all.keySet());
			// Bookkeeping keys share the file with host keys, so they are stripped to leave only
			// host names.
			allKeySet.remove(CACHE_FETCH_TIME);
			allKeySet.remove(FORCE_FETCH_FLAG);
			allKeySet.remove(VERSION_FLAG_KEY);
		}
		return allKeySet;
	}

	/**
	 * 取得保存的sp，每个进程都用一个独立的sp
	 */
	public static SharedPreferences getCacheSharedPreferences() {
		// For example, the main process uses the file HttpDnsCache_ui and any other process uses
		// HttpDnsCache_service.
		return AppContext.getContext().getSharedPreferences(CACHE_FILE_NAME + "_"
			+ processType, Context.MODE_PRIVATE);
	}

	public static void setVersionFlag(SharedPreferences preferences, int value) {
		preferences.edit().putInt(VERSION_FLAG_KEY, value).apply();
	}

	/**
	 * 清理所有已保存的数据
	 */
	public static void clearCache(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		// Wipes host entries and bookkeeping keys alike, the version flag included, so the caller
		// must set the version again afterwards.
		editor.clear();
		editor.apply();
		BigoHttpLog.error("HttpDns", "clear");
	}

	/**
	 * 取得当前保存的sp里所有的记录
	 */
	public static Map<String, ?> getAllEntries(SharedPreferences preferences) {
		Map<String, ?> all = null;
		try {
			// A NullPointerException inside the read is swallowed and surfaces as a null map,
			// which the callers in this class treat as nothing stored.
			all = preferences.getAll();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		BigoHttpLog.error("HttpDns", "getAll allMap:" + all);
		return all;
	}

	/**
	 * Loads the ips saved in the preferences into the front and back caches.
	 * 
	 * @param frontCache
	 * @param backCache
	 */
	static void loadDnsCache(SharedPreferences preferences, Map<String, List<InetAddress>> frontCache,
		Map<String, List<InetAddress>> backCache) {
		// 参数检查
		if (preferences == null || frontCache == null) {
			// Nothing is loaded without preferences and a front map.
			return;
		}

		int queryMode = HttpDnsManager.getQueryMode();

		// Outside DOUBLE mode a back map is required; in DOUBLE mode it may be null, and then only
		// the front map is filled.
		if (queryMode != HttpDnsManager.DOUBLE && backCache == null) {
			return;
		}

		Map<String, ?> all = getAllEntries(preferences);
		if (all == null) {
			return;
		}

		Set<String> keySet = all.keySet();
		// Results are built in temporaries and copied in at the end, so the early returns above
		// leave the live maps as they were.
		Map<String, List<InetAddress>> tempBackCache = new HashMap<>();
		Map<String, List<InetAddress>> tempFrontCache = new HashMap<>();
		for (String key : keySet) {
			// Skips the reserved keys, since none of them holds a string set.
			if (!(all.get(key) instanceof Set<?>)) {
				continue;
			}
			// One list per host collects addresses from every string in its set.
			List<InetAddress> ipList = new ArrayList<>();
			Set<?> ips = (Set<?>) all.get(key);

			String ipListType = null;
			// This default type applies only if no entry supplies one. Each parsed entry
			// overwrites it, so the last entry's type decides which map the host lands in.
			if (queryMode == HttpDnsManager.FRONT) {
				ipListType = "front";
			} else {
				ipListType = "back";
			}

			for (Object ipFromSP : ips) {

				if (!(ipFromSP instanceof String) || TextUtils.isEmpty((String) ipFromSP)) {
					BigoHttpLog.warn("HttpDns", String.format(Locale.ENGLISH, "ip invalid. [ip:%s]", ipFromSP));
					continue;
				}

				// type,ip,ip,...
				String[] ipStrings = ((String) ipFromSP).split(String.valueOf(','));
				if (ipStrings == null || ipStrings.length <= 0) {
					BigoHttpLog.warn("HttpDns",
						String.format(Locale.ENGLISH, "ips invalid. [ips:%s]", Arrays.asList(ipStrings).toString()));
					continue;
				}

				ipListType = ipStrings[0];

				// 解析ip地址
				for (int i = 1; i < ipStrings.length; i++) {
					try {
						// A bad integer, or bytes that getByAddress rejects, drops only that
						// address; the rest of the entry is still parsed.
						ipList.add(InetAddress.getByAddress(key, ClientIpResolver.toBytes(Integer.valueOf(ipStrings[i]))));
					} catch (UnknownHostException | NumberFormatException e) {
						BigoHttpLog.warnWithThrowable("HttpDns",
							String.format(Locale.ENGLISH, "doLoad parse fail. [ip:%s]",ipStrings[i]) , e);
					}
				}
			}
			// Hosts with no parsable address are left out of both maps, so the empty placeholder
			// sets written by addHostToFetch are not loaded.
			if (ipList.size() <= 0) {
				BigoHttpLog.warn("HttpDns", String.format(Locale.ENGLISH, "ipList is empty"));
			} else {
				// 将同一组IP缓存起来
				switch (ipListType) {
				case "back":
					tempBackCache.put(key, ipList);
					break;
				case "front":
					tempFrontCache.put(key, ipList);
					break;

				// Any type other than "front" or "back" discards the host's addresses.
				default:
					BigoHttpLog.warn("HttpDns", String.format(Locale.ENGLISH, "ipListType invalid. [ipListType:%s]", ipListType));
				}
			}
		}

		// Replaces the whole map content; in DOUBLE mode with no back map, only the front map is
		// refreshed.
		frontCache.clear();
		frontCache.putAll(tempFrontCache);
		if (backCache != null) {
			backCache.clear();
			backCache.putAll(tempBackCache);
		}
	}

	/**
	 * @param hostName
	 */
	public static void addHostToFetch(SharedPreferences preferences, final String hostName) {
		// Only a non-empty host not yet stored is written, so repeated lookups of the same missing
		// host do not raise the force-fetch flag again.
		if (!TextUtils.isEmpty(hostName) && !preferences.contains(hostName)) {
			SharedPreferences.Editor editor = preferences.edit();
			// 添加需要获取的新host
			Set<String> ips = new HashSet<String>() {
			};
			// The empty set is a placeholder: it puts the host into getAllHostNames for the next
			// push, while loadDnsCache ignores it until real IPs are stored.
			editor.putStringSet(hostName, ips);
			// 设置强制更新标志
			editor.putBoolean(FORCE_FETCH_FLAG, true);
			editor.apply();
			BigoHttpLog.error("HttpDns", "addToFetch hostName:" + hostName);
		}
	}

	/**
	 * Stores the last successful fetch time that getCacheFetchedTime later reads; the value must
	 * not be null, because it is unboxed.
	 */
	public static void setCacheFetchedTime(SharedPreferences preferences, Long cacheFetchedTime) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(CACHE_FETCH_TIME, cacheFetchedTime);
		editor.apply();
	}

	/**
	 * The host-to-IP-string map snapshotted at class load, which the manager uses to seed its
	 * hard-coded cache.
	 */
	static Map<String, String> getHardCodeIps() {
		return hardCodeIps;
	}
}
