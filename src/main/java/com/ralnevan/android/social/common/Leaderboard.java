package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.utils.ErrorMap;

import g.DeleteScoreCallback;
import g.FieldsConverter;
import g.LeaderboardCallback;
import g.LeaderboardsCallback;
import g.LeaderboardsListCallback;
import g.ScoreCallback;
import g.TopScoresCallback;
import g.UpdateScoreCallback;

import app.rpc.RequestClient;

import java.util.ArrayList;

import app.support.ApiProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @deprecated  This class has been deprecated.
 */
@Deprecated
public class Leaderboard {

    /**
     * Allowed leaderboard/score attributes to fetch
     */
    public static enum Field {
        /**
         * Each constant carries the JSON key sent in "fields" and read back from responses;
         * renaming a key changes the wire format.
         */
        ID("id"), APP_ID("appId"), TITLE("title"), FORMAT("scoreFormat"), PRECISION(
                "scorePrecision"), ICON_URL("iconUrl"), ALLOW_LOWER_SCORE(
                "allowLowerScore"), REVERSE("reverse"), DEFAULT_SCORE(
                "defaultScore"), ARCHIVED("archived"), PUBLISHED("published"), UPDATED(
                "updated"), USER_ID("userId"), VALUE("value"), DISPLAY_VALUE(
                        "displayValue"), RANK("rank");

        private final String mKey;

        private Field(final String key) {
            this.mKey = key;
        }

        public String getKey() {
            return mKey;
        }
    }

    /**
     * Leaderboard.getAllLeaderboards method callback
     */
    public interface OnGetAllLeaderboardsComplete {

        /**
         * The onSuccess callback
         *
         * @param leaderboardList List of leaderboards
         * @param result      The set of parameters about the paging.
         */
        public void onSuccess(ArrayList<LeaderboardResponse> leaderboardList, PagingResult result);

        /**
         * The onError callback
         *
         * @param error The error encountered when executing this request
         */
        public void onError(Error error);
    }

    /**
     * Leaderboard.getLeaderboards method callback
     */
    public interface OnGetLeaderboardsComplete {

        /**
         * The onSuccess callback
         *
         * @param leaderboardList List of leaderboards
         * @param result the set of parameters about paging.
         */
        public void onSuccess(ArrayList<LeaderboardResponse> leaderboardList, PagingResult result);

        /**
         * The onError callback
         *
         * @param error The error encountered when executing this request
         */
        public void onError(Error error);
    }

    /**
     * Leaderboard.getLeaderboard method callback
     */
    public interface OnGetLeaderboardComplete {

        /**
         * The onSuccess callback
         *
         * @param leaderboard The leaderboard
         */
        public void onSuccess(LeaderboardResponse leaderboard);

        /**
         * The onError callback
         *
         * @param error The error encountered when executing this request
         */
        public void onError(Error error);
    }

    /**
     * Leaderboard.getScore method callback
     */
    public interface OnGetScoreComplete {

        /**
         * The onSuccess callback
         *
         * @param score The score
         */
        public void onSuccess(LeaderboardTopScore score);

        /**
         * The onError callback
         *
         * @param error The error encountered when executing this request
         */
        public void onError(Error error);
    }

    /**
     * Leaderboard.getFriendsScoresList method callback
     */
    public interface OnGetFriendsScoresListComplete {

        /**
         * The onSuccess callback
         *
         * @param scoresList List of scores
         * @param result     The set of paging parameters
         */
        public void onSuccess(ArrayList<LeaderboardTopScore> scoresList,
                PagingResult result);

        /**
         * The onError callback
         *
         * @param error The error encountered when executing this request
         */
        public void onError(Error error);
    }

    /**
     * Leaderboard.getTopScoresList method callback
     */
    public interface OnGetTopScoresListComplete {

        /**
         * The onSuccess callback
         *
         * @param scoresList List of scores
         * @param result     The set of paging parameters
         */
        public void onSuccess(ArrayList<LeaderboardTopScore> scoresList,
                PagingResult result);

        /**
         * The onError callback
         *
         * @param error The error encountered when executing this request
         */
        public void onError(Error error);
    }

    /**
     * Leaderboard.updateCurrentUserScore method callback
     */
    public interface OnUpdateCurrentUserScoreComplete {

        /**
         * The onSuccess callback
         *
         * @param score The score
         */
        public void onSuccess(LeaderboardTopScore score);

        /**
         * The onError callback
         *
         * @param error The error encountered when executing this request
         */
        public void onError(Error error);
    }

