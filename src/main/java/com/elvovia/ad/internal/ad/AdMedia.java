/*
 * Groups an AdGroup with a text Label; Ad keeps it as its media.
 */
package com.elvovia.ad.internal.ad;

public final class AdMedia {
    public final AdGroup group;
    public final Label label;

    public AdMedia(AdGroup group, Label label) {
        this.group = group;
        this.label = label;
    }
}
