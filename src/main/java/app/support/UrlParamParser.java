package app.support;

import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Helper class to aid in parsing URL parameters.
 */
public abstract class UrlParamParser {
    /** Parses the fragment / query of a URL. */
    public static Bundle parseUrlParams(String url) {
        // Replace the custom scheme so that java.net.URL accepts it.
        url = url.replaceFirst("^ngcore", "https");

    	// A null url throws from replaceFirst above; a URL that java.net.URL still rejects yields an
    	// empty Bundle.
    	try {
    	    URL u = new URL(url);
    	    
    	    Bundle query = UrlParamParser.parseQuery(u.getQuery());
            Bundle fragment = UrlParamParser.parseQuery(u.getRef());
            // Fragment values override query values with the same name.
            query.putAll(fragment);
            
            return query;
    	} catch (MalformedURLException e) {
    		return new Bundle();
    	}
    }

    /** Parses the query of a URL. */
    public static Bundle parseQuery(String query) {
        Bundle params = new Bundle();
        
        if (query != null) {
            for (final String nameValuePair : query.split("&")) {
                // "a=" and "a" both give an empty value, while "a=b=c" splits into three parts and
                // is dropped. Later duplicates overwrite earlier ones.
                final String[] parts = nameValuePair.split("=");
                try {
                    if (parts.length == 2) {
                        params.putString(
                                URLDecoder.decode(parts[0], "UTF-8"),
                                URLDecoder.decode(parts[1], "UTF-8"));
                    } else if (parts.length == 1) {
                        params.putString(URLDecoder.decode(parts[0], "UTF-8"), "");
                    }
                } catch (final UnsupportedEncodingException | IllegalArgumentException e) {
                    Log.e("UrlUtils", "could not decode URL(s).", e);
                }
            }
        }
        
        return params;
    }
}
