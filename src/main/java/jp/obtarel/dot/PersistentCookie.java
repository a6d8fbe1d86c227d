/*
 * Saves and restores the WebView's cookies for the game server so they outlive the process. Only
 * cookies whose names start with persistent_ are saved, to both a JSON file and a
 * SharedPreferences set; loading replays both through setCookie, the file first, so a key present
 * in both ends up with the SharedPreferences value. The static context must be set before any save
 * or load. getSessionId and syncCookiesWithWebview move cookies between the WebView and the Apache
 * cookie store of the static httpClient.
 */
package jp.obtarel.dot;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.utils.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PersistentCookie {
	private static final String JSON_COOKIES = "cookies.json";

	public static Context context;
	/**
	 * Its cookie store is shared: getSessionId adds to it on every call and
	 * getHttpClientCookiesStore hands out the same store.
	 */
	public static DefaultHttpClient httpClient = new DefaultHttpClient();

	public static void saveCookies() {
		saveCookiesToFile();
		saveCookiesToSharedPreferences();
	}


	private static void saveCookiesToSharedPreferences() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing first drops keys saved earlier that are no longer present, so the preferences
        // mirror the current persistent_ cookies.
        editor.clear();
        for (Cookie cookie: cookiesInOurDomain()) {
        	if (cookie.key.startsWith("persistent_")) {
	            editor.putString(cookie.key, cookie.value);				
			}
        }
        // commit writes the changes synchronously.
        editor.commit();
	}

	private static void saveCookiesToFile() {
        JSONObject rootObject = new JSONObject();

        for (Cookie cookie: cookiesInOurDomain()) {
			if (Log.isShowDebugLog() && cookie.key.contains("http_session_sid")) {
				Log.i(PersistentCookie.class.getSimpleName(), "http_session_sid: " + cookie.value);
			}
        	if (cookie.key.startsWith("persistent_")) {
				try {
					rootObject.put(cookie.key, cookie.value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        }
        try {
        	// Replaces any earlier cookies.json in the app's private files; a write failure is
        	// only printed and does not stop the SharedPreferences copy that follows.
        	OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(JSON_COOKIES, Context.MODE_PRIVATE), "UTF-8");
            outputStreamWriter.write(rootObject.toString());
            outputStreamWriter.flush();
            outputStreamWriter.close();
        }
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void loadCookies() {
		loadCookiesFromFile();
		loadCookiesFromSharedPreferences();
	}
	
	private static void loadCookiesFromSharedPreferences() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
		Map<String, ?> map = sharedPreferences.getAll();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = (String)entry.getValue();
			setCookie(key, value);
		}
	}

	private static void loadCookiesFromFile() {
		FileInputStream inputStream = null;
		try {
			// A missing file, as before the first save, is not an error and leaves the cookies
			// unchanged.
			inputStream = context.openFileInput(JSON_COOKIES);
			// The \A delimiter matches only at the start of input, so next returns the whole file
			// as one string; an empty file has no token and is skipped.
			Scanner s = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
			if (s.hasNext()){
				String jsonString = s.next();
				JSONTokener jsonTokener = new JSONTokener(jsonString);
				Object nextObject = jsonTokener.nextValue();
				// Anything other than a JSON object at the top level is ignored.
				if (nextObject instanceof JSONObject) {
					JSONObject rootObject = (JSONObject)nextObject;
					Iterator<String> keys = rootObject.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						String value = rootObject.getString(key);
						setCookie(key, value);
						
					}
				}
			}
		}
		catch (FileNotFoundException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the value of the first cookie whose name equals key exactly, or null when none does.
	 */
	public static String getValueInOurDomain(String key) {
		Collection<Cookie> currentCookies = cookiesInOurDomain();
		for (Cookie cookie: currentCookies) {
			if (Log.isShowDebugLog() && cookie.key.contains("http_session_sid")) {
				Log.i(PersistentCookie.class.getSimpleName(), "http_session_sid: " + cookie.value);
			}			
			if (cookie.key.equals(key)) {
				return cookie.value;
			}
		}
		return null;
	}

	public static void deleteCookies() {
        final CookieManager cookieManager = CookieManager.getInstance();
        // This removes every WebView cookie, not only those of the game server.
        cookieManager.removeAllCookie();
	}

	public static Collection<Cookie> cookiesInOurDomain() {
        final CookieManager cookieManager = CookieManager.getInstance();
        Collection <Cookie> cookieMap = new ArrayList<Cookie>();
        // The lookup URL is the configured protocol and game server, so cookies of other hosts are
        // not returned.
        String url = AppConfig.getApiProtocol() + "://" + AppConfig.getGameServer();
        String cookieString = cookieManager.getCookie(url);
        if (cookieString != null) {
            // getCookie returns name=value pairs joined by semicolons; "a=1; b" yields a with
            // value 1 and b with an empty value.
            String[] cookieArray = cookieString.split(";");
            for (String nextCookieString: cookieArray) {
            	// Splitting at the first "=" keeps a value that holds "=" itself (base64 padding).
            	String[] nextCookie = nextCookieString.trim().split("=", 2);

            	Cookie cookie = new Cookie();
            	cookie.key = nextCookie[0];
            	cookie.value = "";
            	if (1 < nextCookie.length) {
            		cookie.value = nextCookie[1];
            	}
            	cookieMap.add(cookie);
            }
        }
        return cookieMap;
	}

	@SuppressWarnings("deprecation")
	public static void setCookie(String key, String value) {
        final CookieManager cookieManager = CookieManager.getInstance();
        String url = AppConfig.getApiProtocol() +"://"+AppConfig.getGameServer();
        
        String secureCookieFlag = " Secure;";
        if(AppConfig.getApiProtocol().equals("http")){
        	secureCookieFlag = "";
        }
        
        // With https, key " persistent_a " and value "1" give "persistent_a=1; path=/; Secure;";
        // with http the Secure flag is left out.
        String cookieString = String.format(Locale.US, "%s=%s; path=/;%s",key.trim(),value.trim(),secureCookieFlag);
        Log.i("Set Cookie", url + ", " + key.trim());
        
        cookieManager.setCookie(url, cookieString);
	}

	public static CookieStore getSessionId() {
        final CookieManager cookieManager = CookieManager.getInstance();
        String url = AppConfig.getApiProtocol() +"://"+AppConfig.getGameServer();
        String cookieString = cookieManager.getCookie(url);
        if (cookieString == null) {
        	return null;
        }
        String[] cookieArray = cookieString.split(";");
        for (String nextCookie: cookieArray) {
        	// Only the first segment containing http_session_sid becomes an Apache cookie, scoped
        	// to the game server domain and path / so the HTTP client sends it.
        	if(nextCookie.contains("http_session_sid")){
        		if (Log.isShowDebugLog()) Log.i(PersistentCookie.class.getSimpleName(), nextCookie);
            	String[] splitcookie = nextCookie.trim().split("=", 2);
            	
            	BasicClientCookie apacheCookie = new BasicClientCookie(splitcookie[0].trim(), splitcookie[1].trim()); 
            	
            	apacheCookie.setDomain(AppConfig.getGameServerDomain());
            	apacheCookie.setPath("/");
            	CookieStore cookieStore = httpClient.getCookieStore();
            	cookieStore.addCookie(apacheCookie);
            	return cookieStore;
        	}
        }
        // Reached when no segment holds the session id; NetworkUtil then keeps its login session
        // store.
        return null;
	}

	public static CookieStore getHttpClientCookiesStore(){
		return httpClient.getCookieStore();
	}
	
	public static void syncCookiesWithWebview(CookieStore cookieStore, String domain ){
		
		List<org.apache.http.cookie.Cookie> cookiesList = cookieStore.getCookies();
		if(!cookiesList.isEmpty()){
			
			for(int i = 0 ; i < cookiesList.size() ; i++){
				org.apache.http.cookie.Cookie nextCookie = cookiesList.get(i); 
				// Each Apache cookie is copied by name and value only, under the game server URL
				// used by setCookie; its own domain, path and expiry are not carried over.
				setCookie(nextCookie.getName().trim(),nextCookie.getValue().trim());
				// Syncing after each cookie pushes it to the WebView's persistent cookie storage.
				CookieSyncManager.getInstance().sync();
			}
		}
	}
	
	/**
	 * One name=value pair parsed from the WebView cookie string; value is empty when the pair has
	 * no =.
	 */
	public static class Cookie {
		public String key;
		public String value;
	}

}
