/*
 * Hosts the game in one Android activity that boots a native Cocos2d-x engine beside a WebView
 * game page, and passes lifecycle events on to the platform, cookie, tracking and boot-controller
 * helpers. onCreate rejects a second copy of the activity in the same process and devices without
 * OpenGL ES 2.0, builds a black full-screen FrameLayout and records intent data. onStart then
 * shows the splash and boots the game once, while onResume and onPause notify the page through
 * safeInvokeJS and resume or pause the engine. Static fields such as appController,
 * gameViewController and urlschemeInfo are shared with other classes. onDestroy of the primary
 * instance ends the process, so they start empty on the next launch.
 */
package jp.obtarel.dot;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.GameSplashScreen;
import com.ralnevan.android.sphybrid.GameViewController;
import com.ralnevan.android.sphybrid.utils.Log;
import com.ralnevan.android.sphybrid.utils.ScreenUtils;
import com.ralnevan.android.sphybrid.widgets.WGFViewRect;

import java.util.List;
import java.util.Locale;

import jp.obtarel.cproxy.CProxyManager;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformTrackingReceiver;

import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHelper;

public class Dot extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {

    private static final String TAG = "Dot";
    /**
     * The two literals differ, so this is false: logging is switched off in onCreate, and
     * showSplash boots the fixed production mode instead of opening BootModeSelector.
     */
    public static final boolean INTERNAL_BUILD = "Internal".equals("Release") ? true : false;
    private static final boolean DEFAULT_HARDWAREPREF = true;
    /**
     * Key inside the private "boot" preferences file that holds the user's hardware-acceleration
     * choice; read at each onCreate, so a change takes effect on the next launch.
     */
    private static final String USEHARDWAREACCELERATION_STORAGE_KEY = "currentHardwarePrefKey";

    // DeALライブラリを読み込むかどうか
    private static boolean isEnableDeAL = true;

    static{
      // Runs once when the class is initialized, so the native libraries are in place before
      // onCreate or any native method such as showGL is called; the optional library is loaded
      // only while isEnableDeAL is true.
      PlatformProxy.loadLibrary();

      if (isEnableDeAL) {
        System.loadLibrary("deal");
      }
      System.loadLibrary("game");
    }

    /**
     * Filled by handleIntent from a notification intent's extras and read by other code through
     * getRemoteNotificationInfo; status is "background" or "notrunning", and extras may be null if
     * the intent had no "extras" string.
     */
    public class RemoteNotificationInfo {
        String status = "";
        String extras = "";
    }

    /**
     * Holds the query string that a proxy activity passed under the "getquery" extra; the static
     * instance stays null until such an intent arrives, and clearUrlschemeInfo replaces it with an
     * empty one rather than null.
     */
    public class UrlschemeInfo {
        static final String queryAccessKey = "getquery";
        String query = "";
    }

    /**
     * Value holder for the splash layout, a rectangle plus a scale, obtained from
     * DotBootController.getAutofitFrame in showSplash.
     */
    public static class AutofitFrame {
        public WGFViewRect viewRect = new WGFViewRect();
        public float       viewScale;
    }

    /**
     * Set in onCreate and used by static helpers and getHardwareAccelerationSetting; it points to
     * the most recently created instance, even one that onCreate then finishes as a duplicate.
     */
    private static Dot appController;
    public static GameViewController gameViewController = null;
    private RemoteNotificationInfo notificationInfo = null;
    private static UrlschemeInfo urlschemeInfo = null;
    public static Activity currentActivity = null;

    public ViewGroup rootView = null;
    public GameSplashScreen gameSplash = null;
    public TextView ralnevanUserIdTextView = null;
    private UnLockReceiver receiver = new UnLockReceiver();
    private final Handler handler = new Handler();

    /**
     * Guards the one-time remote-notification setup in onCreate; it becomes true only when the
     * listener registration succeeds.
     */
    private boolean started = false;
    private Cocos2dxHandler mHandler = null;

