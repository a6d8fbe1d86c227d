/*
 * Wraps the Crittercism crash-reporting SDK behind static methods guarded by the isEnable flag.
 * enable, or init, which finds the app ID in string resources, starts the SDK and then attaches a
 * device ID as metadata. While isEnable is false, every breadcrumb, nickname and metadata call is
 * silently dropped. The nested Log class mirrors messages to the app's debug log when that is
 * switched on and always offers them as breadcrumbs, and enterFunction and exitFunction record the
 * caller's name taken from the stack.
 */
package jp.obtarel.dot;

import android.app.Application;
import android.content.Context;

import com.crittercism.app.Crittercism;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DotCrittercism{
	public static boolean useCrittercism = true;
	public static boolean isEnable = false;
	/**
	 * Sent as the version name in the SDK configuration, so it must be changed before enable runs
	 * to take effect.
	 */
	public static String customVersionName = "3.3.3";

	public static void enable(Context context, String crittercismAppID) {
		// A null or empty ID leaves isEnable false, so all reporting calls stay no-ops.
		if(crittercismAppID == null || crittercismAppID.isEmpty()){
			return;
		}

		JSONObject crittercismConfiguration = new JSONObject();
		try {
			crittercismConfiguration.put("installNdk", true);
			crittercismConfiguration.put("customVersionName", customVersionName);
		} catch (JSONException e) {
			// On a first call isEnable is still false here, so only the debug log can show this
			// message.
			Log.e("onCreate","Failed putting a value to JSON.");
			return;
		}
		Crittercism.init(context, crittercismAppID, crittercismConfiguration);
		// Set before setUDID, which does nothing while isEnable is false.
		isEnable = true;
		setUDID(context);
	}

	/**
	 * Reads the app ID from the string resource crittercism_app_id; without it reporting stays off.
	 */
	public static void init(Application application) {
		int id = application.getResources().getIdentifier("crittercism_app_id", "string", application.getPackageName());
		enable(application, id == 0 ? null : application.getString(id));
	}

	public static void setNickName(String nickName) {
		  if(isEnable){
			  Crittercism.setUsername(nickName);
		  }
	  }

	private static void setUDID(Context context) {
		  if(isEnable){
		    JSONObject metadata = new JSONObject();
		    
		    // If putting the ID into the JSON fails, the exception is swallowed and no metadata is
		    // sent.
		    try {
					String udid = OpenUDID2.getOpenUDID(context);
					metadata.put("udid", udid);
				    Crittercism.setMetadata(metadata);			    
				} catch (JSONException e) {
				}
		  }
	  }

	public static void leaveBreadcrumb(String breadcrumb) {
		  if(isEnable){
			  Crittercism.leaveBreadcrumb(breadcrumb);
		  }
	  }

	public static void enterFunction() {
		StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
		if( stackTraceElement.length > 3 ){
		  // Records the fourth stack frame's class and method, e.g. Foo.bar; the length check
		  // avoids reading past a short trace.
		  StackTraceElement st = stackTraceElement[3];
		  leaveBreadcrumb(st.getClassName() + "." + st.getMethodName());
		}
	}

	public static void exitFunction() {
		StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
		if( stackTraceElement.length > 3 ){
		  StackTraceElement st = stackTraceElement[3];
		  // Uses the same frame as enterFunction with an :Exit suffix, so a pair of calls reads
		  // Foo.bar and then Foo.bar:Exit.
		  leaveBreadcrumb(st.getClassName() + "." + st.getMethodName() + ":Exit");
		}
	}
	  
	public static void crushTest(){
		String str = null;
		// Dereferencing null here always throws a NullPointerException out of crushTest.
		str.charAt(2);
	}

	public static class Log {
		public static void i(String tag, String msg) {
			// Output to the app log depends on its debug switch, but the breadcrumb below is
			// offered regardless, e.g. i("Net", "ok") leaves I:Net:ok.
			if(com.ralnevan.android.sphybrid.utils.Log.isShowDebugLog()){
				com.ralnevan.android.sphybrid.utils.Log.i(tag, msg);
			}
			DotCrittercism.leaveBreadcrumb("I:" + tag + ":" + msg);
		}

		public static void d(String tag, String msg) {
			if(com.ralnevan.android.sphybrid.utils.Log.isShowDebugLog()){
				com.ralnevan.android.sphybrid.utils.Log.d(tag, msg);
			}
			DotCrittercism.leaveBreadcrumb("D:" + tag + ":" + msg);
		}

		public static void w(String tag, String msg) {
			if(com.ralnevan.android.sphybrid.utils.Log.isShowDebugLog()){
				com.ralnevan.android.sphybrid.utils.Log.w(tag, msg);
			}
			DotCrittercism.leaveBreadcrumb("W:" + tag + ":" + msg);
		}

		public static void e(String tag, String msg) {
			if(com.ralnevan.android.sphybrid.utils.Log.isShowDebugLog()){
				com.ralnevan.android.sphybrid.utils.Log.e(tag, msg);
			}
			DotCrittercism.leaveBreadcrumb("E:" + tag + ":" + msg);
		}
	}
}
