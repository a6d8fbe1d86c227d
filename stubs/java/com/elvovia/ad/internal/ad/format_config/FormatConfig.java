// Stand-in for the Five SDK's internal FormatConfig: an ad format's settings, found by id.
package com.elvovia.ad.internal.ad.format_config;

public final class FormatConfig {
    public final int id;

    public FormatConfig(int id) {
        this.id = id;
    }
}
