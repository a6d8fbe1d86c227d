/*
 * Produces a complete HTML ad page by filling placeholders in a fixed template. The template
 * covers the viewport width, the unit's container div, a debug flag taken from
 * DeviceInfo2.isLoggingEnabled() and the supplied MRAID script. It also covers a command-queue
 * call that sets the size and delivery parameters, hands over the creative and displays it in the
 * div. The creative is fixed at construction; every other value comes from buildRequest's
 * arguments.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.Locale;

import jp.lorlevik.fluctsdk.shared.LogWriter;

public class MraidHtmlTemplate implements RequestBuilder {
    private static final String TAG = "p";

    private final String creative;

    public MraidHtmlTemplate(String creative) {
        this.creative = creative;
    }

    @Override
    public String buildRequest(String groupId, String unitId, DlvParams dlvParams, String mraidJsCode, int width, int widthInDp, int heightInDp, String cmboRegionScriptSrc, LogWriter logWriter) {
        // The string is inserted as a JavaScript object literal, so its toString must yield JSON.
        // The same text is also debug-logged.
        final String jsonString = dlvParams.toString();

        logWriter.debug(TAG, String.format(Locale.ROOT, "DlvParams: `%s`", jsonString));

        // Replacements are plain text applied in the listed order, with no escaping. groupId and
        // unitId land inside single-quoted script strings and a CSS class name, and the creative
        // is inserted as a raw expression. The creative and MRAID code are replaced last, so
        // placeholders appearing inside them stay untouched. "${LORLEVIK_WIDTH}" includes its
        // closing brace, so it never matches inside "${LORLEVIK_WIDTH_IN_DP}".
        return ("<!DOCTYPE html>"
                + "<html>"
                + "<head>"
                + "  <meta name=\"viewport\" content=\"width=${LORLEVIK_WIDTH}, initial-scale=1.0, user-scalable=no\"/>"
                + "</head>"
                + "<body style=\"padding: 0; margin: 0; overflow: hidden;\">"
                + "  <div class=\"lorlevik-unit-${LORLEVIK_UNIT}\" style=\"overflow: hidden;\"></div>"
                + "  <script type=\"text/javascript\">"
                + "    window.lorlevikSdkEnv = {'isDebug': ${LORLEVIK_SDK_ISDEBUG}};"
                + "  </script>"
                + "  <script type=\"text/javascript\">"
                + "${MRAID_JS_CODE}"
                + "  </script>"
                + "  <script type=\"text/javascript\" src=\"https://cdn.ads.example/p.js\"></script>"
                + "  <script type=\"text/javascript\">"
                + "    lorlevikAdScript.cmd.push(function (cmd) {"
                + "      cmd.lorlevikSDK.enableFeaturesForSDK({width: ${LORLEVIK_WIDTH_IN_DP}, height: ${LORLEVIK_HEIGHT_IN_DP}});"
                + "      cmd.setConfig({dlvParams: ${LORLEVIK_DLV_PARAMS}});"
                + "      cmd.lorlevikSDK.setResponse('${LORLEVIK_GROUP}', ${LORLEVIK_CREATIVE});"
                + "      cmd.display('.lorlevik-unit-${LORLEVIK_UNIT}', '${LORLEVIK_UNIT}')"
                + "    });"
                + "  </script>"
                + "</body>"
                + "</html>")
                .replace("${LORLEVIK_DLV_PARAMS}", jsonString)
                .replace("${LORLEVIK_GROUP}", groupId)
                .replace("${LORLEVIK_UNIT}", unitId)
                .replace("${LORLEVIK_WIDTH}", String.valueOf(width))
                .replace("${LORLEVIK_WIDTH_IN_DP}", String.valueOf(widthInDp))
                .replace("${LORLEVIK_HEIGHT_IN_DP}", String.valueOf(heightInDp))
                .replace("${LORLEVIK_SDK_ISDEBUG}", DeviceInfo2.isLoggingEnabled() ? "true" : "false")
                .replace("${LORLEVIK_CREATIVE}", creative)
                .replace("${MRAID_JS_CODE}", mraidJsCode);
    }
}
