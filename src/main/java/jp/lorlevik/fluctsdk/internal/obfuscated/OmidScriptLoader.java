/*
 * Reads a raw resource in full on a new HandlerThread, decodes it with the chosen charset, and
 * posts a Success or a Failure to the callback through the given handler. Each load call starts
 * and ends its own thread.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Loads a raw string resource on a background thread
 */
public class OmidScriptLoader {
    /**
     * Used by the three-argument constructor.
     */
    private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    private final Context context;
    private final int resourceId;
    private final SessionCallback callback;
    private final Charset charset;

    public OmidScriptLoader(Context context, int resourceId, SessionCallback callback) {
        this(context, resourceId, callback, DEFAULT_CHARSET);
    }

    public OmidScriptLoader(Context context, int resourceId, SessionCallback callback, Charset charset) {
        this.context = context;
        this.resourceId = resourceId;
        this.callback = callback;
        this.charset = charset;
    }

    public void load() {
        // Delivers the callback on the context's main looper.
        load(new Handler(context.getMainLooper()));
    }

    public void load(final Handler handler) {
        final HandlerThread thread = new HandlerThread("jp.lorlevik.fluctsdk.internal.io.StringResourceLoader.ioThread");
        thread.start();
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    readResource();
                } finally {
                    // Runs after readResource has already posted its result to the other handler.
                    // The finally stops the thread even when reading throws an unchecked
                    // exception.
                    thread.quit();
                }
            }

            private void readResource() {
                Resources resources = context.getResources();

                String result;
                try {
                    InputStream is = resources.openRawResource(resourceId);
                    try {
                        // Reads to the end of the stream, so a short read does not cut the script.
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int length = is.read(buffer); length != -1; length = is.read(buffer)) {
                            out.write(buffer, 0, length);
                        }
                        result = new String(out.toByteArray(), charset);
                    } finally {
                        // If close throws an IOException after a successful read, the outer catch
                        // reports a Failure even though result was filled.
                        is.close();
                    }
                } catch (IOException | Resources.NotFoundException e) {
                    postError(handler, e);
                    return;
                }
                postResult(handler, result);
            }
        });
    }

    private void postError(Handler handler, final Throwable throwable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(new SessionResult.Failure(throwable));
            }
        });
    }

    private void postResult(Handler handler, final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(new SessionResult.Success(result));
            }
        });
    }

    public interface SessionCallback {
        void onResult(SessionResult result);
    }

    /**
     * The private constructor means Success and Failure are the only subclasses; callers tell them
     * apart by type.
     */
    public static abstract class SessionResult {
        private SessionResult() {
        }

        public static class Success extends SessionResult {
            public final String value;

            public Success(String value) {
                this.value = value;
            }
        }

        public static class Failure extends SessionResult {
            public final Throwable error;

            public Failure(Throwable error) {
                this.error = error;
            }
        }
    }
}
