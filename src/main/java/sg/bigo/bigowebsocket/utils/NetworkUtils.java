/*
 * Classifies the active connection as wifi, 2G, 3G-or-later or none, using ConnectivityManager and
 * two fixed sets of TelephonyManager subtypes filled once in the static block. Both network type
 * methods return the same codes, so callers compare against 1, 2, 3 and 5. The SSID and operator
 * lookups catch their own failures and return null or an empty string, and describeNetwork
 * combines them into a short text label.
 */
package sg.bigo.bigowebsocket.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.HashSet;

public class NetworkUtils {

	/**
	 * The two sets share no subtype, so at most one of the lookups below can match a given
	 * subtype.
	 */
	public static final HashSet<Integer> threeGSubtypes = new HashSet<>();
	public static final HashSet<Integer> twoGSubtypes = new HashSet<>();

	static {
		twoGSubtypes.add(TelephonyManager.NETWORK_TYPE_GPRS);
		twoGSubtypes.add(TelephonyManager.NETWORK_TYPE_EDGE);
		twoGSubtypes.add(TelephonyManager.NETWORK_TYPE_CDMA);
		twoGSubtypes.add(TelephonyManager.NETWORK_TYPE_1xRTT);
		twoGSubtypes.add(TelephonyManager.NETWORK_TYPE_IDEN);
		twoGSubtypes.add(TelephonyManager.NETWORK_TYPE_GSM);
		// 3G and later
		threeGSubtypes.add(TelephonyManager.NETWORK_TYPE_UMTS);
		threeGSubtypes.add(TelephonyManager.NETWORK_TYPE_EVDO_0);
		threeGSubtypes.add(TelephonyManager.NETWORK_TYPE_EVDO_A);
		threeGSubtypes.add(TelephonyManager.NETWORK_TYPE_HSDPA);
		threeGSubtypes.add(TelephonyManager.NETWORK_TYPE_HSUPA);
		threeGSubtypes.add(TelephonyManager.NETWORK_TYPE_HSPA);
		threeGSubtypes.add(TelephonyManager.NETWORK_TYPE_EVDO_B);
		threeGSubtypes.add(TelephonyManager.NETWORK_TYPE_EHRPD);
		threeGSubtypes.add(TelephonyManager.NETWORK_TYPE_HSPAP);
		threeGSubtypes.add(TelephonyManager.NETWORK_TYPE_LTE);
		threeGSubtypes.add(TelephonyManager.NETWORK_TYPE_TD_SCDMA);
		threeGSubtypes.add(TelephonyManager.NETWORK_TYPE_IWLAN);
		// LTE carrier aggregation
		threeGSubtypes.add(19);
	}

	/**
	 * Returns null unless the active network is wifi and WifiManager reports connection info; any
	 * failure in the lookup also leaves null.
	 */
	public static String getWifiSsid(Context context) {
		String ssid = null;
		int networkType = getNetworkType(context);
		// Code 1 is wifi, as assigned in getNetworkType.
		if (networkType == 1) {
			try {
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wm.getConnectionInfo();
				if (info != null) {
					ssid = info.getSSID();
				}
			} catch (Throwable e) {
				// ignore
			}
		}
		return ssid;
	}

	/**
	 * Same classification as getNetworkType; only the warning text logged when the active network
	 * query throws differs.
	 */
	public static int getNetworkTypeWithLog(Context context) {
		// 1: wifi, 2: 2g, 3: 3g or later, 5: no network or other
		int type = 5;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return type;
		}

		// A failed query is treated like no network, leaving type at 5.
		NetworkInfo ni = null;
		try {
			ni = cm.getActiveNetworkInfo();
		} catch (Exception e) {
			Logger.logWarnWithException("NetworkUtils get active network info failed", e);
		}

		if (ni != null) {
			final int nType = ni.getType();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				type = 1;
			} else if (nType == ConnectivityManager.TYPE_MOBILE) {
				final int nSubType = ni.getSubtype();
				// A mobile subtype in neither set, or a network that is neither wifi nor mobile,
				// keeps the default 5.
				if (twoGSubtypes.contains(nSubType)) {
					type = 2;
				} else if (threeGSubtypes.contains(nSubType)) {
					type = 3;
				}
			}
		}
		return type;
	}

	/**
	 * Example: a mobile network with subtype NETWORK_TYPE_EDGE is in twoGSubtypes, so 2 is
	 * returned; subtype NETWORK_TYPE_LTE is in threeGSubtypes, so 3.
	 */
	public static int getNetworkType(Context context) {
		// 1: wifi, 2: 2g, 3: 3g or later, 5: no network or other
		int type = 5;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return type;
		}

		NetworkInfo ni = null;
		try {
			ni = cm.getActiveNetworkInfo();
		} catch (Exception e) {
			Logger.logWarnWithException("get active network info failed", e);
		}

		if (ni != null) {
			final int nType = ni.getType();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				type = 1;
			} else if (nType == ConnectivityManager.TYPE_MOBILE) {
				final int nSubType = ni.getSubtype();
				if (twoGSubtypes.contains(nSubType)) {
					type = 2;
				} else if (threeGSubtypes.contains(nSubType)) {
					type = 3;
				}
			}
		}
		return type;
	}

	/**
	 * Returns the empty string when the lookup throws, including the NullPointerException when no
	 * TelephonyManager is returned.
	 */
	public static String getNetworkOperator(Context context) {
		TelephonyManager tm = null;
		String operator = "";
		try {
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			operator = tm.getNetworkOperator();
		} catch (Exception e) {
			Logger.logWarnWithException("get network operator failed", e);
		}
		return operator;
	}

	/**
	 * Example: on wifi with a null SSID, StringBuilder appends the text null, giving wifi(null);
	 * on mobile with a failed operator lookup the result is mobile(). getWifiSsid queries the
	 * network type again on its own.
	 */
	public static String describeNetwork(Context context) {
		StringBuilder sb = new StringBuilder();
		final int networkType = NetworkUtils.getNetworkType(context);
		if (networkType == 1) {
			String ssid = NetworkUtils.getWifiSsid(context);
			sb.append("wifi(").append(ssid).append(")");
		} else {
			String mnc = NetworkUtils.getNetworkOperator(context);
			sb.append("mobile(").append(mnc).append(")");
		}
		return sb.toString();
	}

}
