/*
 * Helpers for network access: building an HTTP client that carries the login session cookies,
 * answering WebView HTTP auth challenges, and checking connectivity. In internal builds both the
 * client and the WebView handler use the saved dev-server credentials, falling back to empty
 * strings when none are stored.
 */
package jp.obtarel.dot;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.auth.AuthScope;
import org.apache.http.client.CookieStore;

public class NetworkUtil {
	/*
	 * Convenience Function for AsyncHttpClient
	 */
	public static AsyncHttpClient createAsyncHttpClientWithBasicAuth(final Dot appController) {
		DotCrittercism.enterFunction();

		AsyncHttpClient client = new AsyncHttpClient();

		if (Dot.INTERNAL_BUILD == true) {
			DotDevServerAuthentication credentials = DotDevServerAuthenticationManager.loadCredentials();

			String user = "";
			String pass = "";

			if (credentials != null) {
				user = credentials.getUsername();
				pass = credentials.getPassword();
			}

			client.setBasicAuth(user, pass, new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM));

		}

		// Starts with the login session store; if the WebView holds an http_session_sid cookie,
		// the store from PersistentCookie replaces it below.
		client.setCookieStore(DotLoginSession.getSessionCookieStore());
		client.setTimeout(60 * 1000); // in ms

		// set session cookies
		CookieStore sessioncookies = PersistentCookie.getSessionId();
		if (sessioncookies != null)
			client.setCookieStore(sessioncookies);

		return client;
	}

	public static void onReceivedHttpAuthRequest(WebView webview, HttpAuthHandler handler, String host, String realm) {
		DotCrittercism.enterFunction();

		if (Dot.INTERNAL_BUILD == true) {
			DotDevServerAuthentication credentials = DotDevServerAuthenticationManager.loadCredentials();

			String user = "";
			String pass = "";

			if (credentials != null) {
				user = credentials.getUsername();
				pass = credentials.getPassword();
			}

			handler.proceed(user, pass);
		} else {
			// Outside internal builds every auth challenge is cancelled.
			handler.cancel();
		}
	}

	public static boolean isNetworkConnectedOrConnecting(final Dot activity) {
		final Context context = activity.getApplicationContext();
		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which is reported as not connected.
		return info != null && info.isConnectedOrConnecting();
	}

}
