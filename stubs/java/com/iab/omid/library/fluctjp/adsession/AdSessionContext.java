/*
 * Stand-in for the IAB Open Measurement SDK for Android (partner build "fluctjp"), an AAR given
 * only to registered partners: activation, HTML and native session contexts, sessions that record
 * their events (start, loaded, impression, finish) for runs and tests to read, and script
 * injection into the ad HTML.
 */
package com.iab.omid.library.fluctjp.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {
    public final Partner partner;
    public final WebView webView;
    public final String omidJsScriptContent;
    public final List<VerificationScriptResource> verificationScriptResources;
    public final String contentUrl;
    public final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String omidJsScriptContent,
                             List<VerificationScriptResource> resources, String contentUrl, String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = resources;
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl,
                                                              String customReferenceData) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and WebView are required");
        }
        return new AdSessionContext(partner, webView, null, new ArrayList<VerificationScriptResource>(), contentUrl,
                customReferenceData);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl, String customReferenceData) {
        if (partner == null || omidJsScriptContent == null || verificationScriptResources == null) {
            throw new IllegalArgumentException("Partner, OM SDK JS and verification resources are required");
        }
        return new AdSessionContext(partner, null, omidJsScriptContent, new ArrayList<>(verificationScriptResources),
                contentUrl, customReferenceData);
    }
}
