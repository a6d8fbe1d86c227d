/*
 * Turns a blacklist-check reply into a list of user ids and a PagingResult, and passes both to the
 * caller's OnCheckBlacklistComplete. The targetId of each entry is collected. start and count are
 * copied from the requested paging, total starts at the number of ids found, and
 * setFromResponseJson then reads the reply. A malformed entry is reported as
 * SERVER_UNEXPECTED_RESPONSE, a transport failure as NETWORK_UNAVAILABLE, and a server error is
 * passed on unchanged.
 */
package g;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.common.Blacklist;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONObject;

public final class BlacklistCheckCallback extends CallbackResponseHandler {
    public final Blacklist.OnCheckBlacklistComplete callback;

    public final PagingOption paging;

    public BlacklistCheckCallback(Blacklist.OnCheckBlacklistComplete callback, PagingOption paging) {
        super(callback);
        this.callback = callback;
        this.paging = paging;
    }

    @Override
    public void onResult(JSONObject response) {
        ArrayList<String> userIds = new ArrayList<String>();
        PagingResult result = new PagingResult();
        // Paging defaults to what was asked for; the reply's totalResults and friends win.
        result.start = paging.start;
        result.count = paging.count;
        try {
            JSONArray entries = response.optJSONArray("entry");
            // A reply with no entry array gives an empty list rather than an error. An element
            // that is not an object, or that lacks targetId, throws JSONException.
            for (int i = 0; entries != null && i < entries.length(); i++) {
                userIds.add(entries.getJSONObject(i).getString("targetId"));
            }
            // For example, three entries set total to 3 before setFromResponseJson reads the
            // reply.
            result.total = userIds.size();
            result.setFromResponseJson(response);
        } catch (JSONException e) {
            callback.onError(new com.ralnevan.android.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE));
            // Returning here keeps onSuccess from also being called with a partial list.
            return;
        }
        callback.onSuccess(userIds, result);
    }

    @Override
    public void onError(Throwable t, String errorResponse) {
        // Whatever t is, the caller gets the fixed NETWORK_UNAVAILABLE code; t's message goes only
        // to the log.
        Log.e("JPBlacklist", "BlacklistCheckCallback request failure due to not connecting to the server: " + t.getMessage());
        callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }

    @Override
    public void onError(com.ralnevan.android.Error errorResponse, JSONObject errorData) {
        Log.e("JPBlacklist", "BlacklistCheckCallback request failure" + errorResponse.getCode() + errorResponse.getDescription());
        callback.onError(errorResponse);
    }
}
