/*
 * Collects every leaderboard in a reply for OnGetAllLeaderboardsComplete: each element of entry
 * becomes a LeaderboardResponse, and a PagingResult is filled from the list size and then from the
 * reply. A JSONException from the entries or the paging reports SERVER_UNEXPECTED_RESPONSE in
 * place of a partial result. Failure to reach the server reports NETWORK_UNAVAILABLE, and server
 * error replies pass through unchanged.
 */
package g;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.common.Leaderboard;
import com.ralnevan.android.social.common.LeaderboardResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONObject;

public final class LeaderboardsListCallback extends CallbackResponseHandler {
    public final Leaderboard.OnGetAllLeaderboardsComplete callback;

    public LeaderboardsListCallback(Leaderboard.OnGetAllLeaderboardsComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject response) {
        ArrayList<LeaderboardResponse> list = new ArrayList<LeaderboardResponse>();
        PagingResult result = new PagingResult();
        try {
            JSONArray entries = response.optJSONArray("entry");
            // A missing entry array ends the loop at once and gives an empty list; an element that
            // is not an object throws JSONException.
            for (int i = 0; entries != null && i < entries.length(); i++) {
                list.add(new LeaderboardResponse(entries.getJSONObject(i)));
            }
            // The list size is the starting point, for example 4 leaderboards give count 4 and
            // total 4, before setFromResponseJson reads the reply.
            result.count = list.size();
            result.total = list.size();
            result.setFromResponseJson(response);
        } catch (JSONException e) {
            callback.onError(new com.ralnevan.android.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE));
            // Without this return, onSuccess would also run after the error report.
            return;
        }
        callback.onSuccess(list, result);
    }

    @Override
    public void onError(Throwable t, String errorResponse) {
        Log.e("JPLeaderboard", "LeaderboardsListCallback request failure due to not connecting to the server: " + t.getMessage());
        callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }

    @Override
    public void onError(com.ralnevan.android.Error errorResponse, JSONObject errorData) {
        Log.e("JPLeaderboard", "LeaderboardsListCallback request failure" + errorResponse.getCode() + errorResponse.getDescription());
        callback.onError(errorResponse);
    }
}
