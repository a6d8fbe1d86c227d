/*
 * Implements java.net's CookieStore over an in-memory map from a host URI to its cookie list. The
 * constructor fills the map from the preferences file and flush writes it back. add and remove
 * find a cookie's list by the URI reduced to its host, while get scans every host's list and
 * filters by domain. Changes stay in memory until flush is called.
 */
package jp.obtarel.android.http.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A java.net CookieStore kept per host URI and saved to the context's preferences by flush().
 */
public class PersistentCookieStore implements CookieStore {

    public final Map<URI, List<HttpCookie>> cookies = new HashMap<URI, List<HttpCookie>>();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                // Each entry's key is the host URI text. Its value is Base64 of a stream holding a
                // cookie count followed by that many SerializableCookie objects, the layout flush
                // writes. An entry that fails to decode is left out.
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode((String) entry.getValue(), Base64.DEFAULT)));
                List<HttpCookie> list = new ArrayList<HttpCookie>();
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    list.add(((SerializableCookie) in.readObject()).getCookie());
                }
                cookies.put(URI.create(entry.getKey()), list);
            } catch (Exception e) {
                // an unreadable entry is dropped
            }
        }
    }

    /** Writes every host's cookies to the preferences. */
    public synchronized void flush() {
        // The editor is cleared first so a host no longer in the map also vanishes from the file;
        // apply then writes in the background.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<URI, List<HttpCookie>> entry : cookies.entrySet()) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeInt(entry.getValue().size());
                for (HttpCookie cookie : entry.getValue()) {
                    out.writeObject(new SerializableCookie(cookie));
                }
                out.close();
                editor.putString(String.valueOf(entry.getKey()), Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            } catch (IOException e) {
                // a cookie that cannot be written is not kept
            }
        }
        editor.apply();
    }

    private static URI key(URI uri) {
        return uri == null ? null : URI.create("http://" + uri.getHost());
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        List<HttpCookie> list = cookies.get(key(uri));
        if (list == null) {
            list = new ArrayList<HttpCookie>();
            cookies.put(key(uri), list);
        }
        // Removing first replaces a cookie equal to the new one (HttpCookie compares name, domain
        // and path) and moves it to the end of the list.
        list.remove(cookie);
        list.add(cookie);
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> found = new ArrayList<HttpCookie>();
        for (List<HttpCookie> list : cookies.values()) {
            for (HttpCookie cookie : list) {
                // a domain may carry the port of the host it was set for
                String domain = cookie.getDomain() == null ? null : cookie.getDomain().replaceFirst(":\\d+$", "");
                // A cookie without a domain matches every URI; an expired cookie is skipped here
                // but stays in the store.
                if (!cookie.hasExpired() && (domain == null || domain.equals(uri.getHost()) || HttpCookie.domainMatches(domain, uri.getHost()))) {
                    found.add(cookie);
                }
            }
        }
        return found;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> all = new ArrayList<HttpCookie>();
        for (List<HttpCookie> list : cookies.values()) {
            all.addAll(list);
        }
        return all;
    }

    @Override
    public synchronized List<URI> getURIs() {
        return new ArrayList<URI>(cookies.keySet());
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        List<HttpCookie> list = cookies.get(key(uri));
        return list != null && list.remove(cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        // Only the memory is cleared; the file still holds the old cookies until the next flush.
        cookies.clear();
        return true;
    }
}
