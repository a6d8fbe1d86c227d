/*
 * Wraps the platform SDK for Dot. It covers initialization, forwarding of activity lifecycle
 * calls, login and logout, user data, coin balance and transactions, remote notifications and the
 * SDK's dashboards. Results from the SDK's callbacks are converted to PlatformUser,
 * PlatformTransaction or PlatformError and passed to a PlatformSuccessCallback. State lives in
 * static fields: one login listener, one dashboard listener and one balance observer, each
 * replaced rather than added to. Dashboard openings call dashboardOpened before the SDK call and
 * give the SDK a handler from dashboardDismissed, so the dashboard listener hears open and dismiss
 * in pairs.
 */
package jp.obtarel.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import com.ralnevan.android.Error;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.bank.Account;
import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.jp.widget.JPBalanceButton;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.User;
import com.ralnevan.android.social.common.Auth;
import com.ralnevan.android.social.common.People;
import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.widgets.WGFViewRect;
import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.List;

import jp.obtarel.dot.Dot;

/**
 * The game's facade over the platform SDK (com.ralnevan.android.Ralnevan and its social and bank
 * services). Every answer comes back through a PlatformSuccessCallback.
 */
public class PlatformProxy {
    /**
     * The single login listener registered with the SDK, kept so the next registration can remove
     * it.
     */
    private static Ralnevan.PlatformListener platformListener;
    private static PlatformDashboardListener dashboardListener;
    /**
     * Only one observer is held at a time; adding another replaces it.
     */
    private static PlatformSuccessCallback balanceObserver;

    /** The platform SDK of this game has no native part, so nothing is loaded. */
    public static void loadLibrary() {
    }

    /**
     * Initializes the SDK for the current boot mode: the JP region, sandbox or production servers,
     * the platform's own market ("mbga") and the matching consumer key and secret ("key:secret").
     * Dot shows its own splash, so the SDK's is not shown. The game registers for remote
     * notifications with the Firebase project the app ships (res/values/push.xml).
     */
    public static void initialize(Dot activity) {
        // A second call returns here, so the SDK is set up once per process.
        if (Ralnevan.isInitialized()) {
            return;
        }
        boolean sandbox = AppConfig.isRalnevanSandbox();
        // The app id comes from a string resource looked up by name.
        String appId = activity.getString(activity.getResources().getIdentifier("app_id", "string", activity.getPackageName()));
        // The consumer key and secret are joined with a colon into one credential string.
        Ralnevan.initialize(Ralnevan.Region.JP, sandbox ? Ralnevan.ServerMode.SANDBOX : Ralnevan.ServerMode.PRODUCTION,
                appId, "mbga", AppConfig.getConsumerKey() + ":" + AppConfig.getConsumerSecret(), activity, false);
        Ralnevan.registerForRemoteNotification();
    }

    public static boolean isInitialized() {
        return Ralnevan.isInitialized();
    }

    public static void start(Dot activity) {
        // Each lifecycle call is forwarded only after initialize has run; before that, it does
        // nothing.
        if (isInitialized()) Ralnevan.onStart(activity);
    }

    public static void pause(Dot activity) {
        if (isInitialized()) Ralnevan.onPause(activity);
    }

    public static void resume(Dot activity) {
        if (isInitialized()) Ralnevan.onResume(activity);
    }

    public static void stop(Dot activity) {
        if (isInitialized()) Ralnevan.onStop(activity);
    }

    public static void restart(Dot activity) {
        if (isInitialized()) Ralnevan.onRestart(activity);
    }

    public static void destroy(Dot activity) {
        if (isInitialized()) Ralnevan.onDestroy(activity);
    }

    /**
     * A tapped notification reaches Dot through its launch intent; a message that arrives while the
     * game is in front is handed to Dot by the SDK's listener in the same form.
     */
    public static boolean setRemoteNotificationListener(final Dot activity) {
        RemoteNotification.setListener(new RemoteNotification.RemoteNotificationListener() {
            public void handleReceive(Context context, Intent intent) {
                // handleIntent receives the intent in the same shape as the launch intent of a
                // tapped notification.
                activity.handleIntent(intent);
            }
        });
        return true;
    }

    /** Dot starts no activity of the platform for a result. */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Region JP is the only one the SDK has. */
    public static boolean isJP() {
        return true;
    }

    public static boolean isJP_IGR() {
        return false;
    }

    public static void checkLoginStatus() {
        Ralnevan.checkLoginStatus();
    }

