/*
 * Name-to-int pair; findFormatConfig matches key and uses value as a format id.
 */
package com.elvovia.ad.internal.ad;

public final class NamedValue {
    public final String key;
    public final int value;

    public NamedValue(String key, int value) {
        this.key = key;
        this.value = value;
    }
}
