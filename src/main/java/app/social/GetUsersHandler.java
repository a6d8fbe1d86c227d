/*
 * Parses a people-list reply into users and paging data for the callback. An "entry" array gives
 * one user per element, a lone object with "id" gives a single user, and a reply with neither
 * gives an empty list. Paging is read from the reply when it has "totalResults" and otherwise set
 * to the list size. Any JSON error ends in an unexpected-response error with no success call.
 */
package app.social;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.User;
import com.ralnevan.android.social.common.People;
import com.ralnevan.android.utils.ErrorMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetUsersHandler extends CallbackResponseHandler {
    public final People.OnGetUsersComplete callback;

    public GetUsersHandler(People.OnGetUsersComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject response) {

        ArrayList<User> users = new ArrayList<User>();
        PagingResult paging = new PagingResult();

        try {
            // "entry" is checked before "id", so a reply holding both is read as a list and its
            // top-level id is ignored.
            if (response.has("entry")) {
                JSONArray entries = response.getJSONArray("entry");
                for (int i = 0; i < entries.length(); i++) {
                    users.add(User.createFromJson(entries.getJSONObject(i)));
                }
            } else if (response.has("id")) {
                users.add(User.createFromJson(response));
            }
            if (response.has("totalResults")) {
                paging.setFromResponseJson(response);
            } else {
                // Example: a single-object reply with "id" but no "totalResults" gives total 1,
                // and a reply with neither key gives 0.
                paging.total = users.size();
            }
        } catch (JSONException e) {
            com.ralnevan.android.Error err = new com.ralnevan.android.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE);
            callback.onError(err);
            // Returning here keeps onSuccess from also firing after onError.
            return;
        }

        callback.onSuccess(users, paging);
    }

    @Override
    public void onError(Throwable t, String errorResponse) {
        Log.e("RalnevanJsonHttpResponseHandler", "getUsers request failure due to not connecting to the server: " + t.getMessage());
        com.ralnevan.android.Error err = new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE);
        callback.onError(err);
    }

    @Override
    public void onError(com.ralnevan.android.Error errorResponse, JSONObject errorData) {
        Log.e("RalnevanJsonHttpResponseHandler", "getUsers request failure" + errorResponse.getCode() + errorResponse.getDescription());
        callback.onError(errorResponse);
    }
}