    /**
     * Leaderboard.deleteCurrentUserScore method callback
     */
    public interface OnDeleteCurrentUserScoreComplete {

        /**
         * The onSuccess callback
         *
         */
        public void onSuccess();

        /**
         * The onError callback
         *
         * @param error The error encountered when executing this request
         */
        public void onError(Error error);
    }

    /**
     * All operations are static; this constructor holds no state.
     */
    public Leaderboard() {
    }

    /**
     * Retrieve all leaderboards of the app.
     *
     * @param fields    The attributes to retrieve
     */
    public static void getAllLeaderboards(final Field[] fields, final OnGetAllLeaderboardsComplete completeHandler) {
        // Each method below reports JSON build failures as bad request and SDKException from
        // getClient as not initialized, both through the handler's onError.
        try {
            RequestClient apiClient = ApiProvider.createClient();

            JSONObject params = new JSONObject();
            params.put("fields", FieldsConverter.convert(fields));
            params.put("appId", "@app");
            // Same method name as getLeaderboard and getLeaderboards; only the missing
            // "leaderboardId" asks for all leaderboards of the app.
            LeaderboardsListCallback callback = new LeaderboardsListCallback(completeHandler);

            apiClient.callMethod("leaderboards.get", params, callback);
        } catch (JSONException e) {
            completeHandler.onError(new Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            completeHandler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }

    }

    /**
     * Delete the current user score for the specified leaderboard.
     *
     * @param leaderboardId     The id of the leaderboard.
     * @param completeHandler   The callback
     */
    public static void deleteCurrentUserScore(final String leaderboardId, final OnDeleteCurrentUserScoreComplete completeHandler) {
        try {
            RequestClient apiClient = ApiProvider.createClient();

            JSONObject params = new JSONObject();
            params.put("appId", "@app");
            // A null leaderboardId is not checked here; JSONObject.put with a null value removes
            // the key, so the request then has no leaderboardId.
            params.put("leaderboardId", leaderboardId);
            params.put("userId", "@me");
            params.put("groupId", "@self");

            DeleteScoreCallback callback = new DeleteScoreCallback(completeHandler);
            apiClient.callMethod("scores.delete", params, callback);
        } catch (JSONException e) {
            completeHandler.onError(new Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            completeHandler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }

    /**
     * Retrieve a list of scores for friends of the current user.
     *
     * @param leaderboardId     The leaderboard id
     * @param fields            The attributes to retrieve
     * @param paging            The set of paging parameters contains startIndex and count.
     * @param completeHandler   The callback
     */
    public static void getFriendsScoresList(final String leaderboardId, final Field[] fields, final PagingOption paging, final OnGetFriendsScoresListComplete completeHandler) {
        try {
            RequestClient apiClient = ApiProvider.createClient();

            JSONObject params = new JSONObject();
            params.put("appId", "@app");
            params.put("leaderboardId", leaderboardId);
            params.put("userId", "@me");
            params.put("groupId", "@friends");
            // paging is dereferenced without a null check, so a null paging throws
            // NullPointerException instead of calling onError.
            params.put("startIndex", paging.start);
            params.put("count", paging.count);
            params.put("fields", FieldsConverter.convert(fields));

            g.FriendsScoresCallback callback = new g.FriendsScoresCallback(completeHandler);

            apiClient.callMethod("scores.get", params, callback);
        } catch (JSONException e) {
            completeHandler.onError(new Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            completeHandler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }

    /**
     * Retrieve leaderboard metadata for the specified leaderboardId.
     *
     * @param leaderboardId     The leaderboard id
     * @param fields            The attributes to retrieve
     * @param completeHandler   The callback
     */
    public static void getLeaderboard(final String leaderboardId, final Field[] fields, final OnGetLeaderboardComplete completeHandler) {
        // fetches the leaderboards
        if (leaderboardId == null) {
            // Only this lookup rejects a null id up front; the other leaderboard calls pass it on.
            completeHandler.onError(new Error(ErrorMap.BAD_REQUEST));
            return;
        }

        try {
            RequestClient apiClient = ApiProvider.createClient();

            JSONObject params = new JSONObject();
            params.put("appId", "@app");
            params.put("leaderboardId", leaderboardId);
            params.put("fields", FieldsConverter.convert(fields));

            LeaderboardCallback callback = new LeaderboardCallback(completeHandler);

            apiClient.callMethod("leaderboards.get", params, callback);
        } catch (JSONException e) {
            completeHandler.onError(new Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            completeHandler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }

    /**
     * Retrieve leaderboard metadata for the specified ids.
     *
     * @param leaderboardIds    The leaderboard ids
     * @param fields            The attributes to retrieve
     * @param completeHandler   The callback
     */
    public static void getLeaderboards(final ArrayList<String> leaderboardIds, final Field[] fields, final OnGetLeaderboardsComplete completeHandler) {
        // fetches the leaderboards
        try {
            RequestClient apiClient = ApiProvider.createClient();

            JSONObject params = new JSONObject();
            params.put("appId", "@app");
            // Several ids go in the same "leaderboardId" key as a JSON array, which distinguishes
            // this call from getLeaderboard.
            params.put("leaderboardId", new JSONArray(leaderboardIds));
            params.put("fields", FieldsConverter.convert(fields));

            LeaderboardsCallback callback = new LeaderboardsCallback(completeHandler);

            apiClient.callMethod("leaderboards.get", params, callback);
        } catch (JSONException e) {
            completeHandler.onError(new Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            completeHandler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }

    /**
     * Retrieve the score of the specified leaderboardId and userId.
     *
     * @param leaderboardId     The leaderboard id
     * @param userId            The user id
     * @param fields            The attributes to retrieve
     * @param completeHandler   The callback
     */
    public static void getScore(final String leaderboardId, final String userId, final Field[] fields, final OnGetScoreComplete completeHandler) {
        // fetches the score
        try {
            RequestClient apiClient = ApiProvider.createClient();

            JSONObject params = new JSONObject();
            params.put("appId", "@app");
            params.put("leaderboardId", leaderboardId);
            // Unlike the other score calls, the user is taken from the caller rather than fixed to
            // "@me".
            params.put("userId", userId);
            params.put("groupId", "@self");
            params.put("fields", FieldsConverter.convert(fields));

            ScoreCallback callback = new ScoreCallback(completeHandler);

            apiClient.callMethod("scores.get", params, callback);
        } catch (JSONException e) {
            completeHandler.onError(new Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            completeHandler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }

    }

    /**
     * Retrieve top scoring users for the specified leaderboardId.
     *
     * @param leaderboardId     The leaderboard id
     * @param fields            The attributes to retrieve
     * @param paging            The set of paging parameters contains startIndex and count.
     * @param completeHandler   The callback
     */
    public static void getTopScoresList(final String leaderboardId, final Field[] fields, final PagingOption paging, final OnGetTopScoresListComplete completeHandler) {
        // fetches the top scores
        try {
            RequestClient apiClient = ApiProvider.createClient();

            JSONObject params = new JSONObject();
            params.put("appId", "@app");
            params.put("leaderboardId", leaderboardId);
            params.put("userId", "@me");
            params.put("groupId", "@all");
            // paging is dereferenced without a null check here too, so it must be non-null.
            params.put("startIndex", paging.start);
            params.put("count", paging.count);
            params.put("fields", FieldsConverter.convert(fields));

            TopScoresCallback callback = new TopScoresCallback(completeHandler);

            apiClient.callMethod("scores.get", params, callback);
        } catch (JSONException e) {
            completeHandler.onError(new Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            completeHandler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }

    /**
     * Update the score for the specified leaderboardId.
     *
     * @param leaderboardId     The leaderboard id
     * @param score             The score
     * @param completeHandler   The callback
     */
    public static void updateCurrentUserScore(final String leaderboardId, final double score, final OnUpdateCurrentUserScoreComplete completeHandler) {
        try {
            RequestClient apiClient = ApiProvider.createClient();

            JSONObject params = new JSONObject();
            params.put("appId", "@app");
            params.put("leaderboardId", leaderboardId);
            params.put("userId", "@me");
            params.put("groupId", "@self");

            JSONObject scoreObject = new JSONObject();
            // The score is wrapped in an object under the "value" key, for example {"value":
            // 1200.0}.
            scoreObject.put(Field.VALUE.getKey(), score);
            params.put("score", scoreObject);

            JSONArray fieldsList = new JSONArray();
            // Only the "value" field is requested back, so the returned score is expected to carry
            // just its value.
            fieldsList.put("value");
            params.put("fields", fieldsList);

            UpdateScoreCallback callback = new UpdateScoreCallback(completeHandler);
            apiClient.callMethod("scores.update", params, callback);
        } catch (JSONException e) {
            completeHandler.onError(new Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            completeHandler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }
}
