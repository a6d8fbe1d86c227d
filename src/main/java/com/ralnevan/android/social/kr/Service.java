package com.ralnevan.android.social.kr;

import android.app.Activity;

import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.jp.CommunityButtonController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.ui.PartialViewController;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Logger;

import app.support.CompletionEvent;
import app.support.DialogListenerBase;
import app.support.DialogRegistry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public final class Service {

    /**
     * Open document page in Ralnevan dashboard
     * @param documentType one type of {@link com.ralnevan.android.social.kr.Service.DocumentType}
     * @param callback used to notify current view dismissed
     */
    public static void openDocument(DocumentType documentType, OnDialogComplete callback) {

        String url;

        // A null documentType throws NullPointerException at this switch rather than reaching the
        // default branch.
        switch (documentType) {
        case CONTACT:
            url = "/thisgame/inquiry";
            break;
        case AGREEMENT:
            url = "/thisgame/agreement";
            break;
        case SMS_VERIFICATION:
            url = "/thisgame/user_verification";
            break;
        // Unknown types return without calling the callback, so a caller waiting on onDismiss will
        // not be notified.
        default:
            Logger.warn("KR::Service", "unknown documemnt type:" + documentType);
            return;
        }

        openDocument(url, callback);
    }

    /**
     * Open document page in Ralnevan dashboard
     * @param url path to the document page, combines with Ralnevan dashboard host
     * @param callback used to notify current view dismissed
     */
    public static void openDocument(String url, OnDialogComplete callback) {
        openDashboardPage(url, false, callback);
    }

    public static void openDashboardPage(
            String path, boolean isFullURL, final DismissCallback dismissCallback) {
        try {
            // A random id ties the dismiss event to this request; events carrying another
            // response_id are ignored, so concurrent pages do not trigger each other's callbacks.
            final String requestId = UUID.randomUUID().toString();
            //need to catch dismiss event so that we can call the callback
            DialogListenerBase dismissListener = new DialogListenerBase() {
                public final void onEvent(CompletionEvent event) {
                    String responseId = event.name;
                    if (requestId.equals(responseId)) {
                        DialogRegistry.getInstance().removeObserver(requestId);
                    }
                    // A null dismissCallback is allowed; the page still opens and dismissal is
                    // simply not reported.
                    if (requestId.equals(responseId) && dismissCallback != null) {
                        dismissCallback.onDismiss();
                    }
                }
            };

            String gameId = Platform.getInstance().getAppId();

            String encodedPath = path;
            if (!isFullURL) {
                // Relative paths go through the redirect endpoint with the path URL-encoded, e.g.
                // "/thisgame/inquiry" becomes "path=%2Fthisgame%2Finquiry"; gameId is appended
                // unencoded.
                encodedPath = "/_sdk_page_redirect?path=" + URLEncoder.encode(encodedPath, "UTF-8") + "&app_id=" + gameId;
            }

            // A full URL already names its host and opens as given; a path is appended to the
            // server URL.
            String url = isFullURL ? encodedPath : ServerConfig.getInstance().getApiHost() + encodedPath;

            //open the page in the dashboard
            RalnevanDashboardActivity.openDashboard(
                            requestId,
                            url,
                            dismissListener);
            
        } catch (SDKException e) {
            // On failure the callback is invoked at once so callers always receive exactly one
            // dismiss, whether or not the page opened.
            e.printStackTrace();
            //handle SDK Exception here
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            //in the unlikely event we cannot encode the parameters
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
        }
    }
    
    /**
     * Callback for dismiss event.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    public enum DocumentType {
        /**
         * 規約ページ
         */
        AGREEMENT,
        /**
         * お問い合わせフォーム
         */
        CONTACT,
        /**
         * ユーザー認証
         */
        SMS_VERIFICATION
    }

    /**
     * Redeclares onDismiss only to give document callbacks their own type; any OnDialogComplete
     * can be passed wherever a DismissCallback is expected.
     */
    public static interface OnDialogComplete extends DismissCallback {
        void onDismiss();
    }
    
    /**
     * コミュニティボタンを表示する時の位置指定。スクリーンの上か下、両スイッチのセットで２×２の位置管理
     */
    public enum Gravity {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    /**
     * コミュニティボタンを表示する。
     */
    public static void showCommunityButton(Activity activity,
                                           Gravity g,
                                           String theme) {
        // TOP_LEFT is also the fallback if a new Gravity value is added without a matching case; a
        // null g throws at the switch.
        com.ralnevan.android.jp.widget.CommunityButton.Gravity jpGravity = com.ralnevan.android.jp.widget.CommunityButton.Gravity.TOP_LEFT;
        switch (g) {
            case TOP_RIGHT:
                jpGravity = com.ralnevan.android.jp.widget.CommunityButton.Gravity.TOP_RIGHT;
                break;
            case BOTTOM_LEFT:
                jpGravity = com.ralnevan.android.jp.widget.CommunityButton.Gravity.BOTTOM_LEFT;
                break;
            case BOTTOM_RIGHT:
                jpGravity = com.ralnevan.android.jp.widget.CommunityButton.Gravity.BOTTOM_RIGHT;
                break;
            case TOP_LEFT:
                jpGravity = com.ralnevan.android.jp.widget.CommunityButton.Gravity.TOP_LEFT;
                break;
        }

        CommunityButtonController.getInstance().showButton(activity, jpGravity, theme);
    }

    /**
     * コミュニティボタンを消す。
     */
    public static void hideCommunityButton() {
        CommunityButtonController.getInstance().hideButton();
    }

    /**
     * interface to provide a callback to openFriendRequestSender.
     */
    public interface OnFriendRequestComplete extends com.ralnevan.android.social.jp.Service.FriendRequestCallback {
        public void onDismiss(ArrayList<String> ralnevanIds);
    }

    /**
     * Opens the Ralnevan Friend Request Sender to send friend request 
     * to people from your game.
     */
    public static void openFriendRequestSender(final ArrayList<String> userIds, final OnFriendRequestComplete callback) {
        // The callback is registered before show() so the partial view can find it by id; on
        // SDKException it is still left in the registry.
        int callbackID = CallbackRegistry.getInstance().push(callback);
        PartialViewController controller = PartialViewController.getInstance();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userIds", userIds);
        try {
            controller.show(PartialViewController.PartialViewType.FriendRequestSender,
                callbackID, params);
        } catch (com.ralnevan.android.lang.SDKException e) {
            e.printStackTrace();
            if (callback != null) {
                // On failure the callback gets an empty list, so a non-null list always reaches
                // onDismiss.
                callback.onDismiss(new ArrayList<String>());
            }
        }
    }

    /**
     * interface to provide a callback to {@link Service#shareMessage(String, String, String, Service.OnShareMessageComplete)}
     */
    public static interface OnShareMessageComplete extends com.ralnevan.android.social.jp.Service.ShareMessageCallback {
        public void onDismiss();
    }

    /**
     * Share something in Dashboard message/newsfeed.
     */
    public static void shareMessage(String message, String title, String pictureUrl, final OnShareMessageComplete callback) {
        // Registered before show() so the partial view can look it up by id; on SDKException the
        // entry stays in the registry.
        int callbackID = CallbackRegistry.getInstance().push(callback);
        PartialViewController controller = PartialViewController.getInstance();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("message", message);
        params.put("title", title);
        params.put("pictureUrl", pictureUrl);

        try {
            controller.show(PartialViewController.PartialViewType.ShareMessage, callbackID, params);
        }  catch (com.ralnevan.android.lang.SDKException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onDismiss();
            }
        }
    }
}
