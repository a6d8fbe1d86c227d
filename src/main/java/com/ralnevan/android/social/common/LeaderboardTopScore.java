/*
 * Holds one user's score row, made up of display text, user id, rank and numeric value. It is
 * filled through the four-argument constructor, through the setters, or through fromJsonObject,
 * which the JSON constructor calls.
 */
package com.ralnevan.android.social.common;

import org.json.JSONObject;

/**
 * @deprecated  This class has been deprecated.
 */
@Deprecated
public class LeaderboardTopScore {
    public String displayValue = "";
    public String userId = "";
    public int rank = 0;
    public double value = 0;

    public LeaderboardTopScore() {
    }

    public LeaderboardTopScore(String displayValue, String userId, int rank, double value) {
        super();
        this.displayValue = displayValue;
        this.userId = userId;
        this.rank = rank;
        this.value = value;
    }

    /**
     * jsonObject must be non-null, since fromJsonObject dereferences it at once.
     */
    public LeaderboardTopScore(JSONObject jsonObject) {
        super();
        fromJsonObject(jsonObject);
    }

    /**
     * Overwrites all four fields. A missing key gives an empty string for the text fields, and the
     * explicit fallbacks make rank 0 and value 0.0 rather than NaN.
     */
    public void fromJsonObject(JSONObject jsonObject) {
        displayValue = jsonObject.optString("displayValue");
        userId = jsonObject.optString("userId");
        rank = jsonObject.optInt("rank", 0);
        value = jsonObject.optDouble("value", 0.0);
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public int getRank() {
        return rank;
    }

    public String getUserId() {
        return userId;
    }

    public double getValue() {
        return value;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * For displayValue "1,200", userId "u1", rank 3 and value 1200, this yields
     * LeaderboardTopScore displayValue[1,200] userId[u1] rank[3] value[1200.0].
     */
    public String toString() {
        return "LeaderboardTopScore" + " displayValue[" + displayValue + "]"
                + " userId[" + userId + "] " + "rank[" + rank + "]" + " value["
                + value + "]";
    }
}
