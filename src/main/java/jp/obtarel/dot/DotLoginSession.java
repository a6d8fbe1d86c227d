package jp.obtarel.dot;

import android.content.Context;

import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.DotLoginSessionCountryDeniedWGFError;
import com.ralnevan.android.sphybrid.LoginSessionHandler;
import com.ralnevan.android.sphybrid.WGFError;

import org.apache.http.client.CookieStore;

/**
 * The game-server session that follows the platform login: the platform login first, then the
 * session handshake with the game server, then the page the login was for (the start page when
 * none was given).
 */
public class DotLoginSession {
    private static String tryLoginURL = "";
    private static LoginSessionHandler sessionHandler;
    /** The handshake client's store (PersistentCookie's, which it also gets once http_session_sid is set). */
    private static final CookieStore sessionCookieStore = PersistentCookie.getHttpClientCookiesStore();

    public static void tryLogin(Dot appController, String url) {
        PlatformProxyUtil.tryPlatformLogin(appController, url);
    }

    public static void tryLogout(Dot appController) {
        PlatformProxyUtil.tryPlatformLogout(appController);
    }

    public static void onLoginComplete(final Dot appController, final String url) {
        cancel();
        sessionHandler = new LoginSessionHandler(appController);
        sessionHandler.createSession(null, new LoginSessionHandler.OnCreateSessionComplete() {
            @Override
            public void onSuccess() {
                Dot.gameViewController.loadURL(url == null || url.isEmpty() ? AppConfig.getStartPageURL() : url);
            }

            @Override
            public void onError(WGFError error) {
                DotCrittercism.Log.w("DotLoginSession", "createSession: " + error);
                if (error instanceof DotLoginSessionCountryDeniedWGFError) {
                    PlatformProxyUtil.showCountryDeniedErrorAlert(appController, url);
                } else {
                    PlatformProxyUtil.showGameSessionErrorAlert(appController, url);
                }
            }
        });
    }

    /** After the platform logout the game session is dropped and the start page shown again. */
    public static void didLogout(Dot appController) {
        sessionCookieStore.clear();
        clearLongLivedSession();
        PlatformProxyUtil.clearLoginFlags();
        Dot.gameViewController.loadURL(AppConfig.getStartPageURL());
    }

    /** Stops a session handshake in progress (the session is made again on the next login). */
    public static void cancel() {
        if (sessionHandler != null) {
            sessionHandler.cancelRequests();
            sessionHandler = null;
        }
    }

    /** Drops the persistent_* cookies that keep the game session across runs. */
    public static void clearLongLivedSession() {
        for (PersistentCookie.Cookie cookie : PersistentCookie.cookiesInOurDomain()) {
            if (cookie.key.startsWith("persistent_")) {
                PersistentCookie.setCookie(cookie.key, "");
            }
        }
        PersistentCookie.context.getSharedPreferences("cookies", Context.MODE_PRIVATE).edit().clear().commit();
        PersistentCookie.context.deleteFile("cookies.json");
    }

    public static String getTryLoginURL() {
        return tryLoginURL;
    }

    public static void setTryLoginURL(String url) {
        tryLoginURL = url;
    }

    public static CookieStore getSessionCookieStore() {
        return sessionCookieStore;
    }
}
