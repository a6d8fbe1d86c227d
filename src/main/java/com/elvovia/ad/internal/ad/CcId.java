/*
 * Value identity built from a campaign id, a campaign version and a creative id. Two instances are
 * equal only when they are of exactly the same class and all three ints match, and hashCode mixes
 * the same three fields so that equal ids hash alike.
 */
package com.elvovia.ad.internal.ad;

public final class CcId {

    public final int campaignId;
    public final int campaignVersion;
    public final int creativeId;

    public CcId(int campaignId, int campaignVersion, int creativeId) {
        this.campaignId = campaignId;
        this.campaignVersion = campaignVersion;
        this.creativeId = creativeId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        // Exact class comparison instead of instanceof; with the class final, only CcId instances
        // can match.
        Class<?> ourClass = getClass();
        Class<?> theirClass = o.getClass();
        if (!ourClass.equals(theirClass)) {
            return false;
        }

        CcId otherAdId = (CcId) o;

        if (campaignId != otherAdId.campaignId) {
            return false;
        }

        if (campaignVersion != otherAdId.campaignVersion) {
            return false;
        }

        return (creativeId == otherAdId.creativeId);
    }

    @Override
    public final int hashCode() {
        // For ids (1, 2, 3): (1*31 + 2)*31 + 3 = 1026; int overflow simply wraps.
        return ((campaignId * 31) + campaignVersion) * 31 + creativeId;
    }

    @Override
    public final String toString() {
        return "CcId{" +
                "campaignId=" + campaignId +
                ", campaignVersion=" + campaignVersion +
                ", creativeId=" + creativeId +
                "}";
    }

}
