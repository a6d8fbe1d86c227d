package jp.lorlevik.mediation.gma.internal.obfuscated;

/**
 * Holds the group, unit and placement ids parsed from a three-value server parameter. The
 * placement id is the BidLift id the banner requests take.
 */
public class BidLiftParams extends AdUnitIds {
    public String placementId;

    public BidLiftParams(String groupId, String unitId, String placementId) {
        super(groupId, unitId);
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return this.placementId;
    }

    public String getBidLiftId() {
        return this.placementId;
    }
}
