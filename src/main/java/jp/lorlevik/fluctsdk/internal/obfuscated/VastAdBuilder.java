/*
 * Collects the parsed fields of a VAST ad, combines several builders with merge, and converts the
 * result into a VastAd. addImpression and addError keep only URLs that pass UrlUtils.isValidUrl;
 * fields assigned directly are not checked.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.Utils;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastCreative;

import org.w3c.dom.NodeList;

public class VastAdBuilder {
    public float version;
    public ErrorContainer.Code errorCode = ErrorContainer.Code.VAST_ERROR_NO_ERROR;
    public final List<String> adSystems = new ArrayList<>();
    public final List<String> creativeIds = new ArrayList<>();
    public List<String> noAdErrors = new ArrayList<>();
    public List<String> errors = new ArrayList<>();
    public List<String> impressions = new ArrayList<>();
    public final List<VastCreative> creatives = new ArrayList<>();
    public VastViewability viewableImpression;
    public String adId;
    public NodeList extensions;

    /**
     * Mutates and returns this. Lists from another are appended (the three URL lists through
     * Utils.mergeLists), and viewability is merged only when both sides have one, otherwise the
     * non-null side is kept. version, errorCode, adId and extensions keep this builder's values.
     */
    public VastAdBuilder merge(VastAdBuilder another) {
        Utils utils = new Utils();

        this.noAdErrors = utils.mergeLists(this.noAdErrors, another.noAdErrors);
        this.errors = utils.mergeLists(this.errors, another.errors);
        this.impressions = utils.mergeLists(this.impressions, another.impressions);
        this.adSystems.addAll(another.adSystems);
        this.creativeIds.addAll(another.creativeIds);

        if (this.viewableImpression == null) {
            this.viewableImpression = another.viewableImpression;
        } else if (another.viewableImpression != null) {
            this.viewableImpression = this.viewableImpression.merge(another.viewableImpression);
        }

        if (another.creatives != null) {
            this.creatives.addAll(another.creatives);
        }

        return this;
    }

    public void addImpression(String impression) {
        if (UrlUtils.isValidUrl(impression)) {
            this.impressions.add(impression);
        }
    }

    /**
     * The directly assigned lists are the same objects the builder holds, so later changes to the
     * builder's lists show up in this VastAd.
     */
    public VastAd toVastAd(VastCreative creative) {
        VastAd vastAd = new VastAd();
        vastAd.lastVersion = this.version;
        vastAd.errorCode = this.errorCode;
        vastAd.noAdErrors = this.noAdErrors;
        vastAd.errors = this.errors;
        vastAd.impressions = this.impressions;
        vastAd.viewableImpression = this.viewableImpression;
        vastAd.creative = creative;
        vastAd.extensions = this.extensions;
        vastAd.setAdSystems(this.adSystems);
        vastAd.setCreativeIds(this.creativeIds);
        return vastAd;
    }

    /**
     * Reduced conversion: only version, error fields, ad systems and creative ids are set, and
     * impressions, viewability, creative and extensions are left unset.
     */
    public VastAd toVastAd() {
        VastAd vastAd = new VastAd();
        vastAd.lastVersion = this.version;
        vastAd.errorCode = this.errorCode;
        vastAd.noAdErrors = this.noAdErrors;
        vastAd.errors = this.errors;
        vastAd.setAdSystems(this.adSystems);
        vastAd.setCreativeIds(this.creativeIds);
        return vastAd;
    }

    public void addError(String error) {
        if (UrlUtils.isValidUrl(error)) {
            this.errors.add(error);
        }
    }
}
