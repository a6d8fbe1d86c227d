/*
 * Collects app and device facts into string maps for the hybrid client. getClientInfo gathers the
 * app label and version code, a debug flag, device model, OS level, the chosen layout's logical
 * screen height and the supported ABIs under "ci_" keys. getClientVersion returns only the version
 * code and name. A package lookup that throws leaves its values as empty strings.
 */
package com.ralnevan.android.sphybrid.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ClientInfo {
	/**
	 * Calls ScreenUtils.getAspectRatio(), which reads metrics set by ScreenUtils.init, so init
	 * must run first; a null isDebug fails when unboxed.
	 */
	public static Map<String, String> getClientInfo(Context context, Boolean isDebug) {
		Map<String, String> cinfo = new HashMap<String, String>();
		String appName = "";
		String appVersion = "";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
			appName = String.valueOf(pm.getApplicationLabel(ai));
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			appVersion = String.valueOf(pi.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cinfo.put("ci_appname", URLEncoder.encode(appName));
		cinfo.put("ci_appversion", appVersion);
		cinfo.put("ci_appinternal", isDebug ? "1" : "0");
		cinfo.put("ci_device", URLEncoder.encode(Build.MODEL));
		cinfo.put("ci_systemname", "Android");
		cinfo.put("ci_systemversion", String.valueOf(Build.VERSION.SDK_INT));
		cinfo.put("ci_logical_screen_height",
				String.valueOf(ScreenUtils.getAspectRatio().designHeight));
		// Joins the ABIs with commas and no spaces, e.g. "arm64-v8a,armeabi-v7a".
		StringBuffer buffer = new StringBuffer();
		for (int i=0; i < Build.SUPPORTED_ABIS.length; i++) {
			if (i != 0) {
				buffer.append(",");
			}
			buffer.append(Build.SUPPORTED_ABIS[i]);
		}
		cinfo.put("ci_supported_abis", buffer.toString());
		return cinfo;
	}

	public static Map<String, String> getClientVersion(Context context) {
		Map<String, String> cinfo = new HashMap<String, String>();
		String versionCode = "";
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = String.valueOf(pi.versionCode);
			// String.valueOf turns a null versionName into the text "null", while a failed lookup
			// leaves "".
			versionName = String.valueOf(pi.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}       
		cinfo.put("versionCode", versionCode);
		cinfo.put("versionName", versionName);
		return cinfo;
	}
}
