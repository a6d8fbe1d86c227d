package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.utils.ErrorMap;

import g.BlacklistCheckCallback;

import app.rpc.RequestClient;

import java.util.ArrayList;

import app.support.ApiProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @deprecated  This class has been deprecated.
 */
@Deprecated
public final class Blacklist {

    /**
     * Checks whether user is in the blacklist or not.
     *
     * @param userId    The User
     * @param personId  The possible user as blacklist.
     * @param paging    The set of paging parameters contains startIndex and count.
     * @param complete  The callback
     */
    public static void checkBlacklist(String userId, String personId, PagingOption paging, final OnCheckBlacklistComplete complete) {
        // A null or empty userId fails at once with code 400 and no request is made.
        if (userId == null || userId.length() == 0) {
            Error err = new Error();
            err.setCode(400);
            err.setDescription("userId should not be empty");
            complete.onError(err);
            return;
        }

        // A null personId is turned into an empty string, which means "no personId filter" below.
        if (personId == null) {
            personId = "";
        }

        // A missing paging option falls back to a default PagingOption.
        if (paging == null) {
            paging = new PagingOption();
        }

        try {
            RequestClient apiClient = ApiProvider.createClient();

            JSONObject params = new JSONObject();
            params.put("userId", userId);
            params.put("groupId", "@all");
            // personId is sent only when non-empty, so the query then covers the whole blacklist
            // for the user.
            if (personId.length() != 0) {
                params.put("personId", personId);
            }
            params.put("startIndex", paging.start);
            params.put("count", paging.count);

            // The paging option is handed to the callback so it can build the PagingResult.
            BlacklistCheckCallback callback = new BlacklistCheckCallback(complete, paging);
            apiClient.callMethod("blacklist.get", params, callback);
        } catch (JSONException e) {
            complete.onError(new Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            complete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }

    }

    /**
     * Blacklist.checkBlacklist method callback
     */
    public interface OnCheckBlacklistComplete {

        /**
         * The onSuccess callback
         *
         * @param userIds The list of blacklisted user ids
         * @param result  The set of parameters about the paging.
         */
        public void onSuccess(ArrayList<String> userIds, PagingResult result);

        /**
         * The onError callback
         *
         * @param error The error encountered when executing this request
         */
        public void onError(Error error);
    }
}
