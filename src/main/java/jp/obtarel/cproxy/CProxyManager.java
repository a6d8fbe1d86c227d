/*
 * Controls a native proxy through static state. initialize passes app directories, addresses and
 * the AssetManager to native code once, and start, lingerStop, shutdown and isRunning drive the
 * proxy afterwards. lingerStop puts off stopping while requests are still being processed or the
 * user is not logged in; it schedules LingerStopTask on a Handler and tracks this with
 * isLingering. While lingering, start cancels the pending stop instead of restarting, and shutdown
 * is refused.
 */
package jp.obtarel.cproxy;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import jp.obtarel.dot.PlatformProxyUtil;

public class CProxyManager
{
    private static final String TAG = "CProxyManager";

    private static boolean isInitialized = false;
    private static boolean isLingering = false;

    /**
     * Created in initialize with the no-argument constructor, so it is bound to the Looper of the
     * thread that called initialize, and LingerStopTask runs on that thread.
     */
    private static Handler handler;
    private static AssetManager assetManager;

    static class LingerStopTask implements Runnable {

        @Override
        public void run() {
            if(isLingering == false){
                Log.i(TAG, "LingerStopTask is canceled");
                return;

            }else {
                // After the first delay the task polls once per second and stops only when the
                // native request count reaches zero; it does not check the login state again.
                final int nVal = nativeGetProcessingRequestCount();
                if (0 < nVal) {
                    handler.postDelayed(new LingerStopTask(), 1000);
                } else {
                    Log.i(TAG, "LingerStopTask is completed");
                    CProxyManager.stop();
                }
            }
        }
    }

    private static native void nativeInitialize(String archivePath, String cachePath, String proxyIPAddress, String proxyPort, boolean isUsingHttps, String privateIPAddress, String privatePort, String logFilePath, String casePath, String archiveDuringInitialize, AssetManager assetManager);
    private static native void nativeShutdown();
    private static native void nativeStart();
    private static native void nativeStop();
    private static native int nativeGetProcessingRequestCount();
    private static native boolean nativeIsRunning();

    public static void initialize(Context context, String proxyIPAddress, String proxyPort, boolean isUsingHttps, String privateIPAddress, String privatePort, String logFilePath, String cachePath, String archiveDuringInitialize){
        if(false != isInitialized){
            return;
        }
        Log.i(TAG, "initialize");

        String archivePath = context.getDir("documents", Context.MODE_PRIVATE).getAbsolutePath();
        String cPath = context.getCacheDir().getAbsolutePath();
        assetManager = context.getResources().getAssets();
        handler = new Handler();

        nativeInitialize(archivePath, cPath, proxyIPAddress, proxyPort, isUsingHttps, privateIPAddress, privatePort, logFilePath, cachePath, archiveDuringInitialize, assetManager);
        isInitialized = true;
    }

    public static void shutdown(){
        if(false == isInitialized){
            return;
        }
        Log.i(TAG, "shutdown");

        if(false != isLingering){
            Log.i(TAG, "Cancel shutdown");
            return;
        }

        nativeShutdown();

        handler = null;
        assetManager = null;
        isInitialized = false;
    }

    public static void start(){
        if(false == isInitialized){
            return;
        }
        Log.i(TAG, "start");

        // The proxy was never stopped while lingering, so removing the queued tasks and clearing
        // the flag is enough, and nativeStart is skipped.
        if(false != isLingering){
            Log.i(TAG, "Cancel start");
            handler.removeCallbacksAndMessages(null);
            isLingering = false;
            return;
        }

        nativeStart();
    }

    public static void lingerStop(){
        if(false == isInitialized){
            return;
        }
        Log.i(TAG, "lingerStop");

        if(false != isLingering){
            Log.i(TAG, "LingerStopTask is not completed");
            return;
        }

        final int nVal = nativeGetProcessingRequestCount();
        // With requests in flight or no login, the first check is scheduled 300000 ms (five
        // minutes) later; otherwise the proxy stops at once.
        if(0 < nVal || false == PlatformProxyUtil.Logined){
            Log.i(TAG, "0 < nativeGetProcessingRequestCount()");
            isLingering = true;

            handler.postDelayed(new LingerStopTask(), 300000);
        }else{
            CProxyManager.stop();
        }
    }

    public static boolean isRunning(){
        return nativeIsRunning();
    }

    private static void stop(){
        if(false == isInitialized){
            return;
        }
        Log.i(TAG, "stop");

        nativeStop();
        // Clearing the flag ends a linger, so a later lingerStop can schedule a new one.
        isLingering = false;
    }
}