    public static final int TITLE_VIEW_TIME = 3000;
    private boolean isPaused    = false;
    /**
     * Set true in onStop and false in onResume; handleIntent uses it to tell a tap on a
     * notification while the app was backgrounded from a cold start.
     */
    private boolean wasSentToOS = false;    // true:OSに送られた false:OSに送られていない
    /**
     * Makes showSplash run only on the first onStart of this instance, so returning from another
     * app does not rebuild the splash or boot again.
     */
    private boolean isSplashShown = false;
    private boolean isRequestPermissionsShown = false;
    private static final String SHOWING_SETTINGS_KEY = "Showing settings";

    /// WebもどきViewController用のrequest code
    private static final int BOOT_MODE_SELECTOR_REQUEST_CODE = 8007;
    /**
     * Results with this code are consumed silently in onActivityResult instead of reaching the
     * superclass.
     */
    private static final int WEB_BROWSER_REQUEST_CODE = 8008;
    private Uri deepLinkData = null;

    static final int REQUEST_SETTINGS = 2;
    static final int REQUEST_PERMISSIONS_CODE = 1;

    /**
     * Looks up a string resource by name in this package; getIdentifier returns 0 when no such
     * resource exists.
     */
    private int getResourceStringId(String itemName) {
        String packageName = getPackageName();
        return getResources().getIdentifier(itemName, "string", packageName);
    }

    /**
     * Returns the launcher icon of this app, or null if the package manager throws for any reason.
     */
    public static Drawable getGameIcon(Activity context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = context.getApplicationInfo();
            return pm.getApplicationIcon(info);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Called from onStart, so rootView already exists; showGameSplash hides the GL view before
     * adding the splash, and hideAndUnloadGameSplash is the matching undo.
     */
    private void showSplash() {
        if (isSplashShown) {
            return;
        }
        isSplashShown = true;
        // The splash layout comes from the boot controller's autofit frame, so the splash has the
        // same placement as the game view.
        AutofitFrame autofitFrame = DotBootController.getAutofitFrame();
        gameSplash = new GameSplashScreen(this, DotBootController.createAutofitLayoutParams(autofitFrame));
        // ロードスクリーンの表示
        gameSplash.loadBackground("game_splash.png");
        // onPause hides this progress view and onResume shows it again while the splash object
        // exists.
        gameSplash.showProgressView();
        showGameSplash();

        if (INTERNAL_BUILD) {
            showBootModeSelector();
        } else {
            // ブートモードをproductionに設定
            AppConfig.setBootMode("production_dot_aws");
            // Uses the static controller rather than this; both are the same instance once
            // onCreate has run.
            DotBootController.bootGame(Dot.getAppController());
        }
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     * previously being shut down then this Bundle contains the data it most
     * recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it
     * is null.</b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs before the release-mode switch below, so whether this line prints depends on the
        // default debug-log setting.
        if (Log.isShowDebugLog()) {
            Log.i(TAG, "onCreate called");
        }
        super.onCreate(savedInstanceState);
        // Both statics are set before the duplicate check below, so even an instance that finishes
        // itself is briefly the registered controller.
        currentActivity = this;
        appController = this;

        // リリースモードであることを明示的に指定
        if (!INTERNAL_BUILD) {
            Log.setDebugLogFlag(Log.printLocation.printLog_None);
        }

        // この画面が立ち上がった時を"ゲーム"の開始だとしておく
        DotCrittercism.init(getApplication());
        DotCrittercism.enterFunction();

        // Created on the main thread, so edit-box messages from showEditTextDialog are handled on
        // the UI thread.
        mHandler = new Cocos2dxHandler(this);

        // hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(LocalNotificationReceiver.fromOnCreate(this)){
            DotCrittercism.Log.i(TAG, "Finish LocalNotificationReceiver.fromOnCreate");
        }

		// Reads the proxy activity's query extra into urlschemeInfo before the duplicate check, so
		// the data is kept even when this instance finishes right after.
		handleIntentFromProxyActivity(getIntent());

      // Finds this app's own process among the running ones. If its pid equals the one stored by
      // an earlier onCreate and this activity is not the task root, another instance already runs
      // in this process, so this one finishes and sets the flag that makes onDestroy skip the
      // teardown. Otherwise the pid is stored for the next launch.
      boolean dotCurrentProcess = false;
      ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE) ;
      List<ActivityManager.RunningAppProcessInfo> apps;
      apps = manager.getRunningAppProcesses();
      String packageNameStr = this.getPackageName();

