/*
 * Turns invitation URLs from the invite page into calls on the OnPlayerInviterComplete callback
 * registered under the dialog's requestedFeature, passing along the invited ids. The entry stays
 * registered here; the dismiss listener pops it later.
 */
package com.ralnevan.android.ui;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.ralnevan.android.jp.widget.JPUIWebView;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.CallbackRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class PlayerInviterWebClient extends PartialViewWebClient {
    public final PlayerInviterDialog dialog;

    public PlayerInviterWebClient(final PlayerInviterDialog dialog, JPUIWebView webView) {
        super(dialog, webView);
        this.dialog = dialog;
    }

    @Override
    public final void dispatchNgcoreUrl(WebView view, String url) throws SDKException {
        super.dispatchNgcoreUrl(view, url);

        final ArrayList<String> ids = new ArrayList<String>();
        final CallbackRegistry registry = CallbackRegistry.getInstance();
        Service.OnPlayerInviterComplete callback = (Service.OnPlayerInviterComplete) registry.get(Integer
            .toString(dialog.requestedFeature));

        // The callback check comes before the URL filter, so with no callback every ngcore URL
        // logs an error.
        if (callback == null) {
            Log.e("PlayerInviterDialog", "Invalid callback!");
            return;
        }

        if (!url.startsWith("ngcore:///invitation_sent") && !url.startsWith("ngcore:///users_invited")) {
            return;
        }

        Uri uri = Uri.parse(url);
        // Ids come from the fragment, not the query: an inv_list of 11,42 gives [11, 42], and with
        // no fragment or no inv_list the callback gets an empty list.
        String query = uri.getEncodedFragment();
        HashMap<String, String> params = (query != null) ? parseQuery(uri.getEncodedFragment()) : null;

        String idList = (params != null) ? params.get("inv_list") : null;
        if (idList != null) {
            ids.addAll(Arrays.asList(idList.split(",")));
        }
        callback.onInviteSent(ids);
    }

}
