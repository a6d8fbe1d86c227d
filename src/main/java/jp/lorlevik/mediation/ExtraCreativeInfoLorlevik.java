/*
 * Collects the creative details of a VAST video ad and renders them as a JSON object for
 * fullscreen video log events. The details are ad systems, creative ids, the chosen media file
 * URL, an optional OMSDK message and an optional VAST error. The public constructor pulls the
 * lists and the URL out of a VastAd and a VastMediaFile, using empty lists or null when those are
 * absent. toJsonObject writes the two arrays first and adds the three optional entries only when
 * present, letting the two nested classes build their own objects.
 */
package jp.lorlevik.mediation;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastMediaFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtraCreativeInfoLorlevik extends FullscreenVideoLogEventBuilder.ExtraCreativeInfo {

    public final List<String> adSystems;
    public final List<String> creativeIds;
    public final String selectedVastMediaFileUrl;
    private final ExtraCreativeInfoLorlevik.OmsdkInfo omsdkInfo;
    private final ExtraCreativeInfoLorlevik.VastErrorInfo vastErrorInfo;

    /**
     * Produces the "vastErrorInfo" entry, made of the error code's own JSON form and the error
     * message.
     */
    public static class VastErrorInfo {
        /** VAST error to report. */
        private final ErrorContainer error;

        public VastErrorInfo(final ErrorContainer error) {
            this.error = error;
        }

        /**
         * @return JSONObject representation for this object. If some error occurred, the object may be incomplete.
         */
        public JSONObject toJsonObject() {
            final JSONObject obj = new JSONObject();
            try {
                // error and its errorCode must be non-null, because a NullPointerException here is
                // not caught by the JSONException handler.
                obj.put("code", error.errorCode.toJsonObject());
                obj.put("message", error.message);
            } catch (final JSONException ex) {
                ex.printStackTrace();
            }
            return obj;
        }
    }

    public static class OmsdkInfo {
        /** Any message. */
        private final String msg;

        public OmsdkInfo(final String msg) {
            this.msg = msg;
        }

        /**
         * @return JSONObject representation for this object. If some error occurred, returns an empty object.
         */
        public JSONObject toJsonObject() {
            final JSONObject obj = new JSONObject();
            try {
                // JSONObject.put with a null value removes the key, so a null msg produces {}.
                obj.put("msg", this.msg);
            } catch (final JSONException ex) {
                ex.printStackTrace();
            }
            return obj;
        }
    }

    public ExtraCreativeInfoLorlevik(final VastAd vastAd,
                                  final VastMediaFile selectedVastMediaFile,
                                  final ExtraCreativeInfoLorlevik.OmsdkInfo omsdkInfo,
                                  final ExtraCreativeInfoLorlevik.VastErrorInfo vastErrorInfo) {
        // The delegating call has to be the first statement, so the null checks are written as
        // inline conditionals. For example, a null vastAd with a media file whose uri is "u" gives
        // adSystems [], creativeIds [] and selectedVastMediaFileUrl "u".
        this((vastAd != null)
                ? vastAd.getAdSystems()
                : new ArrayList<String>(),
                (vastAd != null)
                        ? vastAd.getCreativeIds()
                        : new ArrayList<String>(),
                (selectedVastMediaFile != null)
                        ? selectedVastMediaFile.uri
                        : null,
                omsdkInfo,
                vastErrorInfo);
    }

    private ExtraCreativeInfoLorlevik(final List<String> adSystems,
                                   final List<String> creativeIds,
                                   final String selectedVastMediaFileUrl,
                                   final OmsdkInfo omsdkInfo,
                                   final VastErrorInfo vastErrorInfo) {
        this.adSystems = adSystems;
        this.creativeIds = creativeIds;
        this.selectedVastMediaFileUrl = selectedVastMediaFileUrl;
        this.omsdkInfo = omsdkInfo;
        this.vastErrorInfo = vastErrorInfo;
    }


    @Override
    public JSONObject toJsonObject() {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("adSystems", new JSONArray(this.adSystems));
            obj.put("creativeIds", new JSONArray(this.creativeIds));

            // Absent optional entries are left out rather than written as null. With a null
            // vastAd, no media file and only an OMSDK message "m", the result is
            // {"adSystems":[],"creativeIds":[],"omsdkInfo":{"msg":"m"}}.
            if (this.selectedVastMediaFileUrl != null) {
                obj.put("selectedVastMediaFileUrl", this.selectedVastMediaFileUrl);
            }
            if (this.omsdkInfo != null) {
                obj.put("omsdkInfo", this.omsdkInfo.toJsonObject());
            }
            if (this.vastErrorInfo != null) {
                obj.put("vastErrorInfo", this.vastErrorInfo.toJsonObject());
            }
        } catch (final JSONException ex) {
            ex.printStackTrace();
        }
        return obj;
    }
}
