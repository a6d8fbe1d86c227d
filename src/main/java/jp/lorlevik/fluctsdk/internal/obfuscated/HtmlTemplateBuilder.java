/*
 * Produces a complete HTML page string that loads one ad unit. buildRequest logs the delivery
 * parameters, turns the sizes into decimal strings and picks the debug flag and targeting
 * fragment; buildHtmlDocument splices these with the MRAID script and group id into a fixed
 * template. The page defines lorlevikSdkEnv, runs the MRAID script and loads the remote ad script.
 * It then pushes a function onto lorlevikAdScript.cmd that sets sizes, delivery parameters and
 * targeting and loads the group into the unit's div.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.Locale;

import jp.lorlevik.fluctsdk.shared.LogWriter;

public class HtmlTemplateBuilder implements RequestBuilder {
    private static final String TAG = "i";

    @Override
    public String buildRequest(String groupId,
                               String unitId,
                               DlvParams dlvParams,
                               String mraidScript,
                               int widthDp,
                               int widthPx,
                               int heightPx,
                               String targetingJson,
                               LogWriter logWriter) {
        // toString is called once so the logged text and the text placed in the page are the same.
        String dlvParamsString = dlvParams.toString();
        logWriter.debug(TAG, String.format(Locale.ROOT, "DlvParams: `%s`", dlvParamsString));

        // A null targetingJson leaves the targeting fragment empty. A value such as {"k":"v"}
        // becomes cmd.setTargetingBulk({"k":"v"}); and is written verbatim into the script, so it
        // must be a valid JavaScript expression, as must the DlvParams text.
        return buildHtmlDocument(String.valueOf(widthDp), unitId,
                // デバッグが有効なら`window.lorlevikSdkEnv`の`isDebug`が`true`となる
                DeviceInfo2.isLoggingEnabled() ? "true" : "false",
                mraidScript,
                String.valueOf(widthPx), String.valueOf(heightPx), dlvParamsString,
                targetingJson == null ? "" : String.format(Locale.ROOT,
                        "cmd.setTargetingBulk(%s);", targetingJson),
                groupId);
    }

    /**
     * Parameter order differs from buildRequest and every parameter is a String, so swapping
     * widthDp, widthPx or heightPx would still compile.
     */
    private static String buildHtmlDocument(String widthDp,
                                            String unitId,
                                            String isDebug,
                                            String mraidScript,
                                            String widthPx,
                                            String heightPx,
                                            String dlvParams,
                                            String targetingScript,
                                            String groupId) {
        // The viewport uses the dp width while enableFeaturesForSDK gets pixel sizes. unitId
        // appears as the div's class suffix, as the bare key of the object given to
        // loadByGroupAndDisplay and in that key's selector, so unit 123 yields class
        // lorlevik-unit-123 and {123: ".lorlevik-unit-123"}.
        return "<!DOCTYPE html>" +
                "<html>" +
                "<head>" +
                "  <meta name=\"viewport\" content=\"width=" + widthDp + ", initial-scale=1.0, user-scalable=no\"/>" +
                "</head>" +
                "<body style=\"padding: 0; margin: 0; overflow: hidden;\">" +
                "  <div class=\"lorlevik-unit-" + unitId + "\" style=\"overflow: hidden;\"></div>" +
                "  <script type=\"text/javascript\">" +
                "    window.lorlevikSdkEnv = {'isDebug': " + isDebug + "};" +
                "  </script>" +
                "  <script type=\"text/javascript\">" +
                        mraidScript +
                "  </script>" +
                "  <script type=\"text/javascript\" src=\"https://pdn.adserver.example/p.js\"></script>" +
                "  <script type=\"text/javascript\">" +
                "    lorlevikAdScript.cmd.push(function (cmd) {" +
                "      cmd.lorlevikSDK.enableFeaturesForSDK({width: " + widthPx + ", height: " + heightPx + "});" +
                "      cmd.setConfig({dlvParams: " + dlvParams + "});" +
                "      " + targetingScript +
                "      cmd.loadByGroupAndDisplay(" +
                "        \"" +  groupId + "\"," +
                "        {" + unitId + ": \".lorlevik-unit-" +  unitId + "\"}" +
                "      );" +
                "    });" +
                "  </script>" +
                "</body>" +
                "</html>";
    }
}