      for (ActivityManager.RunningAppProcessInfo info : apps) {

        dotCurrentProcess = packageNameStr.equals(info.processName);

        if (dotCurrentProcess) {
          if ((DotBootController.dotProcessID == info.pid) && (this.isTaskRoot() == false)) {
            DotCrittercism.Log.i(TAG, "Don't create an activity, when it've already created.");
            // Calling finish inside onCreate sends the activity straight to onDestroy, where
            // dualBootProtectionFlag prevents gameViewController from being destroyed and the
            // process from exiting.
            this.finish();
            DotBootController.dualBootProtectionFlag = true;
            return;
          } else {
            DotBootController.dotProcessID = info.pid;
            break;
          }
        }
      }

      // Reset platform login state
      PlatformProxyUtil.loginSuccess = false;
      PlatformProxyUtil.Logined = false;
      PlatformProxyUtil.LoginCallbackId = 0;

      // Check OpenGL ES 2.0 is supported.
      if (!detectOpenGLES20())
      {
          // OpenGLES2.0を未サポートの端末の場合落とす
          DotCrittercism.Log.i("activity", "don't support gles2.0");
          // No dualBootProtectionFlag is set here, so onDestroy runs the full teardown and exits
          // the process.
          this.finish();
          return;
      }
      AppConfig.init(this);