    /**
     * Listens for the SDK's login events on behalf of the callback; a required login opens the
     * login dialog.
     */
    public static void setPlatformProxyListener(Dot activity, final PlatformSuccessCallback callback) {
        // Removing the old listener first stops the SDK from also answering an earlier callback.
        if (platformListener != null) {
            Ralnevan.removePlatformListener(activity, platformListener);
        }
        platformListener = new Ralnevan.PlatformListener() {
            public void onLoginComplete(String userId) {
                callback.onSuccess();
            }

            public void onLoginCancel() {
                callback.onCancel();
            }

            public void onLoginError(Error error) {
                callback.onError(toPlatformError(error));
            }

            // A required login does not answer the callback; the dialog's outcome arrives later as
            // complete, cancel or error.
            public void onLoginRequired() {
                Ralnevan.showLoginDialog();
            }

            public void onSplashComplete() {
            }
        };
        Ralnevan.addPlatformListener(activity, platformListener);
    }

    /** The login result of the status check reaches the callback through the platform listener. */
    public static void platformLogin(Dot activity, PlatformSuccessCallback callback) {
        setPlatformProxyListener(activity, callback);
    }

    public static void platformLogout(Dot activity, final PlatformSuccessCallback callback) {
        Ralnevan.showLogoutDialog(new Ralnevan.OnLogoutComplete() {
            public void onSuccess() {
                callback.onSuccess();
            }

            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    public static void userUpgrade(Dot activity, final PlatformSuccessCallback callback) {
        // Dismissing the dialog is reported as success, whether or not the user upgraded.
        Ralnevan.openUpgradeDialog(Ralnevan.TargetUserGrade.DEFAULT, new Ralnevan.OnUpgradeDialogComplete() {
            public void onDismiss() {
                callback.onSuccess();
            }
        });
    }

    public static void getCurrentUser(final PlatformSuccessCallback callback) {
        // Only id, nickname and grade are requested, which are the fields PlatformUser is built
        // from.
        People.getCurrentUser(new User.Field[] {User.Field.ID, User.Field.NICKNAME, User.Field.GRADE}, new People.OnGetUserComplete() {
            public void onSuccess(User user) {
                callback.onSuccess(new PlatformUser(user.getId(), user.getNickname(), user.getGrade()));
            }

            public void onError(Error error) {
                callback.onError(toPlatformError(error));
            }
        });
    }

    public static void openUserProfile(Dot activity, String userId, PlatformSuccessCallback callback) {
        // Open is reported before the SDK call; on dismissal the callback hears onDismiss, and
        // then the dashboard listener hears the dismissal.
        dashboardOpened();
        Service.openUserProfile(userId, dashboardDismissed(callback));
    }

    public static void showCommunity(Dot activity, PlatformSuccessCallback callback) {
        dashboardOpened();
        Service.showCommunityUI(dashboardDismissed(callback));
    }

    public static void openBankDialog(Dot activity, PlatformSuccessCallback callback) {
        dashboardOpened();
        Service.showBankUi(dashboardDismissed(callback));
    }

    public static void platformContact() {
        openDocument(com.ralnevan.android.social.jp.Service.DocumentType.CONTACT);
    }

    public static void platformLegal() {
        openDocument(com.ralnevan.android.social.jp.Service.DocumentType.LEGAL);
    }

    private static void openDocument(com.ralnevan.android.social.jp.Service.DocumentType type) {
        dashboardOpened();
        // Documents have no caller callback, so a fresh PlatformSuccessCallback takes the
        // onDismiss. The JP service's own dismiss type is bridged to the shared handler.
        final Service.OnDialogComplete dismissed = dashboardDismissed(new PlatformSuccessCallback());
        com.ralnevan.android.social.jp.Service.openDocument(type, new com.ralnevan.android.social.jp.Service.OnDialogComplete() {
            public void onDismiss() {
                dismissed.onDismiss();
            }
        });
    }

    public static void getBalance(final PlatformSuccessCallback callback) {
        Account.getBalance(new Account.OnGetBalanceComplete() {
            public void onSuccess(int balance) {
                callback.onSuccess(balance);
            }

            public void onError(Error error) {
                callback.onError(toPlatformError(error));
            }
        });
    }

    /**
     * The coin balance drawn as a label of the rect's size (coin icon, then the number in the
     * rect's height), answered as a PNG data URL.
     */
    public static void getBalanceLabel(final Dot activity, final WGFViewRect rect, final PlatformSuccessCallback callback) {
        getBalance(new PlatformSuccessCallback() {
            @Override
            public void onSuccess(int balance) {
                // Both sizes are clamped to at least 1, because createBitmap throws for a zero
                // size.
                int width = Math.max(1, rect.width), height = Math.max(1, rect.height);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                int coinId = activity.getResources().getIdentifier("ralnevan_coin_white", "drawable", activity.getPackageName());
                // A missing drawable gives id 0, and the label is then drawn without an icon.
                Bitmap coin = coinId == 0 ? null : BitmapFactory.decodeResource(activity.getResources(), coinId);
                if (coin != null) {
                    canvas.drawBitmap(Bitmap.createScaledBitmap(coin, height, height, true), 0, 0, null);
                }
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setTextSize(height * 0.8f);
                // The coin is drawn square at the height, and the text starts 2 px to its right.
                // For example, a 120 by 30 rect gives a 30 by 30 coin and size-24 text from x 32,
                // with its baseline at y 24.
                canvas.drawText(String.valueOf(balance), height + 2, height * 0.8f, paint);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                // NO_WRAP keeps line breaks out of the data URL.
                callback.onSuccess("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            }

            @Override
            public void onError(PlatformError error) {
                callback.onError(error);
            }
        });
    }

    /** The platform's balance button drawn for the rect's size; it shows the balance and a tap opens the bank. */
    public static PlatformBalanceButton getBalanceButton(Dot activity, WGFViewRect rect) {
        JPBalanceButton button = new JPBalanceButton(activity);
        button.initialize(rect.width, rect.height);
        return new PlatformBalanceButton(button);
    }

    /** The observer is told (onSuccess()) whenever a closed transaction has changed the balance. */
    public static void addPlatformBalanceUpdateObserver(PlatformSuccessCallback observer) {
        balanceObserver = observer;
    }

    public static void removePlatformBalanceUpdateObserver() {
        balanceObserver = null;
    }

    /** The game server has closed a transaction, so the bank holds the new balance. */
    public static void notifyBalanceUpdate() {
        // With no observer set, the update is dropped.
        if (balanceObserver != null) {
            balanceObserver.onSuccess();
        }
    }

    /** Shows the platform's coin payment for a transaction the game server created. */
    public static void continueTransaction(Dot activity, String transactionId, final PlatformSuccessCallback callback) {
        Debit.continueTransaction(transactionId, new Debit.OnProcessTransactionWithDialogComplete() {
            public void onSuccess(Debit.Transaction transaction) {
                // Only the transaction's id is passed on.
                callback.onSuccess(new PlatformTransaction(transaction.getId()));
            }

            public void onCancel() {
                callback.onCancel();
            }

            public void onError(Error error) {
                callback.onError(toPlatformError(error));
            }
        });
    }

    public static void cancelTransaction(String transactionId, final PlatformSuccessCallback callback) {
        Debit.cancelTransaction(transactionId, new Debit.OnProcessTransactionComplete() {
            public void onSuccess(Debit.Transaction transaction) {
                callback.onSuccess(new PlatformTransaction(transaction.getId()));
            }

            public void onError(Error error) {
                callback.onError(toPlatformError(error));
            }
        });
    }

    /** Authorizes the game server's request token; the answer is the verifier. */
    public static void authorizeToken(String token, final PlatformSuccessCallback callback) {
        Auth.authorizeToken(token, new Auth.OnAuthorizeTokenComplete() {
            public void onSuccess(String verifier) {
                callback.onSuccess(verifier);
            }

            public void onError(Error error) {
                callback.onError(toPlatformError(error));
            }
        });
    }

    /**
     * Registers the player on the platform's login page with the page's nickname, birthday and
     * gender, in the SDK's login dialog. Once the player is logged in, the callback gets the user's
     * id, nickname and grade as a JSON fragment (onSuccess(String)); a cancelled login answers
     * onSuccess(), and errors carry a "reason" fragment.
     */
    public static void easyLoginInput(String nickname, String birthday, int gender, final PlatformSuccessCallback callback) {
        // An empty nickname fails at once with BAD_REQUEST, before any listener is registered.
        if (nickname == null || nickname.isEmpty()) {
            callback.onError(new PlatformError(ErrorMap.BAD_REQUEST, "\"reason\":\"nickname is empty\""));
            return;
        }
        final Dot activity = Dot.getAppController();
        // A listener separate from platformListener; each final event removes it before answering,
        // so it serves one login.
        final Ralnevan.PlatformListener loginListener = new Ralnevan.PlatformListener() {
            public void onLoginComplete(String userId) {
                Ralnevan.removePlatformListener(activity, this);
                getCurrentUser(new PlatformSuccessCallback() {
                    public void onSuccess(PlatformUser user) {
                        // For example, id "12", nickname "Aki" and grade 2 give
                        // "id":"12","nickname":"Aki","grade":2.
                        callback.onSuccess("\"id\":" + JSONObject.quote(user.getId()) + ",\"nickname\":"
                                + JSONObject.quote(user.getNickname()) + ",\"grade\":" + user.getGrade());
                    }

                    public void onError(PlatformError error) {
                        callback.onError(withReason(error));
                    }
                });
            }

            public void onLoginCancel() {
                Ralnevan.removePlatformListener(activity, this);
                callback.onSuccess();
            }

            public void onLoginError(Error error) {
                Ralnevan.removePlatformListener(activity, this);
                callback.onError(withReason(toPlatformError(error)));
            }

            // A required login needs no action here, because the login page is opened just below.
            public void onLoginRequired() {
            }

            public void onSplashComplete() {
            }
        };
        Ralnevan.addPlatformListener(activity, loginListener);
        try {
            JPLoginController login = (JPLoginController) LoginController.getInstance();
            // Marks the SDK's login controller as being in a login flow, then opens its sign-on
            // URL with nickname, birthday and gender added as query parameters.
            login.inLoginFlow = true;
            login.openSsoUrl(login.buildSsoUri(null, null).buildUpon().appendQueryParameter("nickname", nickname)
                    .appendQueryParameter("birthday", birthday).appendQueryParameter("gender", String.valueOf(gender)).build());
        } catch (SDKException e) {
            // If the controller throws, the listener is removed again and the error is reported as
            // the SDK not being initialized.
            Ralnevan.removePlatformListener(activity, loginListener);
            callback.onError(withReason(toPlatformError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e))));
        }
    }

    public static void getRemoteNotificationsEnabled(final PlatformSuccessCallback callback) {
        RemoteNotification.getRemoteNotificationsEnabled(new RemoteNotification.OnGetRemoteNotificationsEnabledComplete() {
            public void onSuccess(boolean enabled) {
                callback.onSuccess(enabled);
            }

            public void onError(Error error) {
                callback.onError(toPlatformError(error));
            }
        });
    }

    public static void setRemoteNotificationsEnabled(boolean enabled, final PlatformSuccessCallback callback) {
        RemoteNotification.setRemoteNotificationsEnabled(enabled, new RemoteNotification.OnSetRemoteNotificationsEnabledComplete() {
            public void onSuccess() {
                callback.onSuccess();
            }

            public void onError(Error error) {
                callback.onError(toPlatformError(error));
            }
        });
    }

    public static void setPlatformDashboardListener(PlatformDashboardListener listener, PlatformSuccessCallback callback) {
        dashboardListener = listener;
        // The callback is answered at once, because nothing here can fail.
        callback.onSuccess();
    }

    public static void resetPlatformDashboardListener() {
        dashboardListener = null;
    }

    public static void openPlayerInviter(String message, String imageUrl, final PlatformSuccessCallback callback) {
        dashboardOpened();
        // The dismiss handler is built once and called from the inviter's own onDismiss, while
        // sent invites go straight to the callback's onInviteSent.
        final Service.OnDialogComplete dismissed = dashboardDismissed(callback);
        Service.openPlayerInviter(message, imageUrl, new Service.OnPlayerInviterComplete() {
            public void onDismiss() {
                dismissed.onDismiss();
            }

            public void onInviteSent(List<String> recipientIds) {
                callback.onInviteSent(recipientIds);
            }
        });
    }

    public static String getMarketCode() {
        return String.valueOf(Ralnevan.getMarketCode());
    }

    public static String getSdkVersion() {
        return Ralnevan.getSdkVersion();
    }

    private static void dashboardOpened() {
        if (dashboardListener != null) {
            dashboardListener.onReceiveDashboardOpen();
        }
    }

    private static Service.OnDialogComplete dashboardDismissed(final PlatformSuccessCallback callback) {
        return new Service.OnDialogComplete() {
            public void onDismiss() {
                // The callback hears onDismiss before the dashboard listener hears the dismissal.
                callback.onDismiss();
                if (dashboardListener != null) {
                    dashboardListener.onReceiveDashboardDismiss();
                }
            }
        };
    }

    /** The error with its description as the "reason" member the page reads. */
    private static PlatformError withReason(PlatformError error) {
        // For example, the description bad "x" becomes "reason":"bad \"x\"", which the page reads
        // as a JSON member.
        return new PlatformError(error.getCode(), "\"reason\":" + JSONObject.quote(error.getDescription()));
    }

    private static PlatformError toPlatformError(Error error) {
        // A null error becomes code 0 with an empty description.
        return error == null ? new PlatformError(0, "") : new PlatformError(error.getCode(), error.getDescription());
    }
}
