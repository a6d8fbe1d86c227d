/*
 * Page request that defaults to start 0 and count 10 and is written as JSON under the keys start
 * and count.
 */
package com.ralnevan.android.social;

import org.json.JSONException;
import org.json.JSONObject;

public final class PagingOption {
    public int start = 0;
    public int count = 10;

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("start", this.start);
            object.put("count", this.count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
