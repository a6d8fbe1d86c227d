/*
 * A Parcelable set of targeting values that the ad requests read. The scalar fields are plain
 * get/set pairs. The custom key-values live in a map from key to a list of values, which only
 * grows through addTargetingValue. writeToParcel and the Parcel constructor must keep the same
 * field order, because a Parcel is read back by position. Enums travel as their constant names,
 * and the map travels as a Bundle.
 */
package jp.lorlevik.fluctsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.lorlevik.fluctsdk.internal.obfuscated.DeviceInfo2;

/**
 * What a publisher tells about the user and the request: year of birth, gender, its own user id,
 * custom key-values, child-directed and under-age flags and the highest content rating.
 */
public class LorlevikAdRequestTargeting implements Parcelable {

    public enum LorlevikGender {
        UNKNOWN(""), MALE("m"), FEMALE("f");

        /**
         * The short code for the gender, such as "m" or "f". The parcel stores the constant name,
         * not this code.
         */
        private final String val;

        LorlevikGender(String val) {
            this.val = val;
        }

        public String getVal() {
            return val;
        }
    }

    private String yob;
    private LorlevikGender gender;
    private String publisherProvidedId;
    /**
     * Boolean objects, so "never set" (null) stays distinct from false. The setters store only
     * true or false, and getChildDirectedConfigs passes null through unchanged.
     */
    private Boolean childDirectedTreatmentRequired;
    private Boolean underAgeOfConsent;
    private MaxAdContentRating maxAdContentRating;
    /**
     * Final and never replaced; keys and values are only ever added.
     */
    private final Map<String, List<String>> targetingValues;

    public LorlevikAdRequestTargeting() {
        targetingValues = new HashMap<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either method alone
     * would put values into the wrong fields.
     */
    protected LorlevikAdRequestTargeting(Parcel in) {
        yob = in.readString();
        String g = in.readString();
        // A null written for an unset gender comes back as null. Otherwise valueOf turns the
        // stored name back into the constant.
        gender = g == null ? null : LorlevikGender.valueOf(g);
        publisherProvidedId = in.readString();
        // readValue keeps null, so an unset flag stays unset after the round trip.
        childDirectedTreatmentRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        underAgeOfConsent = (Boolean) in.readValue(Boolean.class.getClassLoader());
        String r = in.readString();
        maxAdContentRating = r == null ? null : MaxAdContentRating.valueOf(r);
        // The Bundle written by DeviceInfo2.toBundle is turned back into the key-to-list map.
        targetingValues = DeviceInfo2.fromBundle(in.readBundle(getClass().getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(yob);
        dest.writeString(gender == null ? null : gender.name());
        dest.writeString(publisherProvidedId);
        dest.writeValue(childDirectedTreatmentRequired);
        dest.writeValue(underAgeOfConsent);
        dest.writeString(maxAdContentRating == null ? null : maxAdContentRating.name());
        dest.writeBundle(DeviceInfo2.toBundle(targetingValues));
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so there are no content flags to report.
        return 0;
    }

    public static final Creator<LorlevikAdRequestTargeting> CREATOR = new Creator<LorlevikAdRequestTargeting>() {
        @Override
        public LorlevikAdRequestTargeting createFromParcel(Parcel in) {
            return new LorlevikAdRequestTargeting(in);
        }

        @Override
        public LorlevikAdRequestTargeting[] newArray(int size) {
            return new LorlevikAdRequestTargeting[size];
        }
    };

    public String getYOB() {
        return yob;
    }

    public void setYOB(String yob) {
        this.yob = yob;
    }

    public LorlevikGender getGender() {
        return gender;
    }

    public void setGender(LorlevikGender gender) {
        this.gender = gender;
    }

    public String getPublisherProvidedId() {
        return publisherProvidedId;
    }

    public void setPublisherProvidedId(String publisherProvidedId) {
        this.publisherProvidedId = publisherProvidedId;
    }

    public void setIsChildDirectedTreatmentRequired(boolean required) {
        // Once called, the flag cannot go back to unset; calling with false records an explicit
        // no.
        this.childDirectedTreatmentRequired = required;
    }

    public void setIsUnderAgeOfConsent(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    public boolean isUnderAgeOfConsent() {
        // An unset flag (null) counts as false.
        return Boolean.TRUE.equals(underAgeOfConsent);
    }

    public ChildDirectedConfigs getChildDirectedConfigs() {
        // Builds a new object from the current flags on each call, so later setter calls do not
        // change one already returned.
        return new ChildDirectedConfigs(childDirectedTreatmentRequired, underAgeOfConsent);
    }

    public MaxAdContentRating getMaxAdContentRating() {
        return maxAdContentRating;
    }

    public void setMaxAdContentRating(MaxAdContentRating maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }

    /**
     * Duplicates are kept: adding key "k" with value "1" twice gives the list ["1", "1"].
     */
    public void addTargetingValue(String key, String value) {
        if (!targetingValues.containsKey(key)) {
            targetingValues.put(key, new ArrayList<String>());
        }
        targetingValues.get(key).add(value);
    }

    public Set<String> getTargetingValueKeys() {
        // Returns the HashMap's key set view, so removing a key through it also removes that key's
        // values from this object.
        return targetingValues.keySet();
    }

    public Collection<String> getTargetingValues(String key) {
        // Returns null for a key never added. Otherwise it returns the stored list itself, not a
        // copy.
        return targetingValues.get(key);
    }
}
