/*
 * Builds a creative's extras from its "data" object and adds a "use_texture_view" flag set from
 * whether DeviceDetector reports a Pixel device. The Pangle rewarded subclass supplies the class
 * name and, by default, its own DeviceDetector.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.lorlevik.fluctsdk.shared.AdNetwork;
import jp.lorlevik.fluctsdk.shared.DeviceDetector;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PixelAwareParser implements CreativeExtraParser {
    private final DeviceDetector deviceDetector;

    protected PixelAwareParser(DeviceDetector deviceDetector) {
        this.deviceDetector = deviceDetector;
    }

    private boolean usesTextureView() {
        return deviceDetector.isPixelDevice();
    }

    @Override
    public Map<String, String> parseExtras(JSONObject json) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> iterator = json.getJSONObject("data").keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, json.getJSONObject("data").getString(key));
        }
        // Written after the data loop, so it replaces any "use_texture_view" key from "data". The
        // value is the text "true" or "false".
        map.put("use_texture_view", Boolean.toString(usesTextureView()));
        return map;
    }

    static public class PangleRewardedParser extends PixelAwareParser {
        /**
         * The no-argument form creates its own DeviceDetector; the other constructor accepts one
         * from the caller.
         */
        public PangleRewardedParser() {
            this(new DeviceDetector());
        }

        @Override
        public String getClassName() {
            return AdNetwork.PANGLE.getRewardedVideoClassName();
        }

        public PangleRewardedParser(DeviceDetector deviceDetector) {
            super(deviceDetector);
        }
    }
}
