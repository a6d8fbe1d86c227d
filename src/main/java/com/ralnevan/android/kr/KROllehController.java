/*
 * Loads a separate implementation class through the current activity's class loader and forwards
 * plugin lifecycle calls and item purchases to it by reflection. The single instance built by
 * getInstance resolves the class and fetches that class's own singleton once. Each forwarding
 * method then checks that object, looks up the target method by name and parameter types, and
 * invokes it. Missing classes or methods and failed invocations are logged instead of thrown, and
 * purchaseItem also reports them to its callback as a 503 error.
 */
package com.ralnevan.android.kr;

import android.app.Activity;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Plugin;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.StringResources;

import java.lang.reflect.Method;

import org.json.JSONObject;

// Forwards calls to KROllehControllerImpl, which is loaded by reflection when present.
public class KROllehController implements Plugin {

    private static String TAG = "KROllehController";

    /**
     * Created lazily by the first getInstance call and never cleared here, so the constructor's
     * lookup happens only once and a failed lookup is not retried.
     */
    private static KROllehController instance = null;
    public static KROllehController getInstance() {
        if (instance == null) {
            instance = new KROllehController();
        }
        return instance;
    }

    /**
     * The implementation's singleton, or null when the class, its getInstance method or that call
     * failed; isImplAvailable tests only this field.
     */
    private Object impl = null;
    /**
     * Stays null when loadClass throws ClassNotFoundException, and then impl is never set either.
     */
    private Class<?> implClass = null;
    private KROllehController() {
        // ActivityStorage must already hold a current activity at the first getInstance call,
        // because its class loader decides where the implementation class is found.
        ClassLoader classLoader = ActivityStorage.getInstance().getCurrentActivity().getClassLoader();

        try {
            implClass = classLoader.loadClass("com.ralnevan.android.kr.KROllehControllerImpl");
        } catch (ClassNotFoundException e) {
            Logger.error(TAG, "Implementation class is not found.", e);
        }
        if (null == implClass) {
            return;
        }

        Method getInstance = null;
        try {
            // getMethod finds only public methods, so the implementation must expose a public
            // no-argument getInstance.
            getInstance = implClass.getMethod("getInstance");
        } catch (Exception e) {
            Logger.error(TAG, "cannot get \"getInstance\" method.", e);
            return;
        }
        try {
            // A null receiver works only for a static method; if getInstance is an instance
            // method, invoke throws, the error is logged and impl stays null.
            impl = getInstance.invoke(null);
        } catch (Exception e) {
            Logger.error(TAG, "cannot invoke \"getInstance\" method.", e);
            return;
        }
    }
    
    private boolean isImplAvailable() {
        return impl != null;
    }

    /**
     * Forward method.
     * Does task to plugin(which is loaded dynamically).
     * If there is no impl, just do log output.
     */
    @Override
    public void initialize(final Activity activity) {
        if (!isImplAvailable()) {
            Logger.error(TAG, "There is no impl at initialize()");
            return;
        }
        Method initialize = null;
        try {
            // The lookup is repeated on every call rather than cached, and it needs a public
            // initialize taking exactly an Activity.
            initialize = implClass.getMethod("initialize", Activity.class);
        } catch (Exception e) {
            Logger.error(TAG, "cannot get \"initialize\" method.", e);
            return;
        }
        try {
            initialize.invoke(impl, activity);
        } catch (Exception e) {
            Logger.error(TAG, "cannot invoke \"initialize\" method.", e);
            return;
        }
    }

    /**
     * Forwards to a public no-argument onRestart; when the implementation or the method is
     * missing, only an error is logged.
     */
    public void onRestart() {
        if (!isImplAvailable()) {
            Logger.error(TAG, "There is no impl at onRestart()");
            return;
        }
        Method restart = null;
        try {
            restart = implClass.getMethod("onRestart");
        } catch (Exception e) {
            Logger.error(TAG, "cannot get \"onRestart\" method.", e);
            return;
        }
        try {
            restart.invoke(impl);
        } catch (Exception e) {
            Logger.error(TAG, "cannot invoke \"onRestart\" method.", e);
            return;
        }
    }