        // Must be applied before setContentView, because the window hardware-acceleration flag is
        // only honoured when set before content is attached.
        if (getHardwareAccelerationSetting()) {
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

      ScreenUtils.init(this);

      // メインビュー生成に先駆けてシングルトンの初期化をしとく
      CookieSyncManager.createInstance(this);
      CookieManager.getInstance().setAcceptCookie(true);

      CookieManager.getInstance().removeExpiredCookie();

        // Helpers that outlive this activity get the application context, not the activity, as
        // their Context.
        PlatformBridge.context = this.getApplicationContext();
        PersistentCookie.context = this.getApplicationContext();

      rootView = new FrameLayout(this);
      rootView.setBackgroundColor(0xFF000000);//背景色
      setContentView(rootView);
      // handleIntent runs only if the notification listener registered; otherwise started stays
      // false and the initial intent's notification extras are not recorded here.
      if(!started) {
            if(PlatformProxy.setRemoteNotificationListener(this)){
                handleIntent(getIntent());
                started = true;
            }
      }

      DotCrittercism.exitFunction();

      // Runs on every layout pass of rootView to re-hide the navigation bar unless the soft
      // keyboard seems open.
      rootView.getViewTreeObserver().addOnGlobalLayoutListener(
              new ViewTreeObserver.OnGlobalLayoutListener() {
                  @Override
                  public void onGlobalLayout() {
                      // visible display frame（ディスプレイとして見えている領域）を取得する
                      final Rect visibleDisplayFrame = new Rect();
                      rootView.getWindowVisibleDisplayFrame(visibleDisplayFrame);

                      // rootViewを取得して、rootView と visibleDisplayFrame の高さを取得する
                      final int rootViewHeight   = rootView.getRootView().getHeight();
                      final int displayFrameHeight = visibleDisplayFrame.height();

                      // rootView と visibleDisplayFrame の高さの差分を求める
                      final int heightDiff = rootViewHeight - displayFrameHeight;

                      // A height gap above 20% of the root view counts as a keyboard. Example:
                      // root height 2000 and visible frame 1400 give a gap of 600, above the 400
                      // threshold, so nothing happens; a gap of 100 from a status bar is below it,
                      // so the bar is hidden 500 ms later.
                      final int touchThreshold = (int) (rootViewHeight * 0.2);

                      // キーボードが表示されている場合
                      if (heightDiff > touchThreshold) {
                      } else {
                          // キーボードが表示されていない場合

                          // 0.5秒後にナビゲーションバーを隠す
                          handler.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  hideNavigationBar();
                              }
                          }, 500);
                      }
                  }
              }
      );

        // Set last, so instances that returned early above never record the deep link; onNewIntent
        // replaces it later.
        deepLinkData = getIntent().getData();
    }

    private void showBootModeSelector() {
        DotCrittercism.enterFunction();

        Intent intent = new Intent(this, BootModeSelector.class);
        // The selected mode index comes back through onActivityResult with
        // BOOT_MODE_SELECTOR_REQUEST_CODE.
        startActivityForResult(intent, BOOT_MODE_SELECTOR_REQUEST_CODE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 子Activityから制御が返ってきた時に呼ばれるコールバック関数
     *
     * @param requestCode リクエストコード
     * @param resultCode  結果コード
     * @param data        Intentデータ
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PlatformProxy gets first claim on every result; only codes it does not handle reach the
        // switch below.
        DotCrittercism.enterFunction();

        boolean result = PlatformProxy.handleActivityResult(requestCode, resultCode, data);

        // if requestCode was not handled by PlatformProxy
        if (!result) {
            /**
             * 子Activityから戻ってきた時に、requestCodeを判別して処理を切り替える
             */
            switch (requestCode) {
                case BOOT_MODE_SELECTOR_REQUEST_CODE:
                    // Any non-OK result, missing data or out-of-range index reopens the selector,
                    // so the game boots only with a valid mode. Example: with three modes, index 3
                    // fails the size check and the selector opens again, while index 2 selects the
                    // third mode and boots.
                    int bootModeIndex = -1;
                    if (resultCode != RESULT_OK) {
                        showBootModeSelector();
                        break;
                    }
                    if (data != null) {
                        bootModeIndex = data.getIntExtra("bootMode", -1);
                    }
                    if (bootModeIndex < 0 || AppConfig.getBootModes().size() <= bootModeIndex) {
                        // 変な値が渡されてきた場合はモード選び直し
                        showBootModeSelector();
                        break;
                    }
                    AppConfig.setBootMode(AppConfig.getBootModes().get(bootModeIndex).name);
                    DotBootController.bootGame(this);
                    break;
                //// Webもどきが終了したときの処理
                case WEB_BROWSER_REQUEST_CODE:
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onPause() {
        DotCrittercism.Log.i(TAG, "onPause called");

        // Flushes in-memory cookies to storage before the app may be killed in the background.
        CookieSyncManager.getInstance().sync();

        PlatformProxyUtil.pause(this);

        PlatformTrackingReceiver.onPause(this);

        // expire login session here
        DotLoginSession.cancel();

        if(gameSplash != null) gameSplash.hideProgressView();

        // Cookies are saved only once a game view exists, because there is no page session before
        // that.
        if (gameViewController != null) {
          PersistentCookie.saveCookies();
        }

        // Tells the page the app went to the background; safeInvokeJS does nothing while there is
        // no WebView, and the guard in the script avoids errors if the page has not defined the
        // handler.
        String statstring = "if (typeof kickmotor !== 'undefined') { if(kickmotor.nativefn.androidApplicationBackground) kickmotor.nativefn.androidApplicationBackground(); }";
        safeInvokeJS(statstring);

        DotBootController.onPause();

        if (MotionSensorBridge.getInstance().isEnable()) {
          MotionSensorBridge.getInstance().onPause();
        }

        super.onPause();
        // Set after super.onPause, so isPaused stays false while the helpers above run.
        isPaused = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Local-notification handling comes before handleIntent, which replaces the activity
        // intent and rebuilds notificationInfo from the new extras.
        LocalNotificationReceiver.fromOnNewIntent(this, intent);
        handleIntent(intent);

        deepLinkData = intent.getData();
        // Sends the freshly stored deep link to the tracking receiver each time a new intent
        // arrives.
        PlatformTrackingReceiver.sendDeepLinkData(Dot.getAppController().getDeepLinkData());

    }

    /**
     * Returns the WebView loading progress, or -1 while the platform layer is not initialized or
     * no game view exists.
     */
    public int getWebViewProgress() {
        if (!PlatformProxy.isInitialized()) {
            return -1;
        }

        if (Dot.gameViewController == null) {
            return -1;
        }

        return Dot.gameViewController.getWebView().getProgress();
    }

    @Override
    protected void onResume() {
        DotCrittercism.Log.i(TAG, "Dot.onResume called");
        super.onResume();

        CookieSyncManager.getInstance().startSync();

        PlatformTrackingReceiver.onResume(this);

        PlatformProxyUtil.resume(this);

        if(gameSplash != null) gameSplash.showProgressView();
        // Tells the page the app came to the foreground, falling back to a second handler when the
        // first is not defined.
        String statstring = "if (typeof kickmotor !== 'undefined') { if(kickmotor.nativefn.androidApplicationForeground) kickmotor.nativefn.androidApplicationForeground(); else $.nativefn.onApplicationForeground(); }";
        safeInvokeJS(statstring);
        KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        // While the lock screen blocks input the engine is not resumed; UnLockReceiver waits for
        // ACTION_USER_PRESENT and force-resumes it after the user unlocks.
        if (km.inKeyguardRestrictedInputMode()) {
            DotCrittercism.Log.i(TAG, "Screen locked.");

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            registerReceiver(receiver, intentFilter);

        } else {
            DotBootController.resumeCocos2dx();
        }

        DotBootController.onResume();

        if (MotionSensorBridge.getInstance().isEnable()) {
          MotionSensorBridge.getInstance().onResume();
        }

        isPaused = false;
        // Clearing this flag here lets a later handleIntent report "notrunning" unless onStop runs
        // first.
        setWasSentToOS(false);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        //  ナビゲーションバーを隠す
        if (hasFocus)
        {
            hideNavigationBar();
        }

    }

    /**
     * SYSTEM_UI_FLAG_IMMERSIVE_STICKY lets a swipe show the bars for a moment and hides them again
     * without further calls; the layout listener and focus changes re-apply it after other
     * changes.
     */
    public void hideNavigationBar ()
    {
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onStart() {
        DotCrittercism.Log.i(TAG, "onStart called");
        super.onStart();

        // Splash and boot run on the first onStart only; platform login is attempted on every
        // start.
        CProxyManager.start();

        // ロードスクリーン表示
        showSplash();

        PlatformProxyUtil.excutePlatformLogin(this);
    }

    @Override
    public void onStop() {
        DotCrittercism.Log.i(TAG, "onStop called");
        CookieSyncManager.getInstance().stopSync();

        PlatformProxyUtil.stop(this);

        // The proxy stops with a delay, unlike the shutdown in onDestroy.
        CProxyManager.lingerStop();
        // Marks the app as backgrounded so a notification intent that arrives before onResume is
        // reported with status "background".
        setWasSentToOS(true);
        super.onStop();
    }

    @Override
    public void onRestart() {
        DotCrittercism.Log.i(TAG, "onRestart called");

        super.onRestart();

        // Restart of the platform session runs only for a logged-in user who either finished the
        // tutorial or may start login from the client.
        if(!PlatformProxyUtil.Logined){
            return;
        }

        if(DotBootController.isTutorialDone() || AppConfig.canStartLoginFromClient()){
            DotCrittercism.Log.i(TAG, "call PlatformProxyUtil.restart(this)");
            PlatformProxyUtil.restart(this);
        }
    }

    @Override
    protected void onDestroy() {
        DotCrittercism.Log.i(TAG, "onDestroy called");

        DotCrittercism.enterFunction();

        // The flag is true only for a duplicate instance finished in onCreate; that instance must
        // not destroy the shared game view or exit the process, and the flag is reset so the next
        // onDestroy does the full teardown.
        if (!DotBootController.dualBootProtectionFlag) {

          PlatformProxyUtil.loginSuccess = false;

          if (gameViewController != null) {
            gameViewController.destroy();
            gameViewController = null;
          }

          DotBootController.onDestroy();

          PlatformProxyUtil.destroy(this);

          CProxyManager.shutdown();

          // Ends the process, so static fields such as dotProcessID, gameViewController and the
          // login flags start fresh on the next launch.
          System.exit(0);

        } else {
          DotBootController.dualBootProtectionFlag = false;
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        DotCrittercism.Log.i(TAG, "onLowMemory called");

        DotCrittercism.enterFunction();

        super.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        DotCrittercism.enterFunction();

        // With no game view or WebView the back key is ignored, so it never closes the activity.
        if (gameViewController == null) {
            return;
        }

        if (gameViewController.getWebView() == null) {
            return;
        }

        // On the game page the key is passed to the page's handler; on any other page the WebView
        // goes back in its history if it can, and otherwise nothing happens.
        if(doesWebViewShowGamePage())
        {
            safeInvokeJS("if ($ && $.nativefn && $.nativefn.onBackKey) { $.nativefn.onBackKey(); }");
        }
        else {
            if (gameViewController.getWebView().canGoBack()) {
                gameViewController.getWebView().goBack();
            }
        }
    }

    @Override
    public void showDialog(String title, String message) {
        DotCrittercism.Log.w(TAG, "Not supported: showDialog " + title + " " + message);
    }

    @Override
    public void showEditTextDialog(String title, String message, int inputMode, int inputFlag, int returnType, int maxLength) {
        // Forwards the engine's text-input request to the Cocos2dxHandler, which builds the edit
        // box on the UI thread.
        Message msg = new Message();
        msg.what = Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG;
        msg.obj = new Cocos2dxHandler.EditBoxMessage(title, message, inputMode, inputFlag, returnType, maxLength);

        mHandler.sendMessage(msg);
    }

    @Override
    public void runOnGLThread(Runnable r) {
        // Engine callbacks are routed through the boot controller, which owns the GL thread.
        DotBootController.runOnGLThread(r);
    }

    public void exitApplication(boolean shouldConfirm, final boolean shouldTerminate) {
        DotCrittercism.enterFunction();

        // With confirmation, a non-cancelable dialog asks first. Its texts are looked up by
        // resource name, so each named string must exist or getString throws. "Yes" finishes the
        // activity when shouldTerminate is set and otherwise only moves the task to the back; "No"
        // just closes the dialog.
        if (shouldConfirm == true) {
            String title = getResources().getString(getResources().getIdentifier("exit_app_title", "string", getPackageName()));
            String yesButton = getResources().getString(getResources().getIdentifier("yes_button", "string", getPackageName()));
            String noButton = getResources().getString(getResources().getIdentifier("no_button", "string", getPackageName()));
            String message = getResources().getString(getResources().getIdentifier("exit_app_message", "string", getPackageName()));

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, 5); //5 == THEME_DEVICE_DEFAULT_LIGHT
            alertDialog = alertDialog
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (shouldTerminate) {
                                Dot.this.finish();
                            } else {
                                Dot.this.moveTaskToBack(true);
                            }
                        }
                    })
                    .setNegativeButton(noButton, null);

            alertDialog.show();
        } else {
            if (shouldTerminate) {
                finish();
            } else {
                moveTaskToBack(true);
            }
        }
    }



    /**
     * Callers must check that gameViewController and its WebView exist. A page counts as a game
     * page when its URL starts with the game server base URL, and a null URL counts as not a game
     * page.
     */
    private boolean doesWebViewShowGamePage() {
        DotCrittercism.enterFunction();
        String url = gameViewController.getWebView().getUrl();
        if (url != null) {
            return url.startsWith(AppConfig.makeGameServerURL(""));
        }
        return false;
    }

    /*
     * 動的に生成したタイミングに関わらず、指定したJSを安全に実行する
     * (gameViewControllerやWebViewが未生成の場合は何もしない)
     */
    public void safeInvokeJS(String script) {

      if (gameViewController == null) {
            return;
      }

      if (gameViewController.getWebView() == null) {
            return;
      }

      // Runs the script by loading a javascript: URL in the current page, so it has the page's own
      // scope.
      gameViewController.getWebView().loadUrl("javascript:" + script);

    }

    // Check whether the OpenGLES 2.0 is supported or not
    // - OpenGLES2.0がサポートされてるか否かをチェックする
    private boolean detectOpenGLES20() {
        DotCrittercism.enterFunction();
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();

        // reqGlEsVersion packs the major version in the upper 16 bits and the minor version in the
        // lower 16, so 0x20000 is 2.0; a device reporting 0x30000 for 3.0 passes, one reporting
        // 0x10001 for 1.1 fails.
        boolean is_support = (info.reqGlEsVersion >= 0x20000);
        return is_support;
    }

    private static native void purgeCachedData();

    private static native void showGL(boolean show);

    private static native void setContentPath(String path, String serverbuoy);

    public void openExternalURL(String url){
        DotCrittercism.enterFunction();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public void canOpenExternalURL(String url, int callbackId) {
        DotCrittercism.enterFunction();

        // http and https URLs count as openable without asking the system. Any other scheme counts
        // only if some installed activity resolves a VIEW intent for it; an exception while
        // parsing or resolving leaves it false. The answer goes back to the page through the given
        // callback id.
        boolean canOpen = false;
        if (URLUtil.isHttpUrl(url)) {
            canOpen = true;
        }
        else if (URLUtil.isHttpsUrl(url)) {
            canOpen = true;
        }

        if (!canOpen) {
            try {
                PackageManager pm = this.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ComponentName cn = intent.resolveActivity(pm);

                canOpen = (cn != null);
            }
            catch (Exception ex) {
                DotCrittercism.Log.d(TAG, ex.toString());
            }
        }

        if (canOpen) {
            PlatformProxyUtil.callCallbackWebView("{canOpen:true}", callbackId);
        }
        else {
            PlatformProxyUtil.callCallbackWebView("{canOpen:false}", callbackId);
        }
    }

    public void checkInstalled(String androidPackageName, String iosPackageName, int callbackId) {
        DotCrittercism.enterFunction();

        boolean androidOK = checkInstalledOne(androidPackageName);
        boolean iosOK = checkInstalledOne(iosPackageName);

        // The reply uses both names as keys. Example: names "a" and "b" with only "a" installed
        // give {"a":true, "b":false}. Both names are checked against the local package manager.
        PlatformProxyUtil.callCallbackWebView(String.format(Locale.US, "{\"%s\":%b, \"%s\":%b}", androidPackageName, androidOK, iosPackageName, iosOK), callbackId);
    }

    /**
     * Returns false for a null or empty name and for a package the package manager does not know.
     */
    private boolean checkInstalledOne(String packageName) {
        DotCrittercism.enterFunction();

        if (packageName == null || packageName.isEmpty()) {
            return false;
        }

        try {
            PackageManager pm = this.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);

            return (info != null);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    public void intentShare(String text, String packageName) {
        DotCrittercism.enterFunction();

        Intent intent = new Intent(Intent.ACTION_SEND);

        // A non-empty package name restricts the share to that app; otherwise any app that accepts
        // plain text can be picked, and the chooser is always shown.
        if (packageName != null && !packageName.isEmpty()) {
            intent.setPackage(packageName);
        }

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        startActivity(Intent.createChooser(intent, "Share with"));
    }

    /**
     * Only intents with extras are handled: they go to TwitterBridge first, then the "getquery"
     * value is stored, which may be null when that key is missing.
     */
    private void handleIntentFromProxyActivity(Intent intent) {
		if (intent == null) {
			return;
		 }

		Bundle extra = intent.getExtras();

		if(extra != null) {
	        TwitterBridge.receiveOAuthCallback(intent);
			String query = extra.getString(UrlschemeInfo.queryAccessKey);

	        if (urlschemeInfo == null) {
	        	urlschemeInfo = new UrlschemeInfo();
			}
	        urlschemeInfo.query = query;
		}
		else {
			if (Log.isShowDebugLog()) {
				Log.i(TAG, "Intent extras of Proxy Activity is empty");
			}
		}
    }

    public boolean getCallState() {
        return false;
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Replacing the activity intent keeps getIntent() in step with the notification that was
        // handled last.
        setIntent(intent);

        Bundle extra = intent.getExtras();
        if(extra == null) {
            if (Log.isShowDebugLog()) {
                Log.i(TAG, "Intent extras is empty");
            }
        }else{
            if (Log.isShowDebugLog()) {
                Log.i(TAG, "message" + extra.getString("message"));
            }

            // Each intent with extras replaces the earlier notificationInfo; intents without
            // extras leave it unchanged.
            notificationInfo = new RemoteNotificationInfo();
            if (wasSentToOS == true) {
                notificationInfo.status = "background";

            } else {
                notificationInfo.status = "notrunning";
            }

            notificationInfo.extras = extra.getString("extras");
        }
    }

    public GameViewController getGameViewController() {
        return gameViewController;
    }

    public void showGLBrodge(boolean show) {
        showGL(show);
    }

    /**
     * Hides the GL surface before the splash view is added on top; rootView and gameSplash must
     * already exist.
     */
    public void showGameSplash(){
        showGL(false);
        rootView.addView(gameSplash.getView());
    }

    /**
     * Removes the splash, frees its background, restores the engine frame interval and shows GL
     * again; it does nothing before showSplash has created the splash.
     */
    public void hideAndUnloadGameSplash(){
        if(gameSplash != null){
            rootView.removeView(gameSplash.getView());
            gameSplash.unloadBackground();
            DotBootController.setAnimationInterval();
            showGL(true);
        }
    }

    /**
     * Registered in onResume only while the screen is locked; it unregisters itself on the first
     * unlock, and the catch absorbs a failure to unregister.
     */
    private class UnLockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception ex) {

            }
            DotBootController.forceResumeCocos2dx();
        }

    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setWasSentToOS(boolean wasSentToOS) {
        this.wasSentToOS = wasSentToOS;
    }

    public static Dot getAppController() {
        return appController;
    }

    /**
     * Hands the client content directory and the server's static-content URL to native code, so
     * AppConfig must be initialized first.
     */
    public static void setContentDirectoryPath(){
        setContentPath(AppConfig.getClientContentDirectoryPath(), AppConfig.getServerStaticContentUrl());
    }

    /**
     * Notification情報を返す
     **/
    public RemoteNotificationInfo getRemoteNotificationInfo() {
        return notificationInfo;
    }

    public UrlschemeInfo getUrlschemeInfo(){
        return urlschemeInfo;
    }

    public void clearUrlschemeInfo() {
        urlschemeInfo = new UrlschemeInfo();
    }

    /**
     * Notification情報をnullにする
     **/
    public void clearRemoteNotificationInfo() {
        notificationInfo = null;
    }

    /**
     * One device model is always forced off. Otherwise acceleration is on only when AppConfig
     * allows it and the stored choice, default true, is also true. Because it reads through
     * appController, it must not be called before onCreate has set that field.
     */
    public boolean getHardwareAccelerationSetting() {
        // Nexus 9は強制オフ
        if (Build.MODEL.indexOf("Nexus 9") != -1) {
            return false;
        }
        SharedPreferences prefs = appController.getSharedPreferences("boot", Activity.MODE_PRIVATE);
        boolean currentPref = prefs.getBoolean(USEHARDWAREACCELERATION_STORAGE_KEY, DEFAULT_HARDWAREPREF);
        return AppConfig.useHardwareAccelerated() && currentPref;
    }

    public void setHardwareAccelerationSetting(boolean on) {
        SharedPreferences prefs = appController.getSharedPreferences("boot", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the value is on disk before the call returns; the window
        // flag is only applied at the next onCreate.
        editor.putBoolean(USEHARDWAREACCELERATION_STORAGE_KEY, on);
        editor.commit();
    }

    /**
     * The label is added on top of rootView, showing the given id behind a fixed Japanese prefix
     * in small white text.
     */
    public void showRalnevanUserIdLabel(String label) {
        ralnevanUserIdTextView = new TextView(this);
        ralnevanUserIdTextView.setText("ユーザID: " + label);
        ralnevanUserIdTextView.setPadding(5, 5, 5, 5);
        ralnevanUserIdTextView.setTextColor(Color.WHITE);
        ralnevanUserIdTextView.setTextSize(10);
        ralnevanUserIdTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        rootView.addView(ralnevanUserIdTextView);
    }

    /**
     * Removes the label added by showRalnevanUserIdLabel from rootView.
     */
    public void hideRalnevanUserIdLabel() {
        rootView.removeView(ralnevanUserIdTextView);
    }

    /**
     * Callback contract for passing an activity result code and its Intent to another component.
     */
    public interface OnActivityResultCallback {
        public void onResult(int resultCode, Intent intent);
    }

    /**
     * Holds the data URI of the intent that started or last re-entered this activity, or null when
     * it carried none.
     */
    public Uri getDeepLinkData() {
        return deepLinkData;
    }
}
