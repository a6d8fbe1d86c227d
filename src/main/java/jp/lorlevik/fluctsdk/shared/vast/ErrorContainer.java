/*
 * Pairs a VAST error code with a message. The nested Code enum maps each case to its numeric VAST
 * code, and toJsonObject renders a code as its enum name and number.
 */
package jp.lorlevik.fluctsdk.shared.vast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A VAST error: its code (the VAST error numbers) and a message.
 */
public class ErrorContainer {

    public enum Code {
        /**
         * The starting value of VastAd.errorCode, read as no error.
         */
        VAST_ERROR_NO_ERROR(0),
        XML_PARSING_ERROR(100),
        VAST_SCHEMA_VALIDATION_ERROR(101),
        VAST_VERSION_NOT_SUPPORTED(102),
        GENERAL_WRAPPER_ERROR(300),
        WRAPPER_TIMEOUT(301),
        WRAPPER_LIMIT_REACHED(302),
        NO_VAST_RESPONSE_AFTER_WRAPPER(303),
        GENERAL_LINEAR_ERROR(400),
        MEDIA_FILE_NOT_FOUND(401),
        MEDIA_FILE_TIMEOUT(402),
        MEDIA_FILE_NOT_SUPPORTED(403),
        MEDIA_FILE_DISPLAY_ERROR(405),
        UNDEFINED_ERROR(900);

        public final int value;

        Code(int value) {
            this.value = value;
        }

        public JSONObject toJsonObject() throws JSONException {
            // For example WRAPPER_TIMEOUT becomes {"name":"WRAPPER_TIMEOUT","value":301}.
            return new JSONObject().put("name", name()).put("value", value);
        }
    }

    public final Code errorCode;
    public final String message;

    public ErrorContainer(Code errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
