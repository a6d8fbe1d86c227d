package jp.obtarel.dot;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.ralnevan.android.sphybrid.AppConfig;

public class GASDKBridge {

	//
	// Analytics 対応
	//

	// Google Analytics
	private static GoogleAnalytics mGa = null;
	/**
	 * Stays null if the tracking ID resource yields null; every send method then does nothing.
	 */
	private static Tracker mTracker = null;
	
	// Trackerを使用できるかどうかチェック
	public static boolean canUseGaTracker() {

		return mTracker != null;
	}
	
	// アクティビティがスタートした際GAに通知
	public static void activityStart(final Dot appController) {
		GoogleAnalytics.getInstance(appController).reportActivityStart(appController);
	}
	
	// アクティビティがストップした際GAに通知
	public static void activityStop(final Dot appController) {
		GoogleAnalytics.getInstance(appController).reportActivityStop(appController);
	}
	
	
	/**
	 * Dispatch period is 120 seconds; verbosity 1 is passed directly to the GA logger.
	 */
	private static final boolean GA_IS_DRY_RUN = false;
	private static final int GA_DISPATCH_PERIOD = 120;
	private static final int GA_LOG_VERBOSITY = 1;
	
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
    private static final String TRACKING_PREF_KEY = "trackingPreference";
    private static SharedPreferences.OnSharedPreferenceChangeListener mPrefListener = null;
    
    // Google Analyticsを初期化
	public static void initializeGa(final Dot appController) {
		
		// ga_trackingId の値をリソースより取得する。
		Resources res = appController.getResources();
		String gaPropertyID = null;
		String packageName = appController.getPackageName();
		// getIdentifier returns 0 if ga_trackingId is not defined, and getString then throws
		// instead of returning null.
		gaPropertyID = res.getString(res.getIdentifier("ga_trackingId", "string", packageName));
		
		if (gaPropertyID != null) {
			// Setup Google Analytics Tracker
			// GoogleAnalytics タイプの mGa を生成
			mGa = GoogleAnalytics.getInstance(appController);
			
			mTracker = mGa.newTracker(gaPropertyID);
			
			mGa.setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
			mGa.setDryRun(GA_IS_DRY_RUN);
			Logger logger = mGa.getLogger();
			logger.setLogLevel(GA_LOG_VERBOSITY);
			
			SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(appController);
			// Opt-out follows the trackingPreference key and defaults to false, meaning tracking
			// stays on.
			mGa.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));
			mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
					// Set opt-out from Google Analytics tracking based on value set in settings
					if (key.equals(TRACKING_PREF_KEY)) {
						GoogleAnalytics.getInstance(appController.getApplicationContext()).setAppOptOut(sharedPreferences.getBoolean(key, false));
					}
				}
			};
			userPrefs.registerOnSharedPreferenceChangeListener(mPrefListener);

			// Specifies the percentage of hits to be sent. The value is a number between 0.0 and 100.0. The default is 100.0.
			mTracker.setSampleRate(10.0);
			// 広告IDの収集を有効にする
			mTracker.enableAdvertisingIdCollection(true);
		}

		// Runs even when no tracker was created.
		AppConfig.loadScreenUrls(appController);
	}
	
	// GAへスクリーン名を送信する。
	public static void sendScreenName(final String screenName) {

		if(mTracker != null){

			mTracker.setScreenName(screenName);
			// Send the view hit.
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}
	
	// スクリーン名、イベント発生時などに利用するリネーム
	public static final String CATEGORY_GAME_SESSION = "game_session";
	public static final String CATEGORY_RALNEVAN_LOGIN = "ralnevan_login";
	public static final String ACTION_REQUIRED = "required";
	public static final String ACTION_COMPLETE = "complete";
	public static final String ACTION_ERROR = "error";
	public static final String LABEL_START = "start";
	public static final String LABEL_HOME = "home";

	// GAへイベント作成を送信する。
	public static void sendCreateEvent(String category, String action, String label, long value) {

		// value is set on the event.
		if(mTracker != null){
			// Build and send an Event.
			mTracker.send(new HitBuilders.EventBuilder()
			    .setCategory(category)
			    .setAction(action)
			    .setLabel(label)
			    .setValue(value)
			    .build());
		}
	}
	
	// 未実装
	public static void sendCreateTransaction(final Dot appController) {
		
		if(mTracker != null){
		}
	}
	
	public static void sendCreateTiming() {
		
		if(mTracker != null){

			// Sends fixed placeholder values: category "resources", time 0 and variable "high
			// score".
			mTracker.send(new HitBuilders.TimingBuilder()
		    .setCategory("resources")		// (String)
		    .setValue(0)					// (long) Fetch time in milliseconds
		    .setVariable("high score")		// (String) Variable name
		    .setLabel(null)					// (String) Loading source
		    .build());
		}
	}
	
	// 未実装
	public static void sendReferrerMapFromUri(final Uri referrerUri) {
	}

	// サンプリングレートを設定する
	public static void setSampleRate(float sampleRate) {

		// Ignored until initializeGa has created a tracker.
		if(mTracker != null){

			// Specifies the percentage of hits to be sent. The value is a number between 0.0 and 100.0. The default is 100.0.
			mTracker.setSampleRate(sampleRate);
		}
	}
}
