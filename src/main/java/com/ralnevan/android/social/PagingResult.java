/*
 * Position, page size and total count of a paged result, read from either a short-key or a
 * long-key JSON shape. toJsonObject always writes it back in the short-key shape.
 */
package com.ralnevan.android.social;

import org.json.JSONException;
import org.json.JSONObject;

public final class PagingResult {
    public int count = 0;
    public int start = 0;
    public int total = 0;

    public static PagingResult createFromJson(JSONObject object) {
        PagingResult pagingResult = new PagingResult();
        pagingResult.setFromJson(object);
        return pagingResult;
    }

    public void setFromJson(JSONObject object) {
        // optInt yields 0 for missing keys, so every field is overwritten. For example,
        // {"start":5} leaves count and total at 0.
        this.start = object.optInt("start");
        this.count = object.optInt("count");
        this.total = object.optInt("total");
    }

    /**
     * Reads the long-key response shape. Absent keys keep the current value:
     * {"startIndex":20,"totalResults":55} sets start to 20 and total to 55, and count is
     * unchanged. A present key whose value is not an integer throws JSONException, and fields read
     * before it stay updated.
     */
    public void setFromResponseJson(JSONObject object) throws JSONException {
        if (object.has("startIndex")) {
            this.start = object.getInt("startIndex");
        }
        if (object.has("itemsPerPage")) {
            this.count = object.getInt("itemsPerPage");
        }
        if (object.has("totalResults")) {
            this.total = object.getInt("totalResults");
        }
    }

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("start", this.start);
            object.put("count", this.count);
            object.put("total", this.total);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
