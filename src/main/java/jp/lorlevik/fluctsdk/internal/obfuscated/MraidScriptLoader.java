/*
 * Loads the bundled MRAID script from a raw resource and fills its placeholder with an options
 * string.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;

import jp.lorlevik.fluctsdk.R;

/**
 * RawリソースからJSファイルを読み出して、その文字列を返します。
 */
public class MraidScriptLoader {
    private final Context context;

    public MraidScriptLoader(Context context) {
        this.context = context;
    }

    public String loadDefaultScript() {
        return loadScript("{}");
    }

    /**
     * Each call rereads the resource byte by byte and decodes it as UTF-8; any read failure is
     * rethrown wrapped in RuntimeException. Every %@ in the text is then replaced by options, so
     * loadDefaultScript puts {} in each.
     */
    public String loadScript(String options) {
        String script;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            BufferedInputStream bis = new BufferedInputStream(
                    context.getResources().openRawResource(R.raw.fluctsdk_mraid));
            try {
                for (int c = bis.read(); c != -1; c = bis.read()) {
                    os.write((byte) c);
                }
            } finally {
                bis.close();
            }
            script = os.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        script = script.replace("%@", options);
        return script;
    }
}
