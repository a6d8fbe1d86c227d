/*
 * Maps storage keys to files in a flat storage folder under the app cache and forwards callback
 * scripts to the shared WebView client; the static context must be set first.
 */
package jp.obtarel.dot;

import android.content.Context;

import java.io.File;

public class PlatformBridge {

	public static Context context;
	
	public static void callCallback(String script) {
		DotWebViewClient.sharedDotWebViewClient.callCallbackFromNative(script);
	}

	public static void createStorageDirIfNeeded() {
		try {
			File path = new File(getStorageDir());
			if (!path.exists()) {
				path.mkdirs();
			}
		}
		catch (Exception e) {
		}
	}

	public static String toRealPath(String pathString) {
		// Slashes become %2F so every key is one file in the folder: "a/b.txt" maps to
		// <cache>/storage/a%2Fb.txt.
		return getStorageDir() + "/" + pathString.replace("/", "%2F");
	}

	public static void storageClear() {
		try {
			File path = new File(getStorageDir());
			if (path.exists()) {
				for (File file: path.listFiles()) {
					file.delete();
				}
				path.delete();
			}
		}
		catch (Exception e) {
		}
	}
	
	private static String getStorageDir() {
		return context.getCacheDir().getAbsolutePath() + "/storage";
	}

}
