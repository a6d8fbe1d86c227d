/*
 * Holds a single text string, used by AdMedia.
 */
package com.elvovia.ad.internal.ad;

public final class Label {
    public final String text;

    public Label(String text) {
        this.text = text;
    }
}
