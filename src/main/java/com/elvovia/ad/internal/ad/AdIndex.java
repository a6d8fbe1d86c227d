/*
 * Wraps a single int index; Ad keeps it as its priority.
 */
package com.elvovia.ad.internal.ad;

public final class AdIndex {
    public final int index;

    public AdIndex(int index) {
        this.index = index;
    }
}
