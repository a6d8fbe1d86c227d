package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>CreativeExtraParser is internal interface which customizes the parsing of creative data.</p>
 */
public interface CreativeExtraParser {
    /**
     * <p>This method is marker to specify target of custom parser.</p>
     * <p>It is compared with the "class_name" of a creative.</p>
     */
    String getClassName();

    /**
     * <p>This method is for customizing creative data.</p>
     * <p>This method is used in creating {@link jp.lorlevik.fluctsdk.internal.obfuscated.AdCreative}.
     * An implementation of this method is expected to parse creativeJson and return a dictionary.</p>
     */
    Map<String, String> parseExtras(JSONObject creativeJson) throws JSONException;
}
