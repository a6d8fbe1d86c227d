/*
 * Pairs the group ID and unit ID parsed from a server parameter. The fields are public and can
 * also be read through the getters.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

public class AdUnitIds {
    public String groupId;
    public String unitId;

    public AdUnitIds(String groupId, String unitId) {
        this.groupId = groupId;
        this.unitId = unitId;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getUnitId() {
        return this.unitId;
    }

}
