/*
 * Immutable description of one media file: its URI, type, width and height. Width and height are
 * boxed and so may be null.
 */
package jp.lorlevik.fluctsdk.shared.vast.models;

/**
 * A VAST <MediaFile>.
 */
public class VastMediaFile {
    public final String uri;
    public final String type;
    public final Integer width;
    public final Integer height;

    public VastMediaFile(String uri, String type, Integer width, Integer height) {
        this.uri = uri;
        this.type = type;
        this.width = width;
        this.height = height;
    }
}
