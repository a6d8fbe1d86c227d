/*
 * Backs the page function window.sphybrid.getRemoteNotificationsEnabled. getJSInterface defines a
 * script that stores the page callback under a numeric id and navigates to a sphybrid URL. execute
 * is then called with that id as "cbid", shows a mask and a modal dialog, and asks PlatformProxy
 * for the notification flag. Both the success and the error callback end in notifyComplete, which
 * hides the mask and dialog and injects a script that fires the page event carrying the result
 * back to the stored callback. The dialog, activity and callback id are fields that execute sets
 * for notifyComplete to use later.
 */
package com.ralnevan.android.sphybrid.command;

import android.app.ProgressDialog;

import com.ralnevan.android.sphybrid.WGFError;
import com.ralnevan.android.sphybrid.utils.Log;

import java.util.Map;

import jp.obtarel.dot.Dot;
import jp.obtarel.platform.PlatformError;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformSuccessCallback;

/**
 * Command handler to handle get remote notification enabled command from game server.
 */
@Deprecated
public class GetRemoteNotificationsEnabledCommand implements Command{

    private static String TAG = "GetRemoteNotificationsEnabledCommand";
    private ProgressDialog mDialog;
    private Dot activity;
    private String callbackId;

    /**
     * Sent to the page as error.errorCode when the platform call fails.
     */
    public static int ERROR_CODE_GET_REMOTE_NOTIFICATIONS_ENABLED_FAILED = 1001;

    @Override
    public String getName() {
        return "/get_remote_notifications_enabled";
    }
    
    @Override
    public String getJSInterface(){
        // The script expects window.sphybrid.callbackRegistry to be an array already on the page.
        // Each call takes the array's current length as its id, so ids run 0, 1, 2 and match the
        // digits-only check in notifyComplete.
        String jsInterface = "(function(){";
        // A detached div works only as an event target, carrying the completion event from native
        // code to the listener below.
        jsInterface += "window.sphybrid.getRemoteNotificationsEnabledCallback = document.createElement('div');";
        jsInterface += "window.sphybrid.getRemoteNotificationsEnabled = function(callback){" +
                "    var callbackId = window.sphybrid.callbackRegistry.length;" +
                "    window.sphybrid.callbackRegistry[callbackId] = callback;" +
                "    location.href=\"sphybrid://"+this.getName()+"#cbid=\" + callbackId;" +
                "  };";
        jsInterface += "window.sphybrid.getRemoteNotificationsEnabledCallback.addEventListener(" +
               "  'onGetRemoteNotificationsEnabledComplete', function(event) {" +
               "    window.sphybrid.callbackRegistry[event.callbackId].call(" +
               "      this, event.error, event.ralnevanEnabled, event.deviceEnabled);" +
               "  }, false);";    
        // The native side calls this function. A truthy errorCode builds an error object; the null
        // sent on success leaves error null and sets both flags instead.
        jsInterface += "window.sphybrid.getRemoteNotificationsEnabledCallback.dispatchCompleteEvent = " +
               "  function(callbackId, errorCode, description, ralnevanEnabled, deviceEnabled){" +
               "    var onCompleteEvent = document.createEvent(\"Event\");" +
               "    onCompleteEvent.initEvent(\"onGetRemoteNotificationsEnabledComplete\", true, true);" +
               "    onCompleteEvent.callbackId = callbackId;" +
               "    if(errorCode){" +
               "      onCompleteEvent.error = {};" +
               "      onCompleteEvent.error.errorCode = errorCode;" +
               "      onCompleteEvent.error.description = description;" +
               "    } else {" +
               "      onCompleteEvent.error = null;" +
               "      onCompleteEvent.ralnevanEnabled = ralnevanEnabled;" +
               "      onCompleteEvent.deviceEnabled = deviceEnabled;" +
               "    }" +
               "    window.sphybrid.getRemoteNotificationsEnabledCallback.dispatchEvent(onCompleteEvent);" +
               "  };";
        jsInterface += " })();";
        return jsInterface;
    }

    @Override
    public void execute(Dot activity, Map<String,String> params) {
        this.activity = activity;
        activity.getGameViewController().addMaskView();
        // The dialog is made once and reused on later calls. notifyComplete dismisses it, so it
        // must have been created here first.
        if (mDialog == null) {
            mDialog = new ProgressDialog(activity);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage("getting remote notification enabled...");
        mDialog.show();

        // The id is kept in a field because the platform answers asynchronously and notifyComplete
        // needs it to reach the right page callback.
        this.callbackId = params.get("cbid");

        if (Log.isShowDebugLog()) {
            Log.d(TAG, "execute GetRemoteNotificationsEnabledCommand");
        }
        PlatformProxy.getRemoteNotificationsEnabled(new PlatformSuccessCallback() {
            @Override
            public void onSuccess(boolean ralnevanEnabled) {
                if (Log.isShowDebugLog()) {
                    // The platform gives one flag, which is reported as both the Ralnevan and the
                    // device setting.
                    Log.i(TAG, "Get Notification Enabled: " + ralnevanEnabled + ", " + ralnevanEnabled);
                }
                notifySuccess(ralnevanEnabled, ralnevanEnabled);
            }

            // Only the boolean overload carries this query's result, so the no-argument success
            // callback does nothing.
            @Override
            public void onSuccess() {
            }
            
            @Override
            public void onError(PlatformError error) {
                notifyError(new WGFError(
                        ERROR_CODE_GET_REMOTE_NOTIFICATIONS_ENABLED_FAILED,
                        error.getDescription()));
            }
        });
    }

    public void notifySuccess(boolean ralnevanEnabled, boolean deviceEnabled) {
        // The "null" strings land in the script as the JS literal null for errorCode and as the
        // text 'null' for description. The page handler ignores the description when errorCode is
        // falsy.
        notifyComplete("null", "null", ralnevanEnabled, deviceEnabled);
    }

    public void notifyError(WGFError error) {
        // The code, such as 1001, goes in unquoted as a JS number. Both flags are false because
        // the page ignores them on error.
        notifyComplete(String.valueOf(error.getCode()), error.getDescription(), false, false);
    }

    private void notifyComplete(String errorCode, String description, boolean ralnevanEnabled, boolean deviceEnabled) {
        mDialog.dismiss();
        activity.getGameViewController().removeMaskView();
        
        // escape for the single-quoted JS string literal
        if (description != null) {
            // Backslashes are doubled first so the backslashes added by later replacements are not
            // doubled again. U+2028 and U+2029 are escaped because JavaScript treats them as line
            // terminators inside a string literal.
            description = description.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\r", "\\r").replace("\n", "\\n")
                    .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        }
        // callback ids are indexes into window.sphybrid.callbackRegistry
        String cbid = (callbackId != null && callbackId.matches("\\d+")) ? callbackId : "null";
        // The callback id is spliced in unquoted, which is why only digit strings pass; anything
        // else, including a missing cbid, becomes the literal null. For cbid "3" and success true
        // this builds "...dispatchCompleteEvent(3,null,'null',true,true);".
        StringBuilder sb = new StringBuilder();
        sb.append("if(")
            .append("window.sphybrid && ")
            .append("window.sphybrid.getRemoteNotificationsEnabledCallback)")
            .append("  window.sphybrid.getRemoteNotificationsEnabledCallback.dispatchCompleteEvent(")
            .append(cbid).append(",")
            .append(errorCode).append(",")
            .append("'" + description + "'").append(",")
            .append(ralnevanEnabled).append(",")
            .append(deviceEnabled);
        sb.append(");");
        activity.getGameViewController().getWebView().invokeJS(sb.toString());
    }

}
