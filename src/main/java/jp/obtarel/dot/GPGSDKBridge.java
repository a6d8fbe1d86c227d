/*
 * Connects the game to Google Play Games sign-in, achievements and leaderboards, and records a
 * successful sign-in as a boolean flag in private SharedPreferences. initialize must run first: it
 * sets the activity used for preferences and, if the flag is set, re-creates the helper to
 * reconnect. Sign-in results arrive through onSignInSucceeded and onSignInFailed, which report to
 * the static listener and then store or clear the flag. Each achievement, leaderboard and score
 * call is skipped unless isSignedIn is true.
 */
package jp.obtarel.dot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import jp.obtarel.platform.PlatformSuccessCallback;

/**
 * <p>
 * Bridge between the game and Google Play Game services.
 * 
 */
public class GPGSDKBridge extends BaseGameActivity {

  static final int          RC_RESOLVE           = 5000;
  static final int          RC_UNUSED            = 5001;
  static boolean            isGooglePlayServicesConnected       = false;

  /**
   * Context for the preference file; while it is null, the flag methods do nothing and
   * loadConnectFlag returns false.
   */
  private Dot mAppController = null;

  private static final String PREF_KEY           = "google_game_service_bridge_pref_key";
  private static final String CONNECT_FLAG_KEY   = "google_game_service_bridge_connect_flag_key";
  
  public void initialize(Dot activity) {
    this.mAppController = activity;
    if (hasConnectFlag() == true) {
      initHelper(mAppController); //Re-connect
    }
  }

  public static void onStartGPG(Activity activity) {
    onStartBridge(activity);
  }

  public static void onStopGPG() {
    onStopBridge();
  }

  public void signIn(Dot activity, PlatformSuccessCallback successCallback) {
    // The listener is static and kept after a result, so it also receives the outcome of any later
    // sign-in until another signIn replaces it.
    signInListener = successCallback;
    beginUserInitiatedSignIn(activity);
  }

  public void signOutFromGPG() {
    signOut();
    // Clearing the flag stops initialize from reconnecting on the next launch.
    clearConnectFlag();
  }
  
  public boolean isConnected() {
    return isSignedIn();
  }

  public void openAchievementUI(Dot activity) {
    if (isSignedIn() == true) {
      activity.startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), RC_UNUSED);
    }
  }

  public void unlockAchievement(Dot activity, String achievementID) {
    if (isSignedIn() == true) {
      Games.Achievements.unlock(getApiClient(), achievementID);
    }
  }

  public void incrementAchievement(Dot activity, String achievementID, int incrementNum) {
    if (isSignedIn() == true) {
      Games.Achievements.increment(getApiClient(), achievementID, incrementNum);
    }
  }
  
  public void openAllLeaderboardsUI(Dot activity) {
    if (isSignedIn() == true) {
      activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_UNUSED);
    }
  }

  public void openLeaderboardUI(Dot activity, String lid) {
    if (isSignedIn() == true) {
      activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), lid), RC_UNUSED);
    }
  }

  public void submitScore(String leaderboardID, long score) {
    if (isSignedIn() == true) {
      Games.Leaderboards.submitScore(getApiClient(), leaderboardID, score);
    }
  }

  public static void onActivityResultGPG(Dot activity, int requestCode,
      final int responseCode, Intent intent) {
    // On RESULT_RECONNECT_REQUIRED from one of the screens opened with RC_UNUSED, the bridge
    // disconnects and clears the flag, so no automatic reconnect happens at the next initialize.
    if (requestCode == RC_UNUSED && responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
      GPGSDKBridge gpgBridge = DotBootController.getGpgsdkBridge();
      if (gpgBridge != null) {
        gpgBridge.disconnect();
        gpgBridge.clearConnectFlag();
      }
    }
    
    // Every result, including the case handled above, is then passed to the game helper when one
    // exists.
    if (havingGameHelper() == true) {
      GameHelper gh = getGameHelper(activity);
      gh.onActivityResult(requestCode, responseCode, intent);
    }
      
  }

  private static PlatformSuccessCallback signInListener = null;

  @Override
  public void onSignInFailed() {
    if (signInListener != null) {
      GameHelper.SignInFailureReason sifr = getSignInError();
      if (sifr != null) {
          Log.e("GooglePlayService", "signIn failed:" + sifr.toString());
      }
      signInListener.onSuccess(false);
    }
    // Runs even without a listener, so a failed attempt never leaves the reconnect flag set.
    clearConnectFlag();
  }

  @Override
  public void onSignInSucceeded() {
    isGooglePlayServicesConnected = true;
    if (signInListener != null) {
      signInListener.onSuccess(true);
    }
    //After Connected, Save to Shared Preferences for create helper later
    storeConnectFlag(true);
  }
  
  public void storeConnectFlag(boolean value) {
    if (mAppController == null)
      return;
    
    SharedPreferences pref = mAppController.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    SharedPreferences.Editor edt = pref.edit();
    edt.putBoolean(CONNECT_FLAG_KEY, value);
    // commit saves synchronously on the calling thread.
    edt.commit();
  }
  
  public void clearConnectFlag() {
    if (mAppController == null)
        return;
    
    SharedPreferences pref = mAppController.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    SharedPreferences.Editor edt = pref.edit();
    // clear() empties the whole preference file rather than writing false; loadConnectFlag then
    // falls back to its false default.
    edt.clear();
    edt.commit();
  }
  
  public boolean hasConnectFlag() {
    boolean value = loadConnectFlag();
    return value;
  }
  
  public boolean loadConnectFlag() {
    boolean ret = false;
    
    if (mAppController == null)
        return ret;
    
    SharedPreferences pref = mAppController.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    ret = pref.getBoolean(CONNECT_FLAG_KEY, false);
    
    return ret;
  }
  
}
