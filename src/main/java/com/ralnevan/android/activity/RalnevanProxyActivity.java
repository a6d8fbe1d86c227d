/*
 * Transparent trampoline activity. The static starters wrap a target intent in an OriginalIntent
 * extra and launch this activity. dispatch then either starts that intent or, when no intent is
 * wrapped, handles an incoming deep link. The launching flag is set while a started activity is in
 * front and cleared in onPause, and onResume finishes the proxy whenever the flag is false. As a
 * result the proxy closes right after a failed dispatch, or once the user comes back.
 */
package com.ralnevan.android.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.dialog.TextRegistry;
import app.activity.ActivityHolder;
import app.support.CompletionEvent;
import app.support.DialogRegistry;

import java.util.ArrayList;
import java.util.List;

public class RalnevanProxyActivity extends Activity {
    public static final String EXTRA_URL_COMMAND = "url_command";
    public static final String KEY_FROM_NOTIFICATION = "FromNotification";
    public static final int REQUEST_CODE_FILE_UPLOADING = 1;
    public static final String SDK_OUT_COMMAND = "sdk_out";
    public static final String URL_BACK_FROM_AFF_APP_LAUNCH = "/from_aff_app_launch";
    public static final String URL_COMMAND_LOGIN_COMPLETE = "/login_complete";
    public static final String URL_COMMAND_SSO_RESPONSE = "/sso_response";
    public DashboardCallbacks activeResultCallback;
    public boolean launching;
    /**
     * Static hand-off slot that each starter overwrites, so only the latest request's callback is
     * kept until dispatch copies it.
     */
    public static DashboardCallbacks pendingResultCallback;

    public RalnevanProxyActivity() {
        super();
        this.launching = false;
    }

    public static void startActivityForResultViaProxy(Context context, Intent intent, int requestCode,
            DashboardCallbacks callback) {
        RalnevanProxyActivity.pendingResultCallback = callback;
        // A null context falls back to the activity ActivityHolder currently tracks.
        if(context == null) {
            context = ActivityHolder.getInstance().getCurrentActivity();
        }
        Intent proxyIntent = new Intent();
        proxyIntent.putExtra("OriginalIntent", intent);
        proxyIntent.putExtra("RequestCodeForResult", requestCode);
        proxyIntent.setClassName(context.getPackageName(), RalnevanProxyActivity.class.getName());
        // 0x20000000 is FLAG_ACTIVITY_SINGLE_TOP, so a proxy already on top receives the request
        // through onNewIntent instead of as a second instance.
        proxyIntent.addFlags(0x20000000);
        context.startActivity(proxyIntent);
    }

    public static void startActivityViaProxy(Context context, Intent intent) {
        // Clearing the slot keeps an earlier result request's callback from attaching here; with
        // no RequestCodeForResult extra, dispatch reads 0 and starts the intent without a result.
        RalnevanProxyActivity.pendingResultCallback = null;
        if(context == null) {
            context = ActivityHolder.getInstance().getCurrentActivity();
        }
        Intent proxyIntent = new Intent();
        proxyIntent.putExtra("OriginalIntent", intent);
        proxyIntent.setClassName(context.getPackageName(), RalnevanProxyActivity.class.getName());
        proxyIntent.addFlags(0x20000000);
        context.startActivity(proxyIntent);
    }

    public void dispatch(Intent intent) {
        Intent originalIntent = (Intent)intent.getParcelableExtra("OriginalIntent");
        if(originalIntent != null) {
            // API 33 and later take the ResolveInfoFlags overload; older versions take the int
            // flags.
            List<ResolveInfo> resolveInfos = Build.VERSION.SDK_INT <= 32 ? this.getPackageManager().queryIntentActivities(originalIntent, 0) : this.getPackageManager().queryIntentActivities(originalIntent, PackageManager.ResolveInfoFlags.of(0));
            if(resolveInfos != null) {
                ArrayList<ActivityInfo> activityInfos = new ArrayList<>();
                for(ResolveInfo resolveInfo : resolveInfos) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    if(activityInfo != null) {
                        activityInfos.add(activityInfo);
                    }
                }

                String packageName = this.getPackageName();
                // Any resolving activity in this app's own package blocks the launch, and setting
                // launching to false makes onResume finish the proxy.
                for(PackageItemInfo info : activityInfos) {
                    if(info.packageName.equals(packageName)) {
                        Log.e("RalnevanProxyActivity", "Cannot launch internal Activity:" + info.packageName + "/" + info.name);
                        this.launching = false;
                        return;
                    }
                }
            }

            this.launching = true;
            int requestCode = intent.getIntExtra("RequestCodeForResult", 0);
            try {
                // Request code 0 means a plain launch, even from startActivityForResultViaProxy. A
                // result request with code 0 therefore starts the target in a new task
                // (0x10000000, FLAG_ACTIVITY_NEW_TASK), and its callback is never used.
                if(requestCode == 0) {
                    originalIntent.putExtra("com.android.browser.application_id", this.getPackageName());
                    originalIntent.addFlags(0x10000000);
                    this.startActivity(originalIntent);
                    return;
                }

                // The static callback is copied before starting, so a later starter overwriting
                // the slot cannot redirect this result.
                this.activeResultCallback = RalnevanProxyActivity.pendingResultCallback;
                this.startActivityForResult(originalIntent, requestCode);
                return;
            }
            catch(ActivityNotFoundException e) {
                // When no app handles the intent, a short toast with the TextRegistry text appears
                // and the proxy finishes on resume.
                Toast.makeText(this, TextRegistry.getText("端末に該当アプリが設置されていません。"), 0).show();
                this.launching = false;
                return;
            }
        }

        String dataString = intent.getDataString();
        // Without an OriginalIntent the request is a deep link; path is "" when there is no data,
        // which matches none of the command paths.
        String path = dataString == null ? "" : Uri.parse(dataString).getPath();
        // The FromNotification extra carries the id of the notification to cancel.
        if(intent.hasExtra(KEY_FROM_NOTIFICATION)) {
            ((NotificationManager)this.getSystemService("notification")).cancel(intent.getIntExtra(KEY_FROM_NOTIFICATION, 0));
        }

        this.isTaskRoot();
        // When the proxy is the root of its task, no app activity sits below it, so the app's
        // launch activity is started with the link's data, type and extras.
        if(this.isTaskRoot()) {
            Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            if(intent.getData() != null) {
                if(intent.getType() != null) {
                    launchIntent.setDataAndType(intent.getData(), intent.getType());
                }
                else {
                    launchIntent.setData(intent.getData());
                }
            }

            launchIntent.putExtras(intent);
            Log.i("RalnevanProxyActivity", "booting main app: " + launchIntent);
            this.startActivity(launchIntent);
        }
        else if(path.equals(URL_COMMAND_SSO_RESPONSE) || path.equals(URL_COMMAND_LOGIN_COMPLETE) || path.equals(URL_BACK_FROM_AFF_APP_LAUNCH)) {
            CompletionEvent event = new CompletionEvent("fromRalnevanProxyActivityOnNewIntent");
            event.extras.putString(EXTRA_URL_COMMAND, dataString);
            DialogRegistry.getInstance().dispatch(event);
        }

        this.launching = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive with no copied callback are dropped; this runs before onResume,
        // which then finishes the proxy.
        if(this.activeResultCallback == null) {
            return;
        }

        this.activeResultCallback.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dispatch(this.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        this.dispatch(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(this.launching) {
            this.launching = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!this.launching && !this.isFinishing()) {
            this.finish();
        }
    }
}
