/*
 * Holds the values parsed from a VAST ad. The tracking lists start empty rather than null, and
 * errorCode starts at VAST_ERROR_NO_ERROR, so a fresh ad reads as having no error and no URLs.
 */
package jp.lorlevik.fluctsdk.shared.vast;

import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.internal.obfuscated.VastViewability;
import jp.lorlevik.fluctsdk.shared.vast.models.VastCreative;

/**
 * A VAST ad, its wrapper chain merged (see VastAdBuilder).
 */
public class VastAd {
    public float lastVersion;
    public ErrorContainer.Code errorCode = ErrorContainer.Code.VAST_ERROR_NO_ERROR;
    public List<String> noAdErrors = new ArrayList<>();
    public List<String> errors = new ArrayList<>();
    public List<String> impressions = new ArrayList<>();
    public VastViewability viewableImpression;
    public VastCreative creative;
    public NodeList extensions;
    private List<String> adSystems = new ArrayList<>();
    private List<String> creativeIds = new ArrayList<>();

    /**
     * Returns the held list itself, so adding to it changes this ad; the setter replaces the list
     * reference.
     */
    public List<String> getAdSystems() {
        return adSystems;
    }

    public void setAdSystems(List<String> adSystems) {
        this.adSystems = adSystems;
    }

    public List<String> getCreativeIds() {
        return creativeIds;
    }

    public void setCreativeIds(List<String> creativeIds) {
        this.creativeIds = creativeIds;
    }
}
