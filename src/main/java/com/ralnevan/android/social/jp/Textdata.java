/*
 * Each public call builds a JSON params object and sends it as a textdata JSON-RPC method through
 * send. The reply comes back through an anonymous Handler whose onResult turns the response into
 * TextdataEntry objects or a bare success. Every error path ends in the caller's onError: a params
 * build failure becomes BAD_REQUEST, a missing client RALNEVAN_NOT_INITIALIZED, a transport
 * failure NETWORK_UNAVAILABLE, and a server error passes through as is. The first two are reported
 * before the call returns; the others arrive when the RequestClient calls the handler.
 */
package com.ralnevan.android.social.jp;

import android.util.Log;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ErrorMap;

import app.rpc.CallbackResponseHandler;
import app.rpc.RequestClient;
import app.support.ApiProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text entries shared in a named group (JSON-RPC "textdata.*"); the kr Textdata wraps this one.
 */
public class Textdata {

    /**
     * One entry as the server sends it; every field starts as the empty string, so an unset field
     * serializes as empty.
     */
    public static class TextdataEntry {
        public String id = "";
        public String parentId = "";
        public String writerId = "";
        public String ownerId = "";
        public String data = "";
        public String status = "";
        public String published = "";
        public String updated = "";

        public void setFromJson(JSONObject json) {
            // optString yields the empty string for a missing key, so absent fields come out blank
            // rather than null.
            id = json.optString("id");
            parentId = json.optString("parentId");
            writerId = json.optString("writerId");
            ownerId = json.optString("ownerId");
            data = json.optString("data");
            status = json.optString("status");
            published = json.optString("published");
            updated = json.optString("updated");
        }

        public JSONObject toJsonObject() {
            JSONObject json = new JSONObject();
            // A JSONException is only printed; the object built so far is returned.
            try {
                json.put("id", id);
                json.put("parentId", parentId);
                json.put("writerId", writerId);
                json.put("ownerId", ownerId);
                json.put("data", data);
                json.put("status", status);
                json.put("published", published);
                json.put("updated", updated);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    public interface OnGetEntriesComplete {
        void onSuccess(ArrayList<TextdataEntry> entries);
        void onError(Error error);
    }

    public interface OnCreateEntryComplete {
        void onSuccess(TextdataEntry entry);
        void onError(Error error);
    }

    public interface OnUpdateEntryComplete {
        void onSuccess();
        void onError(Error error);
    }

    /** The entries of the group written by the given members (all members when null or empty). */
    public static void getEntries(String groupName, ArrayList<String> groupMemberIds, final OnGetEntriesComplete complete) {
        try {
            JSONObject params = new JSONObject();
            params.put("groupName", groupName);
            // An empty list is treated like null, so no writerId key is sent at all rather than an
            // empty array.
            if (groupMemberIds != null && !groupMemberIds.isEmpty()) {
                params.put("writerId", new JSONArray(groupMemberIds));
            }
            send("textdata.get", params, new Handler(complete) {
                @Override
                public void onResult(JSONObject response) {
                    ArrayList<TextdataEntry> list = new ArrayList<TextdataEntry>();
                    JSONArray entries = response.optJSONArray("entry");
                    // The null check makes a reply without an "entry" array a success with an
                    // empty list.
                    for (int i = 0; entries != null && i < entries.length(); i++) {
                        TextdataEntry entry = new TextdataEntry();
                        entry.setFromJson(entries.optJSONObject(i));
                        list.add(entry);
                    }
                    complete.onSuccess(list);
                }
            });
        } catch (JSONException e) {
            // A failure while building params is reported at once as BAD_REQUEST, and nothing is
            // sent.
            complete.onError(new Error(ErrorMap.BAD_REQUEST));
        }
    }

    public static void createEntry(String groupName, TextdataEntry entry, final OnCreateEntryComplete complete) {
        try {
            JSONObject params = new JSONObject();
            params.put("groupName", groupName);
            params.put("entry", entry.toJsonObject());
            send("textdata.create", params, new Handler(complete) {
                @Override
                public void onResult(JSONObject response) {
                    TextdataEntry created = new TextdataEntry();
                    // The created entry is read from the top level of the response, not from a
                    // nested key.
                    created.setFromJson(response);
                    complete.onSuccess(created);
                }
            });
        } catch (JSONException e) {
            complete.onError(new Error(ErrorMap.BAD_REQUEST));
        }
    }

    public static void updateEntry(String groupName, String entryId, TextdataEntry entry, final OnUpdateEntryComplete complete) {
        try {
            JSONObject params = new JSONObject();
            params.put("groupName", groupName);
            params.put("entryId", entryId);
            params.put("entry", entry.toJsonObject());
            send("textdata.update", params, new Handler(complete) {
                @Override
                public void onResult(JSONObject response) {
                    // The reply body is ignored; reaching onResult is success.
                    complete.onSuccess();
                }
            });
        } catch (JSONException e) {
            complete.onError(new Error(ErrorMap.BAD_REQUEST));
        }
    }

    public static void deleteEntry(String groupName, String entryId, final OnUpdateEntryComplete complete) {
        try {
            JSONObject params = new JSONObject();
            params.put("groupName", groupName);
            params.put("entryId", entryId);
            // Delete reuses OnUpdateEntryComplete, so fail's last branch serves both update and
            // delete.
            send("textdata.delete", params, new Handler(complete) {
                @Override
                public void onResult(JSONObject response) {
                    complete.onSuccess();
                }
            });
        } catch (JSONException e) {
            complete.onError(new Error(ErrorMap.BAD_REQUEST));
        }
    }

    private static void send(String method, JSONObject params, Handler handler) {
        try {
            RequestClient client = ApiProvider.createClient();
            client.callMethod(method, params, handler);
        } catch (SDKException e) {
            // When no client can be made, the error goes through the handler's fail before send
            // returns, so the caller hears it synchronously.
            handler.fail(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }

    /** Errors of every call go to the caller's onError, whatever its callback type. */
    private abstract static class Handler extends CallbackResponseHandler {
        /**
         * The caller's callback, kept untyped so one Handler serves all three callback interfaces.
         */
        final Object target;

        Handler(Object target) {
            super(target);
            this.target = target;
        }

        final void fail(Error error) {
            // Checked in this order; any target that is neither of the first two types is cast to
            // OnUpdateEntryComplete.
            if (target instanceof OnGetEntriesComplete) {
                ((OnGetEntriesComplete) target).onError(error);
            } else if (target instanceof OnCreateEntryComplete) {
                ((OnCreateEntryComplete) target).onError(error);
            } else {
                ((OnUpdateEntryComplete) target).onError(error);
            }
        }

        @Override
        public void onError(Throwable t, String errorResponse) {
            // The cause's message is logged; the caller gets only NETWORK_UNAVAILABLE.
            Log.e("JPTextdata", "request failure due to not connecting to the server: " + t.getMessage());
            fail(new Error(ErrorMap.NETWORK_UNAVAILABLE));
        }

        @Override
        public void onError(Error error, JSONObject errorData) {
            // Server-reported errors pass to the caller unchanged.
            fail(error);
        }
    }
}
