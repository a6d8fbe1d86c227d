package jp.lorlevik.fluctsdk.shared.vast.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A VAST <Creative> with its <Linear>.
 */
public class VastCreative {
    public String id;
    public Linear linear;

    public static class Linear {
        /** Duration and skip offset in seconds; skipoffset is null for a non-skippable ad. */
        public Number duration;
        public Number skipoffset;
        public final List<VastMediaFile> mediaFiles = new ArrayList<>();
    }
}
