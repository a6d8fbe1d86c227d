/*
 * Pairs an int kind with a raw list of children, both fixed at construction.
 */
package com.elvovia.ad.internal.ad;

import java.util.ArrayList;

public final class AdGroup {

    public final int kind;
    public final ArrayList children;

    public AdGroup(int kind, ArrayList children) {
        this.kind = kind;
        this.children = children;
    }
}
