/*
 * Holds process-wide app configuration read from Android resources: API paths, optional flags,
 * boot modes and consumer key pairs. init must run first. It fills the static map and the
 * boot-mode list and clears any selected mode, so setBootMode must then pick a mode by name before
 * any server, URL, CDN, sandbox or key getter is used. URL builders join the selected mode's
 * protocol and server with paths from the map. If a required resource is missing, init finishes
 * the activity.
 */
package com.ralnevan.android.sphybrid;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;

import com.ralnevan.android.sphybrid.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class AppConfig {

	/**
	 * One named server target; init builds these from paired resource arrays and, when one is
	 * stored, from a local host value.
	 */
	public static class BootMode {
	/*
	 * Information for Locate Control Server URL
	 */
		public String name;
		public String server;
		public String cdnRoot;
		public boolean isSandbox;
		public boolean isHttps;
	}

	/**
	 * Ordered list that setBootMode searches; a locally stored host, when present, sits at index
	 * 0.
	 */
	private static List<BootMode> bootModes;
	/**
	 * Filled by loadScreenUrls; getScreenName reads the resources afresh instead of using this
	 * field.
	 */
	public static String[] screenUrls;

	/**
	 * Selected mode; it is null after init until setBootMode succeeds, and the getters that check
	 * it throw IllegalStateException until then.
	 */
	private static BootMode bootMode;


	/*
	 * Keys for sConfigMap
	 */
	public enum ConfigKey {
		AUTHORIZE_API_PATH,
		SESSION_API_PATH,
		START_PAGE_PATH,
		API_ENDPOINT,
		COOKIENAME_OF_TUTORIAL_END,
		CLIENT_CONTENT_DIRECTORY_PATH,
		SERVER_STATIC_CONTENT_URL,
		LOGIN_DIALOG_CANCELABLE,
		START_LOGIN_FROM_CLIENT,
		TWITTER_CALLBACK_URL,
		HARDWARE_ACCELERATED,
		ENABLE_DIALOG_FOR_DOT_DEV_SERVER_AUTHENTICATION;
	}

	/**
	 * Values from string resources; an optional key is absent when its resource is missing, and
	 * its Boolean getter then returns false.
	 */
	private static Map<ConfigKey, String> sConfigMap;
	private static int[] hardwareAccelerationExcludedAPILevel;
	private static String[] sandboxSecretKey;
	private static String[] productSecretKey;
	private static String[] twitterSecretKey;

	private AppConfig() {
	}

	/**
	 * Resources are looked up by name, and getIdentifier returns 0 when a name is missing.
	 * getString or getStringArray on 0 throws Resources.NotFoundException, which the catch turns
	 * into finishing the activity. So the seven unconditional strings, the two boot-mode arrays
	 * and the three key arrays are required.
	 */
	static public void init(Activity activity) {
		try {
			Resources p_rResources = activity.getResources();
			String packageName = activity.getPackageName();

			sConfigMap = new HashMap<ConfigKey, String>();
			sConfigMap.put(ConfigKey.AUTHORIZE_API_PATH,
					p_rResources.getString(p_rResources.getIdentifier("authorizeAPIPath", "string", packageName)));
			sConfigMap.put(ConfigKey.SESSION_API_PATH,
					p_rResources.getString(p_rResources.getIdentifier("sessionAPIPath", "string", packageName)));
			sConfigMap.put(ConfigKey.START_PAGE_PATH,
					p_rResources.getString(p_rResources.getIdentifier("startPagePath", "string", packageName)));
			sConfigMap.put(ConfigKey.API_ENDPOINT,
					p_rResources.getString(p_rResources.getIdentifier("apiEndpoint", "string", packageName)));
			sConfigMap.put(ConfigKey.COOKIENAME_OF_TUTORIAL_END,
					p_rResources.getString(p_rResources.getIdentifier("cookieNameOfTutorialEnd", "string", packageName)));
			sConfigMap.put(ConfigKey.CLIENT_CONTENT_DIRECTORY_PATH,
					p_rResources.getString(p_rResources.getIdentifier("clientContentDirectoryPath", "string", packageName)));
			sConfigMap.put(ConfigKey.SERVER_STATIC_CONTENT_URL,
					p_rResources.getString(p_rResources.getIdentifier("serverStaticContentUrl", "string", packageName)));

			// Optional settings: each one is stored only when its resource id is nonzero.
			int dialogCancelableId = p_rResources.getIdentifier("loginDialogCancelable", "string", packageName);
			if(dialogCancelableId != 0) {
				sConfigMap.put(ConfigKey.LOGIN_DIALOG_CANCELABLE,
						p_rResources.getString(dialogCancelableId));
			}
			int startLoginFromClientId = p_rResources.getIdentifier("startLoginFromClient", "string", packageName);
			if(startLoginFromClientId != 0) {
				sConfigMap.put(ConfigKey.START_LOGIN_FROM_CLIENT,
						p_rResources.getString(startLoginFromClientId));
			}
			int twitterCallbackUrlId = p_rResources.getIdentifier("twitterCallbackURL", "string", packageName);
			if(twitterCallbackUrlId != 0) {
				sConfigMap.put(ConfigKey.TWITTER_CALLBACK_URL,
						p_rResources.getString(twitterCallbackUrlId));
			}
			int hardwareAccelerated = p_rResources.getIdentifier("hardwareAccelerated", "string", packageName);
			if(hardwareAccelerated != 0) {
				sConfigMap.put(ConfigKey.HARDWARE_ACCELERATED,
				p_rResources.getString(hardwareAccelerated));
			}
			int enableDotDevDialog = p_rResources.getIdentifier("enableDialogForDotDevServerAuthentication", "string", packageName);
			if(enableDotDevDialog != 0) {
				sConfigMap.put(ConfigKey.ENABLE_DIALOG_FOR_DOT_DEV_SERVER_AUTHENTICATION,
				p_rResources.getString(enableDotDevDialog));
			}

			List<String> bootModeNames = new ArrayList<String>(Arrays.asList(p_rResources.getStringArray(p_rResources.getIdentifier("bootModes", "array", packageName))));
			List<String> bootModeGameServers = new ArrayList<String>(Arrays.asList(p_rResources.getStringArray(p_rResources.getIdentifier("bootModeGameServers", "array", packageName))));
			String[] bootModeCDNRoots;
			// CDN roots are optional; with no array, every mode gets an empty root.
			if (p_rResources.getIdentifier("bootModeCDNRoot", "array", packageName) == 0) {
				bootModeCDNRoots = new String[0];
			} else {
				bootModeCDNRoots = p_rResources.getStringArray(p_rResources.getIdentifier("bootModeCDNRoot", "array", packageName));
			}

			bootModes = new ArrayList<BootMode>();
			// Names and servers pair by index, so the server array needs at least as many entries
			// as the names array. A missing CDN entry becomes an empty string.
			for (int n = 0 ; n < bootModeNames.size() ; n++) {
				BootMode bm = new BootMode();
				bm.name = bootModeNames.get(n);
				bm.server = bootModeGameServers.get(n);
				bm.cdnRoot = n < bootModeCDNRoots.length? bootModeCDNRoots[n]:"";
				// Only the name production_dot_aws is non-sandbox, and only local uses plain http;
				// every other name is sandbox over https.
				bm.isSandbox = !bootModeNames.get(n).equals("production_dot_aws");
				bm.isHttps = !bootModeNames.get(n).equals("local");
				bootModes.add(bm);
			}

			Cocos2dxLocalStorage.init(activity, "Kickmotor.db", "data");

			String bootMode_LPC = Cocos2dxLocalStorage.getItem("LOCAL_PC_IP_ADDRESS");

			if(bootMode_LPC != null && !bootMode_LPC.isEmpty()){
				BootMode bm = new BootMode();
				bm.name = bootMode_LPC;
				bm.server = bootMode_LPC+":5000/dff";
				bm.cdnRoot = "http://"+bootMode_LPC+":5000/dff";
				bm.isSandbox = true;
				bm.isHttps = false;
				bootModes.add(0,bm);
			}

			int hardwareAccExcAPILevelId = p_rResources.getIdentifier("hardwareAccelerationExcludedAPILevel", "array", packageName);
			// Without this array, useHardwareAccelerated skips the exclusion check.
			if(hardwareAccExcAPILevelId != 0){
				hardwareAccelerationExcludedAPILevel = p_rResources.getIntArray(hardwareAccExcAPILevelId);
			}
			sandboxSecretKey = p_rResources.getStringArray(p_rResources.getIdentifier("consumerkey_sandbox", "array", packageName));
			productSecretKey = p_rResources.getStringArray(p_rResources.getIdentifier("consumerkey_product", "array", packageName));
			twitterSecretKey = p_rResources.getStringArray(p_rResources.getIdentifier("consumerkey_twitter", "array", packageName));

			// Requires a fresh setBootMode call after every init, because the list was rebuilt.
			bootMode = null;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			activity.finish();
		}
	}

	static public String getScreenName(Activity activity, int index) {
		Resources resources = activity.getResources();
		String packageName = activity.getPackageName();

		String[] screenUrls = resources.getStringArray(resources.getIdentifier("screenNames", "array", packageName));

		if (screenUrls == null) {
			return null;
		}

		// An index that is negative or past the end gives null, not an exception.
		if (index >= screenUrls.length || index < 0) {
			return null;
		}

		return screenUrls[index];
	}

	/**
	 * Keeps the screenNames array in screenUrls for the analytics screen names.
	 */
	static public void loadScreenUrls(Activity activity) {
		Resources resources = activity.getResources();
		screenUrls = resources.getStringArray(resources.getIdentifier("screenNames", "array", activity.getPackageName()));
	}

	public static List<BootMode> getBootModes() {
		return bootModes;
	}

	/*
	 * Set boot mode
	 * @param bootModeStr
	 */
	public static void setBootMode(String bootModeStr) {
		if (Log.isShowDebugLog()) {
			Log.i("AppConfig", "_____________ BOOT MODE: " + bootModeStr + " _____________");
		}

		// Cleared first so a failed lookup leaves no mode selected. The first mode whose name
		// matches wins, and no match throws.
		bootMode = null;
		for (BootMode bm : bootModes) {
			if (bootModeStr.equals(bm.name)) {
				bootMode = bm;
				break;
			}
		}

		if (bootMode == null) {
			throw new IllegalArgumentException("bootMode: " + bootModeStr + " is unknown mode.");
		}
	}

	/*
	 * Get boot mode
	 * @return bootMode
	 */
	public static String getBootMode() {
		return bootMode != null ? bootMode.name : null;
	}

	public static String makeGameServerURL(String sub_url) {
		return getApiProtocol() + "://" + getGameServer() + "/" + sub_url;
	}

	/*
	 * Get URL of start page
	 * @return URL start page
	 */
	public static String getStartPageURL() {
		return makeGameServerURL(sConfigMap.get(ConfigKey.START_PAGE_PATH));
	}

	/*
	 * Get game server of the current boot mode
	 * @return game server
	 */
	public static String getGameServer() {
		if (bootMode == null) {
			throw new IllegalStateException("bootMode is not set yet.");
		}

		return bootMode.server;
	}

	/**
	 * Cuts the server at the first slash, then at the first colon: host:5000/dff gives host:5000,
	 * then host.
	 */
	public static String getGameServerDomain() {
		String domainPort = getGameServerDomainPort();

		return getSubstring(domainPort, ":");
	}

	/**
	 * @return Server Url
	 */
	public static String getRequestTokenURL() {
		return makeGameServerURL(sConfigMap.get(ConfigKey.AUTHORIZE_API_PATH));
	}

	public static String getCreateSessionURL() {
		return makeGameServerURL(sConfigMap.get(ConfigKey.SESSION_API_PATH));
	}

	public static boolean isRalnevanSandbox() {
		if (bootMode == null) {
			throw new IllegalStateException("Boot mode is not set yet.");
		}

		return bootMode.isSandbox;
	}

	public static String getCDNRoot() {
		if (bootMode == null) {
			throw new IllegalStateException("Boot mode is not set yet.");
		}

		return bootMode.cdnRoot;
	}

	/**
	 * The endpoint path is appended right after the server, with no separator added.
	 */
	public static String getApiEndpoint() {
		String protocol = getApiProtocol().equals("https") ? "https" : "http";
		return protocol + "://" + getGameServer() + sConfigMap.get(ConfigKey.API_ENDPOINT);
	}

	public static String getCdnEndpoint() {
		String cdn = getCDNRoot();
		// Empty when the mode has no CDN root; otherwise the root followed directly by the API
		// endpoint path.
		return cdn.isEmpty() ? "" : cdn + sConfigMap.get(ConfigKey.API_ENDPOINT);
	}

	public static String getCookieNameOfTutorialEnd() {
		return sConfigMap.get(ConfigKey.COOKIENAME_OF_TUTORIAL_END);
	}

	public static String getClientContentDirectoryPath() {
		return sConfigMap.get(ConfigKey.CLIENT_CONTENT_DIRECTORY_PATH);
	}

	public static String getServerStaticContentUrl() {
		return sConfigMap.get(ConfigKey.SERVER_STATIC_CONTENT_URL);
	}

	/**
	 * Boolean.valueOf is true only for the text true in any letter case, so an absent key reads as
	 * false.
	 */
	public static Boolean getLoginDialogCancelable() {
		return Boolean.valueOf(sConfigMap.get(ConfigKey.LOGIN_DIALOG_CANCELABLE));
	}

	public static Boolean canStartLoginFromClient() {
		return Boolean.valueOf(sConfigMap.get(ConfigKey.START_LOGIN_FROM_CLIENT));
	}

	public static String getTwitterCallbackUrl() {
		try {
			// If init has not run, the map is null, so the NullPointerException lands in the catch
			// and a fixed fallback name is returned.
			return sConfigMap.get(ConfigKey.TWITTER_CALLBACK_URL);
		} catch (Exception e) {
			if(Log.isShowDebugLog()){
				if (e.getMessage() != null) {
					Log.e("AppConfig", e.getMessage());
				}
			}
			return "dummy_kickmotor";
		}
	}

	/**
	 * Returns the first entry of the sandbox or the product key array, chosen by the selected
	 * mode; getConsumerSecret takes the second entry.
	 */
	public static String getConsumerKey()
	{
		if (isRalnevanSandbox()) {
			return sandboxSecretKey[0];
		} else {
			return productSecretKey[0];
		}
	}

	public static String getConsumerSecret()
	{
		if (isRalnevanSandbox()) {
			return sandboxSecretKey[1];
		} else {
			return productSecretKey[1];
		}
	}

	private static String getGameServerDomainPort() {
		String gameServer = getGameServer();
		String domainPort = getSubstring(gameServer, "/");

		return domainPort;
	}

	/**
	 * Returns the part before the first occurrence of the key, or the whole string when the key is
	 * absent.
	 */
	private static String getSubstring(String strTagret, String strKey) {
		int iIndex = strTagret.indexOf(strKey);

		if (iIndex == -1) {
			return strTagret;
		}

		return strTagret.substring(0, iIndex);
	}

	public static String getTwitterConsumerKey() {
		return twitterSecretKey[0];
	}

	public static String getTwitterConsumerSecret() {
		return twitterSecretKey[1];
	}

	public static String getApiProtocol() {
		// Needs a selected mode, so setBootMode must be called first.
		return bootMode.isHttps ? "https" : "http";
	}

	public static Boolean useHardwareAccelerated() {
		boolean hardwareAccelerated = Boolean.valueOf(sConfigMap.get(ConfigKey.HARDWARE_ACCELERATED));
		// An excluded API level overrides the flag: with the flag true, the list {18, 19} and
		// device level 19, the result is false.
		if(hardwareAccelerated && hardwareAccelerationExcludedAPILevel != null) {
			int deviceAPILevel = Build.VERSION.SDK_INT;
			for(int excludedAPILevel : hardwareAccelerationExcludedAPILevel) {
				if(excludedAPILevel == deviceAPILevel) {
					return false;
				}
			}
		}

		return hardwareAccelerated;

	}

	public static Boolean enableDialogForDotDevServerAuthentication() {
		return Boolean.valueOf(sConfigMap.get(ConfigKey.ENABLE_DIALOG_FOR_DOT_DEV_SERVER_AUTHENTICATION));
	}
}
