/*
 * Delivers one user's score. A successful reply is wrapped whole in a LeaderboardTopScore for
 * OnGetScoreComplete. Transport failures report NETWORK_UNAVAILABLE, and server error replies are
 * handed on unchanged.
 */
package g;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.social.common.Leaderboard;
import com.ralnevan.android.social.common.LeaderboardTopScore;

import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONObject;

public final class ScoreCallback extends CallbackResponseHandler {
    public final Leaderboard.OnGetScoreComplete callback;

    public ScoreCallback(Leaderboard.OnGetScoreComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject response) {
        // The whole reply object is the score, whereas FriendsScoresCallback builds one
        // LeaderboardTopScore per entry element.
        callback.onSuccess(new LeaderboardTopScore(response));
    }

    @Override
    public void onError(Throwable t, String errorResponse) {
        Log.e("JPLeaderboard", "ScoreCallback request failure due to not connecting to the server: " + t.getMessage());
        callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }

    @Override
    public void onError(com.ralnevan.android.Error errorResponse, JSONObject errorData) {
        // errorData is ignored; the caller receives only the Error.
        Log.e("JPLeaderboard", "ScoreCallback request failure" + errorResponse.getCode() + errorResponse.getDescription());
        callback.onError(errorResponse);
    }
}
