/*
 * A lazily created, single shared controller that keeps at most one partial-view web dialog open
 * at a time. show dismisses any dialog that is showing, then builds a type-specific dialog on the
 * activity held by ActivityStorage. It then builds that type's URL from the param map and opens it
 * with SSO and auto-close on and cookie reading off. The dialog field is the state shared by show,
 * isShowing and dismiss.
 */
package com.ralnevan.android.ui;

import android.text.TextUtils;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.DialogParams;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PartialViewController {

  private static PartialViewController instance;

  public enum PartialViewType {
    FriendRequestSender,
    ShareMessage,
    UpgradeUser,
    PlayerInviter
  }

  private PartialViewController() { }

  public static PartialViewController getInstance() {
    if ( instance == null ) {
      instance = new PartialViewController();
    }
    return instance;
  }

  public void show(PartialViewType type, int requestCode, HashMap<String, Object> param) throws SDKException {
    // The old dialog is closed before the field is replaced, so two partial views are never left
    // open by this controller.
    if ( dialog != null && dialog.isShowing() ) {
      dialog.dismiss();
    }

    // For an unmatched type this stores null, which also clears any previous reference.
    dialog = createDialog(type, requestCode);
    if ( dialog == null ) {
      Logger.debug("PartialViewController", "Failed to create partial view dialog");
      return;
    }

    DialogParams dialogParams = new DialogParams();
    dialogParams.enableSSO = true;
    dialogParams.autoClose = true;
    dialogParams.readCookies = false;

    dialog.showWithUrl( buildUrl(type, param), dialogParams );
  }

  private PartialViewDialog dialog = null;
  private PartialViewDialog createDialog(PartialViewType type, int requestCode) throws SDKException {
    PartialViewDialog dialog = null;
    switch ( type ) {
      case FriendRequestSender:
        dialog = new FriendRequestSenderDialog( ActivityStorage.getInstance().getActivity(), requestCode);
        break;
      case ShareMessage:
        dialog = new ShareMessageDialog( ActivityStorage.getInstance().getActivity(), requestCode);
        break;
      case UpgradeUser:
        dialog = new UpgradeUserDialog( ActivityStorage.getInstance().getActivity(), requestCode);
        break;
      case PlayerInviter:
        dialog = new PlayerInviterDialog( ActivityStorage.getInstance().getActivity(), requestCode);
        break;
      default:
        Logger.debug("PartialViewController", "Invalid PartialViewType");
        break;
    }
    return dialog;
  }

  public boolean isShowing() {
    if (dialog != null && dialog.isShowing()) {
      return true;
    }
    return false;
  }

  public void dismiss() {
    // The reference is only cleared when the dialog is still showing; a dialog that closed itself
    // stays referenced until the next show.
    if (isShowing()) {
      dialog.dismiss();
      dialog = null;
    }
  }

  private String buildUrl(PartialViewType type, HashMap<String, Object> param) throws SDKException {
    String url = null;
    switch ( type ) {
      case FriendRequestSender:
        url = ServerConfig.getInstance().getAuthHost() + "/_pf_friend_request_sender?user_ids=";
        // Expects "userIds" to hold a List of String whose entries may each carry comma-separated
        // ids. For example, ["a, b", " c"] becomes "a,b,c", encoded as "a%2Cb%2Cc".
        List<String> userIds = splitNames((List<String>) param.get("userIds"));
        if ( userIds != null && userIds.size() > 0 ) {
          String idStr = "";
          for ( int idx = 0; idx < userIds.size() - 1; idx++ ) {
            idStr += userIds.get(idx);
            idStr += ",";
          }
          idStr += userIds.get(userIds.size() - 1);
          try {
            url += URLEncoder.encode(idStr, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        }
        else {
          // With no usable ids the URL still ends in "user_ids=" and the dialog opens with an
          // empty value.
          Logger.warn("PartialViewController", "No user IDs set");
        }
        break;

      case ShareMessage:
        url = ServerConfig.getInstance().getAuthHost() + "/_pf_share_message";
        String pictureUrl = (String) param.get("pictureUrl");
        String message    = (String) param.get("message");
        String title      = (String) param.get("title");
        try {
          // All three query keys are always present; a null value becomes an empty string rather
          // than dropping the key.
          url += "?img_path=" +  (pictureUrl != null ? URLEncoder.encode(pictureUrl, "UTF-8") : "")
              + "&title=" + (title != null ? URLEncoder.encode(title, "UTF-8") : "")
              + "&message=" + (message != null ? URLEncoder.encode(message, "UTF-8") : "");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        break;

      case UpgradeUser:
        // This type uses the CDN host rather than the auth host used by the other three types.
        url = ServerConfig.getInstance().getCdnHost() + "/_quick_upgrade_sdk_pf?grade=";
        Ralnevan.TargetUserGrade grade = (Ralnevan.TargetUserGrade) param.get("targetGrade");
        if ( grade != null ) {
          String specifiedGrade = "";
          switch ( grade ) {
            case GRADE3:
              specifiedGrade = "3";
              break;
            case GRADE2:
              specifiedGrade = "2";
              break;
            case DEFAULT:
              specifiedGrade = "none";
              break;
          }
          // For example, GRADE2 adds the grade's toString() followed by "&specified_grade=2". A
          // null grade leaves the URL ending in "grade=".
          url += grade.toString() + "&specified_grade=" + specifiedGrade;
        }
        else {
          Logger.error("PartialViewController", "Target user grade is empty");
        }
        break;

      case PlayerInviter:
        url = ServerConfig.getInstance().getAuthHost() + "/_player_inviter?";
        // The app id is appended without URL encoding, unlike the optional values that follow.
        url += "app_id=" + Platform.getInstance().getAppId();
        String defaultMessage        = (String) param.get("defaultMessage");
        String invitationPictureUrl  = (String) param.get("invitationPictureUrl");
        if (!TextUtils.isEmpty(defaultMessage)) {
          url += "&content=" + urlEncode(defaultMessage);
        }
        if (!TextUtils.isEmpty(invitationPictureUrl)) {
          url += "&image_url=" + urlEncode(invitationPictureUrl);
        }
        // A fixed character, percent-encoded as UTF-8, and emoji=1 are appended to every invite
        // URL whatever the params hold.
        url += "&_CODE=" + urlEncode("あ");
        url += "&emoji=1";
        break;

      default:
        Logger.debug("PartialViewController", "Invalid PartialViewType");
        break;
    }

    // An unmatched type returns null, which show passes to the dialog unchanged.
    Logger.verbose("PartialViewController", "URL: " + url);
    return url;
  }

  /**
   * Flattens comma-separated entries into single ids: a null list gives an empty list, null
   * entries are skipped, pieces made only of spaces are dropped, and the rest are trimmed. For
   * example, ["a, ,b", null] gives [a, b].
   */
  private List<String> splitNames(List<String> names) {
    List<String> result = new ArrayList<String>();
    if ( names != null ) {
      for ( String name : names ) {
        if ( name != null ) {
          for ( String individualName : name.split(",") ) {
            if ( !individualName.replaceAll(" ", "").isEmpty() ) {
              result.add( individualName.trim() );
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Package-private helper; it returns null only if UTF-8 encoding throws, and it is used only by
   * the invite URL.
   */
  String urlEncode(String str) {
    String encodedStr = null;
    try {
      encodedStr = URLEncoder.encode(str, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return encodedStr;
  }
}
