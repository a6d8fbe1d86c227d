/*
 * Holds one leaderboard's metadata as public fields with matching getters and setters. An instance
 * is filled field by field through the twelve-argument constructor, or from a parsed JSON object
 * through fromJsonObject, which the JSON constructor calls. toString renders every field in
 * bracketed form for logging. The fields are public, so setters and direct assignment are
 * interchangeable, and nothing validates the values.
 */
package com.ralnevan.android.social.common;

import org.json.JSONObject;

/**
 * @deprecated  This class has been deprecated.
 */
@Deprecated
public class LeaderboardResponse {
    /**
     * These defaults matter only for the no-argument constructor, because the other constructors
     * overwrite every field, so these empty strings, zeros and false values never survive them.
     */
    public String id = "";
    public String appId = "";
    public String title = "";
    public String scoreFormat = "";
    public int scorePrecision = 0;
    public String iconUrl = "";
    public boolean allowLowerScore = false;
    public boolean reverse = false;
    public boolean archived = false;
    public double defaultScore = 0;
    public String published = "";
    public String updated = "";

    public LeaderboardResponse() {
    }

    /**
     * Stores each argument as given with no checks, so a null string argument is kept as null.
     */
    public LeaderboardResponse(String id, String appId, String title, String scoreFormat,
                        int scorePrecision, String iconUrl, boolean allowLowerScore, boolean reverse,
                        boolean archived, double defaultScore, String published, String updated) {
        super();
        this.id = id;
        this.appId = appId;
        this.title = title;
        this.scoreFormat = scoreFormat;
        this.scorePrecision = scorePrecision;
        this.iconUrl = iconUrl;
        this.allowLowerScore = allowLowerScore;
        this.reverse = reverse;
        this.archived = archived;
        this.defaultScore = defaultScore;
        this.published = published;
        this.updated = updated;
    }

    /**
     * jsonObject must be non-null, since fromJsonObject dereferences it at once.
     */
    public LeaderboardResponse(JSONObject jsonObject) {
        super();
        fromJsonObject(jsonObject);
    }

    /**
     * Overwrites all twelve fields, so calling it on a reused instance leaves no earlier values
     * behind. Missing keys fall back to org.json defaults: an empty string for text fields, 0 for
     * scorePrecision and false for the flags.
     */
    public void fromJsonObject(JSONObject jsonObject) {
        id = jsonObject.optString("id");
        appId = jsonObject.optString("appId");
        title = jsonObject.optString("title");
        scoreFormat = jsonObject.optString("scoreFormat");
        // optInt also coerces numeric strings and truncates doubles, so "2" and 2.9 both give 2.
        scorePrecision = jsonObject.optInt("scorePrecision");
        iconUrl = jsonObject.optString("iconUrl");
        allowLowerScore = jsonObject.optBoolean("allowLowerScore");
        reverse = jsonObject.optBoolean("reverse");
        archived = jsonObject.optBoolean("archived");
        // Unlike the other reads, this one passes no fallback, so a missing defaultScore becomes
        // NaN rather than 0; for example, {"id":"lb1"} yields defaultScore NaN.
        defaultScore = jsonObject.optDouble("defaultScore");
        published = jsonObject.optString("published");
        updated = jsonObject.optString("updated");
    }

    public boolean getAllowLowerScore() {
        return allowLowerScore;
    }

    public String getAppId() {
        return appId;
    }

    public boolean getArchived() {
        return archived;
    }

    public double getDefaultScore() {
        return defaultScore;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getPublished() {
        return published;
    }

    public boolean getReverse() {
        return reverse;
    }

    public String getScoreFormat() {
        return scoreFormat;
    }

    public int getScorePrecision() {
        return scorePrecision;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdated() {
        return updated;
    }

    public void setAllowLowerScore(boolean allowLowerScore) {
        this.allowLowerScore = allowLowerScore;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setDefaultScore(double defaultScore) {
        this.defaultScore = defaultScore;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setScoreFormat(String scoreFormat) {
        this.scoreFormat = scoreFormat;
    }

    public void setScorePrecision(int scorePrecision) {
        this.scorePrecision = scorePrecision;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /**
     * Produces one line such as LeaderboardResponse id[lb1] appId[a1] title[Top] ... updated[],
     * with each field in brackets after its name and null strings printed as null.
     */
    public String toString() {
        return "LeaderboardResponse" + " id[" + id + "]" + " appId[" + appId + "]"
                + " title[" + title + "]" + " scoreFormat[" + scoreFormat + "]" + " scorePrecision["
                + scorePrecision + "]" + " iconUrl[" + iconUrl + "]" + " allowLowerScore[" + allowLowerScore
                + "]" + " reverse[" + reverse + "]" + " archived[" + archived + "]"
                + " defaultScore[" + defaultScore + "]" + " published[" + published
                + "]" + " updated[" + updated + "]";
    }
}
