/*
 * Gathers device and install identifiers as strings that are never null, because missing values
 * pass through notNull and become empty. The ODIN-based values and the Android ID delegate to
 * ODIN, the phone values read the TelephonyManager, and the referrer comes from a file in the
 * app's files directory. dump logs all seven values as warnings, and only when debug logging is
 * on.
 */
package jp.obtarel.dot;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ralnevan.android.sphybrid.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class IdentifierUtil {

	private static final String TAG = "IdentifierUtil";

	public static String odin1(Context context) {
		return notNull(ODIN.getODIN1(context));
	}

	public static String sha1MacAddress(Context context) {
		// Hashes the Wi-Fi MAC address string with ODIN.SHA1; a null hash result becomes an empty
		// string.
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		String macAddr = wifiInfo.getMacAddress();
		return notNull(ODIN.SHA1(macAddr));
	}

	public static String androidId(Context context) {
		return notNull(ODIN.getAndroidId(context));
	}

	//
	// IMEI, ICCID, IMSI.
	//

	public static String tmDeviceId(Context context) {
		// Each telephony getter returns the raw system value, or an empty string when the system
		// reports none.
		return notNull(getTelephonyManager(context).getDeviceId());
	}

	public static String tmSimSerialNumber(Context context) {
		return notNull(getTelephonyManager(context).getSimSerialNumber());
	}

	public static String tmSubscriberId(Context context) {
		return notNull(getTelephonyManager(context).getSubscriberId());
	}

	/**
	 * Reads the first line of the "referrer" file in the app's files directory.
	 */
	public static String installReferrer(Context context) {
		String retStr = null;
		String referrerId = context.getFilesDir().getAbsolutePath() + "/referrer";
		File file = new File(referrerId);
		try {
			// The reader is closed after reading. A missing file or read error falls through to "".
			BufferedReader br = new BufferedReader(new FileReader(file));
			try {
				// Only the first line is read; an empty file gives a null line, which also becomes
				// an empty string.
				retStr = br.readLine();
			} finally {
				br.close();
			}
		} catch (FileNotFoundException e) {
			// nop
		} catch (IOException e) {
			// nop
		}
		return notNull(retStr);
	}

	public static void dump(Context context) {
		// Uses the app's debug Log rather than the breadcrumb-recording one in DotCrittercism, so
		// these values are not sent as breadcrumbs.
		if (Log.isShowDebugLog()) {
			Log.w(TAG, "odin1=" + odin1(context));
			Log.w(TAG, "sha1MacAddress=" + sha1MacAddress(context));
			Log.w(TAG, "androidId=" + androidId(context));
			Log.w(TAG, "tmDeviceId=" + tmDeviceId(context));
			Log.w(TAG, "tmSimSerialNumber=" + tmSimSerialNumber(context));
			Log.w(TAG, "tmSubscriberId=" + tmSubscriberId(context));
			Log.w(TAG, "installReferrer=" + installReferrer(context));
		}
	}

	/**
	 * null -> ""
	 */
	private static String notNull(String str) {
		return str == null ? "" : str;
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