    public void onStop() {
        if (!isImplAvailable()) {
            Logger.error(TAG, "There is no impl at onStop()");
            return;
        }
        Method stop = null;
        try {
            stop = implClass.getMethod("onStop");
        } catch (Exception e) {
            Logger.error(TAG, "cannot get \"onStop\" method.", e);
            return;
        }
        try {
            stop.invoke(impl);
        } catch (Exception e) {
            Logger.error(TAG, "cannot invoke \"onStop\" method.", e);
            return;
        }
    }

    public interface OnPurchaseComplete {
        public void onSuccess(int balance);
        public void onError(com.ralnevan.android.Error error);
    }

    /**
     * Arguments pass through unchanged, and the callback may be null. This method calls the
     * callback only on its own failures; success and other outcomes are left to the
     * implementation.
     */
    public void purchaseItem (final String userId, final String appId, final String ollehAppId, final String digitalItemId, final OnPurchaseComplete callback) {
        // Shared by the three failure paths below, each of which reports Error(503, "service
        // unavailable").
        final String unavailMsg = "service unavailable";
        if (!isImplAvailable()) {
            Logger.error(TAG, "There is no impl at purchaseItem()");
            if (callback != null) {
                callback.onError(new com.ralnevan.android.Error(503, unavailMsg));
            }
            return;
        }
        Method purchase = null;
        try {
            // The parameter types must match exactly: four Strings followed by this class's nested
            // OnPurchaseComplete, not a same-named type elsewhere.
            purchase = implClass.getMethod("purchaseItem", String.class, String.class, String.class, String.class, OnPurchaseComplete.class);
        } catch (Exception e) {
            Logger.error(TAG, "cannot get \"purchaseItem\" method.", e);
            if (callback != null) {
                callback.onError(new com.ralnevan.android.Error(503, unavailMsg));
            }
            return;
        }
        try {
            // An exception thrown inside the implementation's purchaseItem arrives here wrapped by
            // reflection, so it also becomes a 503 error on the callback.
            purchase.invoke(impl, userId, appId, ollehAppId, digitalItemId, callback);
        } catch (Exception e) {
            Logger.error(TAG, "cannot invoke \"purchaseItem\" method.", e);
            if (callback != null) {
                callback.onError(new com.ralnevan.android.Error(503, unavailMsg));
            }
            return;
        }
    }

    public static String getIabApiUrl() throws SDKException {
        return ServerConfig.getInstance().getIabApiUrl();
    }
    
    /**
     * Registers the callback in the shared CallbackRegistry and returns the int id that the
     * registry assigns.
     */
    public static int pushCallback(final OnPurchaseComplete c) {
        return CallbackRegistry.getInstance().push(c);
    }
    
    /**
     * Delegates to CallbackRegistry.pop with the given String id; the result is untyped, so
     * callers must cast it.
     */
    public static Object popCallback(final String callbackID) {
        return CallbackRegistry.getInstance().pop(callbackID);
    }

    public static Object getCallback(final String callbackID) {
        return CallbackRegistry.getInstance().get(callbackID);
    }
    
    public static String getText(String key) {
        return StringResources.getString(key);
    }
    
    public static Activity getCurrentActivity() {
        return ActivityStorage.getInstance().getCurrentActivity();
    }

    public static Activity getForegroundActivity() {
        return ActivityStorage.getInstance().getForegroundActivity();
    }
    
    public static JSONObject loadDevelopmentConfig() {
        return Ralnevan.loadDevelopmentConfig();
    }
    
    /*
     * Logging wrappers around the Logger class's static logging methods.
     */
    public static void loge(String tag, String msg){
        Logger.error(tag,msg);
    }
    
    public static void loge(String tag, String msg, Exception e){
        Logger.error(tag, msg, e);
    }
    
    public static void logw(String tag, String msg){
        Logger.warn(tag,msg);
    }
    
    public static void logw(String tag, String msg, Exception e){
        Logger.warn(tag, msg, e);
    }
    
    public static void logi(String tag, String msg){
        Logger.info(tag,msg);
    }
    
    public static void logd(String tag, String msg){
        Logger.debug(tag,msg);
    }
    
    public static void logv(String tag, String msg){
        Logger.verbose(tag,msg);
    }
}
