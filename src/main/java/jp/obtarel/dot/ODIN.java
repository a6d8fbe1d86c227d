package jp.obtarel.dot;

import android.content.Context;
import android.provider.Settings;

import com.ralnevan.android.sphybrid.utils.Log;

import java.security.MessageDigest;

/**
 * Class for generating client side ODIN.  An ODIN is currently defined as the SHA-1 of the Android ID. Values are returned in hex. 
 *
 */
public class ODIN {

    // Constants
    private static final String TAG = "ODIN";
    /**
     * SHA-1 of the Android ID, encoded as lowercase hex.
     */
    private static final String SHA1_ALGORITHM = "SHA-1";
    private static final String CHAR_SET = "iso-8859-1";
    
    /**
     * returns the client version of ODIN1
     * 
     * @return SHA-1 hexadecimal representation of the Android ID.  Returns null if there is an error.
     */
    public static String getODIN1(Context context) {
        String odin = null;
        String androidID = getAndroidId(context);
        if (androidID != null) {
            odin = SHA1(androidID);
        }
        return odin;
    }

    /**
     * returns a SHA1 digest in hex of the input string.
     * 
     * @param text input string used to generate the hash
     * @return SHA-1 hexadecimal representation of the input string 
     */
    public static String SHA1(String text) {
        String ret = null;
        try {
            MessageDigest sha1 = MessageDigest.getInstance(SHA1_ALGORITHM);
            // ISO-8859-1 maps each char to one byte, so text.length() below equals the byte count.
            // Chars outside that set become a replacement byte instead of growing the array.
            byte[] textBytes = text.getBytes(CHAR_SET);
            sha1.update(textBytes, 0, text.length());
            byte[] result = sha1.digest();
            ret = convertToHex(result);
        } catch (Exception e) {
            if (Log.isShowDebugLog()) {
            	Log.i(TAG, "Error generating generating SHA-1: " + e.toString());
            }
        }
        return ret;
    }

    /**
     * Convenience function for getting Android ID
     * 
     * @return The current Android ID.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * converts the incoming bytes to String hex representation
     * @param bytes byte input to be converted
     * @return String hex representation of the bytes passed in
     */
    private static String convertToHex(byte[] bytes) {
        StringBuffer md5hex = new StringBuffer();
        int d;
        for (int i = 0; i < bytes.length; i++) {
            d = bytes[i];
            // The unsigned shift plus the mask keeps a negative byte from sign-extending. For
            // example, -1 gives 0xf.
            d = (d >>> 4) & 0xf;
            int cnt=0;
            for (;;) {
                if (0 <= d && d <= 9)
                    md5hex.append((char) (d + '0'));
                else
                    md5hex.append((char) (d + 'a' - 10));
                d = bytes[i] & 0xf;
                // The loop runs exactly twice: the high nibble first, then the low nibble.
                if (cnt++ >= 1) break;
            }
        }
        return md5hex.toString();
    }
}
