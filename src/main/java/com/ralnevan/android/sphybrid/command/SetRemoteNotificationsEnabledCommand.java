/*
 * Backs the page function window.sphybrid.setRemoteNotificationsEnabled. getJSInterface defines a
 * script that stores the page callback under a numeric id and navigates to a sphybrid URL carrying
 * "enable" and "cbid". execute shows a mask and a modal dialog, then passes the flag to
 * PlatformProxy. Both platform outcomes end in notifyComplete, which hides the mask and dialog and
 * injects a script that fires the page event, so the stored callback receives only an error or
 * null. The dialog, activity and callback id are fields that execute sets and notifyComplete
 * reads.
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
 * Command handler which handle set remote notifications enabled
 * command from game server.
 */
@Deprecated
public class SetRemoteNotificationsEnabledCommand implements Command{

    private static String TAG = "SetRemoteNotificationsEnabledCommand";
    private ProgressDialog mDialog;
    private Dot activity;
    private String callbackId;

    /**
     * Sent to the page as error.errorCode when the platform rejects the change.
     */
    public static int ERROR_CODE_SET_REMOTE_NOTIFICATIONS_ENABLED_FAILED = 1002;

    @Override
    public String getName() {
        return "/set_remote_notifications_enabled";
    }
    
    @Override
    public String getJSInterface(){
        String jsInterface = "(function(){";
        jsInterface += "window.sphybrid.setRemoteNotificationsEnabledCallback = document.createElement('div');";
        // The enable value is concatenated without encoding, so a JS true arrives as the text
        // "true". The callback id is the registry's current length, counting up from 0.
        jsInterface += "window.sphybrid.setRemoteNotificationsEnabled = function(enable, callback){" +
                "    var callbackId = window.sphybrid.callbackRegistry.length;" +
                "    window.sphybrid.callbackRegistry[callbackId] = callback;" +
                "    location.href=\"sphybrid://"+this.getName()+"#enable=\" + enable + \"&cbid=\" + callbackId;" +
                "  };";
        jsInterface += "window.sphybrid.setRemoteNotificationsEnabledCallback.addEventListener(" +
               "  'onSetRemoteNotificationsEnabledComplete', function(event) {" +
               "    window.sphybrid.callbackRegistry[event.callbackId].call(" +
               "this, event.error);" +
               "  }, false);";    
        // The native side calls this function. A truthy errorCode builds an error object; the null
        // sent on success leaves error null.
        jsInterface += "window.sphybrid.setRemoteNotificationsEnabledCallback.dispatchCompleteEvent = " +
               "  function(callbackId, errorCode, description){" +
               "    var onCompleteEvent = document.createEvent(\"Event\");" +
               "    onCompleteEvent.initEvent(\"onSetRemoteNotificationsEnabledComplete\", true, true);" +
               "    onCompleteEvent.callbackId = callbackId;" +
               "    if(errorCode){" +
               "      onCompleteEvent.error = {};" +
               "      onCompleteEvent.error.errorCode = errorCode;" +
               "      onCompleteEvent.error.description = description;" +
               "    } else {" +
               "      onCompleteEvent.error = null;" +
               "    }" +
               "    window.sphybrid.setRemoteNotificationsEnabledCallback.dispatchEvent(onCompleteEvent);" +
               "  };";
        jsInterface += " })();";
        return jsInterface;
    }

    @Override
    public void execute(Dot activity, Map<String,String> params) {
        this.activity = activity;
        activity.getGameViewController().addMaskView();
        // The dialog is made once and reused. notifyComplete dismisses it, so it must have been
        // created here first.
        if (mDialog == null) {
            mDialog = new ProgressDialog(activity);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage("setting remote notification enabled...");
        mDialog.show();

        this.callbackId = params.get("cbid");

        if (Log.isShowDebugLog()) {
            Log.i(TAG, "callbackId: " + this.callbackId);
        }
        // Boolean.parseBoolean returns true only for "true" in any letter case, so a missing or
        // other value turns notifications off.
        boolean enable = Boolean.parseBoolean(params.get("enable"));

        if (Log.isShowDebugLog()) {
            Log.d(TAG, "execute SetRemoteNotificationsEnabledCommand");
        }
        PlatformProxy.setRemoteNotificationsEnabled(enable, new PlatformSuccessCallback() {

            @Override
            public void onSuccess() {
                if (Log.isShowDebugLog()) {
                    Log.i(TAG, "Set Notification Enabled: Success");
                }
                notifySuccess();
            }

            @Override
            public void onError(PlatformError error) {
                if (Log.isShowDebugLog()) {
                    Log.i(TAG, "Set Notification Enabled: Error " + error.getDescription());
                }
                notifyError(new WGFError(
                        ERROR_CODE_SET_REMOTE_NOTIFICATIONS_ENABLED_FAILED,
                        error.getDescription()));
            }
        });
    }

    public void notifySuccess() {
        // The "null" strings become the JS literal null for errorCode and the text 'null' for the
        // description, which the page ignores when errorCode is falsy.
        notifyComplete("null", "null");
    }

    public void notifyError(WGFError error) {
        // The code, such as 1002, is written unquoted as a JS number, so the page builds an error
        // object from it.
        notifyComplete(String.valueOf(error.getCode()), error.getDescription());
    }

    private void notifyComplete(String errorCode, String description) {
        mDialog.dismiss();
        activity.getGameViewController().removeMaskView();
        
        // escape for the single-quoted JS string literal
        if (description != null) {
            // Backslashes are doubled first so later escapes are not doubled again. U+2028 and
            // U+2029 are escaped because JavaScript treats them as line terminators inside string
            // literals.
            description = description.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\r", "\\r").replace("\n", "\\n")
                    .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        }
        // callback ids are indexes into window.sphybrid.callbackRegistry
        String cbid = (callbackId != null && callbackId.matches("\\d+")) ? callbackId : "null";
        // Only a digit string is written as the id, since it goes in unquoted. For cbid "2" and a
        // failure this builds "...dispatchCompleteEvent(2,1002,'<escaped description>');".
        StringBuilder sb = new StringBuilder();
        sb.append("if(")
            .append("window.sphybrid && ")
            .append("window.sphybrid.setRemoteNotificationsEnabledCallback)")
            .append("  window.sphybrid.setRemoteNotificationsEnabledCallback.dispatchCompleteEvent(")
            .append(cbid).append(",")
            .append(errorCode).append(",")
            .append("'" + description + "'");
        sb.append(");");
        activity.getGameViewController().getWebView().invokeJS(sb.toString());
    }

}
