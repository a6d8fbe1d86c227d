package jp.lorlevik.fluctsdk.shared.logevent;

import android.content.Context;

import jp.lorlevik.fluctsdk.shared.LogWriterImpl;

/**
 * Takes the SDK's log events and sends them to the log server; one per process.
 */
public abstract class LogEventRecorder {
    private static LogEventRecorder instance;

    public static synchronized LogEventRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new LogEventRecorder_InMemory(context, new LogWriterImpl("[LorlevikSDK] ", null));
        }
        return instance;
    }

    public abstract void addEvent(LogEvent event);
}
