/*
 * Reports the deletion of the current user's leaderboard score to
 * OnDeleteCurrentUserScoreComplete. Any successful reply calls onSuccess with no data. A transport
 * failure reports NETWORK_UNAVAILABLE, and a server error reply is passed through as received.
 */
package g;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.social.common.Leaderboard;

import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONObject;

public final class DeleteScoreCallback extends CallbackResponseHandler {
    public final Leaderboard.OnDeleteCurrentUserScoreComplete callback;

    public DeleteScoreCallback(Leaderboard.OnDeleteCurrentUserScoreComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject response) {
        callback.onSuccess();
    }

    @Override
    public void onError(Throwable t, String errorResponse) {
        // The Throwable is only logged; the caller gets the fixed NETWORK_UNAVAILABLE code
        // instead.
        Log.e("JPLeaderboard", "DeleteScoreCallback request failure due to not connecting to the server: " + t.getMessage());
        callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }

    @Override
    public void onError(com.ralnevan.android.Error errorResponse, JSONObject errorData) {
        Log.e("JPLeaderboard", "DeleteScoreCallback request failure" + errorResponse.getCode() + errorResponse.getDescription());
        callback.onError(errorResponse);
    }
}
