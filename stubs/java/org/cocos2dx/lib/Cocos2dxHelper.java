/*
 * Stand-in for the cocos2d-x engine's Java side (org.cocos2dx.lib.Cocos2dxHelper): the listener the
 * activity implements, the background music volume (kept by Cocos2dxMusic) and the logcat reader.
 */
package org.cocos2dx.lib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Cocos2dxHelper {

    private static Cocos2dxMusic sBackgroundMusic;

    public interface Cocos2dxHelperListener {
        void showDialog(String title, String message);

        void showEditTextDialog(String title, String message, int inputMode, int inputFlag, int returnType, int maxLength);

        void runOnGLThread(Runnable runnable);
    }

    public static void init(Context context) {
        sBackgroundMusic = new Cocos2dxMusic(context);
    }

    public static Cocos2dxMusic getBackgroundMusic() {
        return sBackgroundMusic;
    }

    public static float getBackgroundMusicVolume() {
        return sBackgroundMusic == null ? 1.0f : sBackgroundMusic.getBackgroundVolume();
    }

    /** The device log as `logcat -d` prints it; null where no logcat can be run. */
    public static String getLogcat() {
        try {
            Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d"});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            process.waitFor();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
