/*
 * Static helpers for device and app data: carrier codes, network type, a persistent install id,
 * the app version, a SHA-256 hex helper, and conversion of header maps to and from a Bundle. It
 * also keeps one process-wide user agent. loadDefaultUserAgent or loadWebViewUserAgent fills it
 * with double-checked locking on the class, and getUserAgent returns it, or a fixed SDK string
 * until it is set. Whichever loader succeeds or falls back first wins, and later calls to either
 * loader do nothing.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DeviceInfo2 {

    private DeviceInfo2() {
    }

    private static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * volatile so the unlocked null checks in getUserAgent and both loaders see a value another
     * thread wrote under the class lock.
     */
    private static volatile String userAgent;

    /**
     * Never returns null; before any loader has run it returns the fixed SDK identifier.
     */
    public static String getUserAgent() {
        if (userAgent != null) {
            return userAgent;
        }
        // デフォルト user-agent を定義
        return "LorlevikSDK.9.13.7";
    }

    /**
     * getNetworkOperator gives the MCC followed by the MNC, so the first three characters are the
     * MCC; for example "44010" gives "440", and a shorter or empty string gives "".
     */
    public static String getMobileCountryCode(Context context) {
        String carrier = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperator();
        if (carrier.length() < 3) {
            return "";
        } else {
            return carrier.substring(0, 3);
        }
    }

    /**
     * Everything after the first three characters; for example "44010" gives "10", and a string of
     * three characters or fewer gives "".
     */
    public static String getMobileNetworkCode(Context context) {
        String carrier = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperator();
        if (carrier.length() <= 3) {
            return "";
        } else {
            return carrier.substring(3);
        }
    }

    /**
     * Returns "" when there is no connectivity service, no active network, no type name, or a
     * network that is not connected; otherwise it returns the platform's type name.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return "";
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected())
            return "";
        String networkType = networkInfo.getTypeName();
        if (networkType == null)
            return "";
        return networkType;
    }

    /**
     * Creates the id once and keeps it in the "lorlevikSDK" preferences; apply writes asynchronously,
     * so two concurrent first calls may produce different ids.
     */
    public static String getOrCreatePersistentId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lorlevikSDK", Context.MODE_PRIVATE);
        String id = prefs.getString("sppid", null);
        if (id == null) {
            id = generateUuid();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("sppid", id);
            editor.apply();
        }
        return id;
    }

    /**
     * The inner check stops two threads that both passed the outer one from querying WebSettings
     * twice. If the query throws, the fallback string is cached, so later calls never retry.
     */
    public static void loadDefaultUserAgent(Context ctx) {
        if (userAgent == null) {
            synchronized (DeviceInfo2.class) {
                if (userAgent == null) {
                    try {
                        userAgent = WebSettings.getDefaultUserAgent(ctx);
                    } catch (Exception e) {
                        userAgent = "LorlevikSDK.9.13.7";
                    }
                }
            }
        }
    }


    /**
     * アプリのバージョン名を取得する
     *
     * @param ctx not null
     * @return バージョン名。取得できない場合、空文字が返される
     */
    public static String getAppVersionName(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        String appName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            String name = packageInfo.versionName;
            if (name != null) {
                appName = name;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appName;
    }

    /**
     * Same once-only caching as loadDefaultUserAgent, but reads the string from a newly created
     * WebView's settings; any exception caches the fallback string.
     */
    public static void loadWebViewUserAgent(Context context) {
        if (userAgent == null) {
            synchronized (DeviceInfo2.class) {
                if (userAgent == null) {
                    try {
                        WebView webView = new WebView(context);
                        userAgent = webView.getSettings().getUserAgentString();
                    } catch (Exception e) {
                        userAgent = "LorlevikSDK.9.13.7";
                    }
                }
            }
        }
    }

    /**
     * Hashes the platform-default-charset bytes of input and formats each of the 32 digest bytes
     * as two lowercase hex digits, giving 64 characters; returns "" if SHA-256 is unavailable.
     */
    public static String sha256Hex(String input) {
        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

        digest.update(input.getBytes());

        StringBuilder builder = new StringBuilder();

        for (byte b : digest.digest()) {
            builder.append(String.format("%02x", b));
        }

        return builder.toString();
    }

    // for debug
    public static boolean isLoggingEnabled() {
        return false;
    }

    /**
     * Copies each header list into a string ArrayList entry under the same key.
     */
    public static Bundle toBundle(Map<String, List<String>> headerFields) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, List<String>> e : headerFields.entrySet()) {
            bundle.putStringArrayList(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return bundle;
    }

    /**
     * Expects every key in extras to hold a string ArrayList, as toBundle writes them; each list
     * is copied into the returned map.
     */
    public static Map<String, List<String>> fromBundle(Bundle extras) {
        Map<String, List<String>> res = new HashMap<>();
        for (String key : extras.keySet()) {
            res.put(key, new ArrayList<>(extras.getStringArrayList(key)));
        }
        return res;
    }
}
