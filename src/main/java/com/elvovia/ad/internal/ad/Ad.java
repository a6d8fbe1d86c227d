/*
 * Holds one ad's data: its id, timing, creative type, images and media, text, beacons, tags,
 * priority and format configurations. The constructor stores the references it is given as-is,
 * with no checks. Two methods read those fields: isMovieAd tests three of them together.
 * findFormatConfig resolves a format name in two steps, first through the name-to-id pairs in
 * mappings and then through the formatConfigs list. Both lists are raw, so findFormatConfig relies
 * on them holding NamedValue and FormatConfig entries.
 */
package com.elvovia.ad.internal.ad;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.internal.ad.beacon.BeaconList;
import com.elvovia.ad.internal.ad.beacon.BeaconSet;

import java.util.ArrayList;
import java.util.List;

public final class Ad {

    public final Appearance appearance;
    public final int adType;

    public final int adVersion;
    /**
     * Raw list that findFormatConfig reads as FormatConfig entries and matches by id.
     */
    public final ArrayList formatConfigs;
    public final Integer formatId;
    public final String name;
    public final String clickUrl;
    public final CreativeType creativeType;
    public final Expiry timing;
    public final Long startTime;
    public final Long endTime;
    public final Long duration;
    public final Resource thumbnail;

    public final TimeRange movieInfo;

    final public Resource icon;
    final public AdMedia media;
    final public Resource image;

    final public Resource logo;

    public final String title;

    public final String description;

    public final String advertiser;

    public final String category;

    public final String iconUrl;
    /**
     * Raw list that findFormatConfig reads as NamedValue pairs, each mapping a format name to a
     * format id.
     */
    public final ArrayList mappings;
    public final AdIndex priority;
    // ad id of this ad
    public final CcId ccId;
    public final List beacons;
    public final BeaconSet impressionBeacons;
    public final BeaconList viewBeacons;
    public final BeaconList playBeacons;
    public final ArrayList resources;
    public final String extra;
    public final ArrayList tags;

    public Ad(CreativeType creativeType, String name, Long startTimestamp, CcId ccId, Long endTimestamp, Integer formatId, int adType,
              int adVersion, TimeRange movieInfo, Expiry timing, Appearance appearance,
              String clickUrl, Resource thumbnail, Long duration, Resource icon, Resource image, Resource logo, AdMedia media,
              String title, String description, String advertiser,
              String category, String iconUrl, ArrayList mappings, ArrayList formatConfigs,
              List beacons, BeaconSet impressionBeacons, BeaconList viewBeacons,
              BeaconList playBeacons, ArrayList resources,
              String extra,
              ArrayList tags, AdIndex priority) {
        this.creativeType = creativeType;
        this.name = name;
        this.startTime = startTimestamp;
        this.ccId = ccId;
        this.endTime = endTimestamp;
        this.formatId = formatId;
        this.adType = adType;
        this.movieInfo = movieInfo;
        this.appearance = appearance;
        this.clickUrl = clickUrl;
        this.thumbnail = thumbnail;

        this.icon = icon;
        this.image = image;
        this.logo = logo;
        this.media = media;
        this.title = title;
        this.description = description;
        this.advertiser = advertiser;
        this.category = category;
        this.iconUrl = iconUrl;

        this.mappings = mappings;
        this.formatConfigs = formatConfigs;

        this.beacons = beacons;
        this.impressionBeacons = impressionBeacons;
        this.viewBeacons = viewBeacons;
        this.playBeacons = playBeacons;

        this.resources = resources;
        this.duration = duration;

        this.extra = extra;

        this.timing = timing;
        this.adVersion = adVersion;

        this.tags = tags;
        this.priority = priority;
    }

    /**
     * All three conditions must hold; with movieInfo null the result is false even when the
     * creative type is MOVIE and adType is 2.
     */
    public final boolean isMovieAd() {
        return creativeType == CreativeType.MOVIE &&
                adType == 2 &&
                movieInfo != null;
    }

    /**
     * Get the format config matching formatName for this ad.
     */
    public static com.elvovia.ad.internal.ad.format_config.FormatConfig findFormatConfig(Ad ad, String formatName) {
        // A null ad or name gives null, the same result as a name with no matching format.
        if (ad == null || formatName == null) {
            return null;
        }

        Integer formatId = null;
        // The loop does not break, so when a name appears twice the last pair wins: ("banner",3)
        // then ("banner",5) gives id 5.
        for (NamedValue nameIdPair : (ArrayList<NamedValue>) ad.mappings) {
            if (formatName.equals(nameIdPair.key)) {
                formatId = nameIdPair.value;
            }
        }
        if (formatId == null) {
            return null;
        }

        // The first config whose id equals the resolved id is returned; an id with no config gives
        // null.
        for (com.elvovia.ad.internal.ad.format_config.FormatConfig formatConfig : (ArrayList<com.elvovia.ad.internal.ad.format_config.FormatConfig>) ad.formatConfigs) {
            if (formatId.equals(formatConfig.id)) {
                return formatConfig;
            }

        }

        return null;
    }

}
