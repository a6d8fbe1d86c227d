/*
 * Opens one web-backed partial-view dialog at a time. showPartialView dismisses any dialog still
 * showing and builds the dialog for the requested type. It then assembles that type's page URL on
 * the configured API host from the parameter map. Finally it sets a ten-second load timeout, adds
 * the web view and optional close buttons to the dialog's content layout, shows the dialog and
 * starts the load. The manager is a lazily created shared instance, and currentDialog holds the
 * dialog from its latest call, or null after an unsupported type.
 */
package com.ralnevan.android.ui;

import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;

import app.activity.ActivityHolder;
import app.dialog.ServerSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class used for creating partial view dialog based on type
 */

public final class PartialViewManager {

	/**
	 * Created on the first getInstance call and reused after that; the field is public, so it can
	 * also be replaced directly.
	 */
	public static PartialViewManager instance = null;
    public PartialViewDialog currentDialog = null;
    
    public static PartialViewManager getInstance() {
        if (instance == null) {
            instance = new PartialViewManager();
        }
        return instance;
    }
    
    /**
     * Parameters are read by key for each type: userIds (a list of comma-separated id strings) for
     * friend requests; defaultMessage and invitationPictureUrl for the inviter; pictureUrl,
     * message and title for sharing; and targetGrade for upgrades.
     */
    public final void showPartialView(PartialViewController.PartialViewType type, int requestedFeature, HashMap parameters) throws SDKException {
        // A dialog is already displayed
        if (currentDialog != null && currentDialog.isShowing()) {
            // Only a dialog that is showing is dismissed; an earlier dialog that was created but
            // never shown is simply replaced.
            currentDialog.dismiss();
        }
        // Create the dialog for the type
        switch (type) {
            case FriendRequestSender:
            	currentDialog = new FriendRequestSenderDialog(ActivityHolder.getInstance().activity, requestedFeature);
                break;
            case PlayerInviter:
                currentDialog = new PlayerInviterDialog(ActivityHolder.getInstance().activity, requestedFeature);
                break;
            case ShareMessage:
            	currentDialog = new ShareMessageDialog(ActivityHolder.getInstance().activity, requestedFeature);
            	break;
            case UpgradeUser:
            	currentDialog = new UpgradeUserDialog(ActivityHolder.getInstance().activity, requestedFeature);
                break;
            default:
                // For any other type currentDialog becomes null and nothing is shown, even though
                // a showing dialog has already been dismissed above.
                currentDialog = null;
                break;
        }
        // show the dialog
        if (currentDialog != null) {
            String url = null;
            switch (type) {
                case FriendRequestSender:
                    final List<String> userIds = (List<String>) parameters.get("userIds");

                    String rootApiHost = ((ServerSettings)ServerConfig.getInstance()).apiHost;
                    final String FRIEND_INVITER_ENDPOINT = "/_pf_friend_request_sender";

                    // The parameter name stays in the URL even when no ids pass filtering; the
                    // page is then loaded with an empty user_ids value.
                    url = rootApiHost + FRIEND_INVITER_ENDPOINT + "?user_ids=";

                    final ArrayList<String> validUserIds = new ArrayList<String>();
                    if (userIds != null) {
                        for (final String userIdGroup : userIds) {
                            if (userIdGroup == null) {
                                continue;
                            }

                            // One list entry may hold several ids. Each entry is split on commas,
                            // pieces that are empty once spaces are removed are dropped, and the
                            // rest are trimmed, so ["a, b", null, " ,c"] yields a, b, c.
                            final String[] components = userIdGroup.split(",");
                            for (String userId : components) {
                                if (!userId.replaceAll(" ", "").equals("")) {
                                    validUserIds.add(userId.trim());
                                }
                            }
                        }
                    }

                    if (validUserIds.size() > 0) {
                        final StringBuilder userIdString = new StringBuilder();
                        for (int i = 0; i < validUserIds.size() - 1; i++) {
                            userIdString.append(validUserIds.get(i));
                            userIdString.append(",");
                        }
                        userIdString.append(validUserIds.get(validUserIds.size() - 1));

                        try {
                            // The whole joined string is encoded, so the commas are sent as %2C,
                            // giving user_ids=a%2Cb%2Cc.
                            url += URLEncoder.encode(userIdString.toString(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.w("PartialViewController", "No user IDs set");
                    }
                    break;
                case PlayerInviter:
                    String playerInviterEndpoint = ((ServerSettings)ServerConfig.getInstance()).apiHost + "/_player_inviter?app_id=";
                    url = playerInviterEndpoint;
                    url += Platform.getInstance().appId;

                    final String defaultMessage = (String) parameters.get("defaultMessage");
                    // content and image_url are appended only for non-empty values, each
                    // URL-encoded as UTF-8.
                    if (!TextUtils.isEmpty(defaultMessage)) {
                        url += "&content=";
                        try {
                            url += URLEncoder.encode(defaultMessage, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    final String invitationPictureUrl = (String) parameters.get("invitationPictureUrl");
                    if (!TextUtils.isEmpty(invitationPictureUrl)) {
                        url += "&image_url=";
                        try {
                            url += URLEncoder.encode(invitationPictureUrl, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    final StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(url);
                    // Every player-inviter URL gets _CODE and emoji=1; _CODE carries a fixed
                    // non-ASCII character, percent-encoded as UTF-8.
                    stringBuilder.append("&_CODE=");

                    String jsUnicodeString = null;
                    try {
                        jsUnicodeString = URLEncoder.encode("あ", "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    stringBuilder.append(jsUnicodeString);
                    stringBuilder.append("&emoji=1");
                    url = stringBuilder.toString();
                    break;
                case ShareMessage:
                    url = ((ServerSettings)ServerConfig.getInstance()).apiHost + "/_pf_share_message";
                    final String pictureUrl = (String) parameters.get("pictureUrl");
                    final String message = (String) parameters.get("message");
                    final String title = (String) parameters.get("title");

                    try {
                    // All three parameters are always present, and a null value becomes empty, as
                    // in ...&title=&message=.... If encoding throws, url stays the bare path with
                    // no query.
                    url = url + "?img_path=" + (pictureUrl != null ? URLEncoder.encode(pictureUrl, "UTF-8") : "") +
                                "&title=" + (title != null ? URLEncoder.encode(title, "UTF-8") : "") +
                                "&message=" + (message != null ? URLEncoder.encode(message, "UTF-8") : "");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case UpgradeUser:
                    // Like the other types, this URL is built on apiHost.
                    url = ((ServerSettings)ServerConfig.getInstance()).apiHost + "/_quick_upgrade_sdk_pf?grade=";
                    Ralnevan.TargetUserGrade targetGrade = null;
                    targetGrade = (Ralnevan.TargetUserGrade) parameters.get("targetGrade");
                    // Without a targetGrade the case ends here, and the prefix ending in grade= is
                    // loaded as it is.
                    if(targetGrade == null) {
                    	Log.e("PartialViewController", "Target user grade is empty");
                    	break;
                    }
                    String specifiedGrade = "";
                    // DEFAULT maps to none, GRADE2 to 2 and GRADE3 to 3; any other grade leaves
                    // specified_grade empty.
                    switch (targetGrade) {
                                        	case DEFAULT:
                                        		specifiedGrade = "none";
                                        		break;
                                        	case GRADE2:
                                        		specifiedGrade = "2";
                                        		break;
                                        	case GRADE3:
                                        		specifiedGrade = "3";
                                        		break;
                    }
                    
                    // grade= receives targetGrade's toString value, while specified_grade gets the
                    // mapped value. With the default enum toString, GRADE2 gives
                    // grade=GRADE2&specified_grade=2.
                    url += targetGrade;
                    url += ("&specified_grade=" + specifiedGrade);
                    break;
            }
            // When the dialog has no web client, nothing is added, shown or loaded; only a warning
            // is logged.
            if (currentDialog.webClient == null) {
                Log.w("PartialViewDialog","No WebView client is set!");
            } else {
            	
                // Request timeout
            	if (currentDialog.webClient != null) {
            		// Setup request timeout callback
                    currentDialog.webClient.timeoutMillis = 10000;
                    // The client is given a 10000 ms (ten-second) limit, and this callback cancels
                    // the dialog when it is invoked.
                    currentDialog.webClient.loadCallback = new RequestTimeoutCallback(currentDialog);
            	}                                 
                // layout webview
            	currentDialog.contentLayout.addView(currentDialog.webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                // layout the buttons
                if (currentDialog.closeButtonLayout != null) {
                	// Added after the web view, so the buttons are drawn above it; both fill the
                	// content layout.
                	currentDialog.contentLayout.addView(currentDialog.closeButtonLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                }
                currentDialog.show();
                // url is set by every supported type in the switch above, including the early exit
                // for a missing grade.
                currentDialog.webClient.loadUrl(url, null);
            }
        }
    }
}
