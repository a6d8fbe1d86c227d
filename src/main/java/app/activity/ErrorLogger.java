package app.activity;

import android.util.Log;

import com.ralnevan.android.lang.SDKException;

public abstract class ErrorLogger
{
    // Logs an error together with an SDKException carrying the given message.
    public static void logError(String exceptionMessage, String tag, String errorMessage) {
        Log.e(tag, errorMessage, new SDKException(exceptionMessage));
    }
}
