/*
 * Connects the app to a Facebook SDK session. It opens a read or publish session, keeps it in the
 * static mSession, and runs Graph requests, permission requests and a requests dialog against it,
 * forwarding each SDK result to a small listener interface. Each Graph, permission and dialog call
 * first checks that mSession exists and is open, and otherwise does nothing or returns false or
 * null. initFacebookBridge must run first, because it installs the shared status callback that the
 * open requests attach; that callback reports OPENED or CLOSED_LOGIN_FAILED to the listener kept
 * in mStateListenew. Sessions built by the open methods keep their token in memory through the
 * inner caching strategy.
 */
package jp.obtarel.dot;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;

import com.facebook.AccessTokenSource;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.facebook.widget.WebDialog.RequestsDialogBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FacebookBridge {
	/**
	 * Shared by all instances; set by the open methods and by session restore, and cleared by
	 * close and closeAndClearTokenInformation.
	 */
	private static Session mSession = null;
	/**
	 * Listener from the latest openSessionForRead or openSessionForPublish call; the shared status
	 * callback reports to it.
	 */
	static stateListener mStateListenew = null;

	private static final String TOKEN_CACHE_NAME_KEY = "TokenCacheName";
	static Session.StatusCallback sessionStatusCallback = null;

	static final int PICK_FRIENDS_ACTIVITY = 1;
	public int callbackId = 0;
	private TokenCachingStrategy tokenCache = null;
	private String accessToken = null;
	private long accessExpiresMillisecondsAfterEpoch = 0;
	/**
	 * Permission list copied from the last saved token bundle and handed back by load.
	 */
	private String[] pendingAuthorizationPermissions = null;
	private long lastAccessUpdateMillisecondsAfterEpoch = 0;

	/**
	 * Created lazily once per bridge instance, so tokens saved through one instance are not seen
	 * by another.
	 */
	private TokenCachingStrategy getTokenCache() {
		if (tokenCache == null) {
			tokenCache = new SetterTokenCachingStrategy();
		}
		return tokenCache;
	}
	
	/**
	 * Copies the list element by element into an array of the same size.
	 */
	private static String[] stringArray(List<String> list) {
		String[] array = new String[list.size()];
		if (list != null) {
			for (int i = 0; i < array.length; ++i) {
				array[i] = list.get(i);
			}
		}
		return array;
	}
	
	private static List<String> stringList(String[] array) {
		// A null array becomes an empty list; otherwise the list is a fixed-size view backed by
		// the array.
		return array != null ? Arrays.asList(array) : Collections.<String> emptyList();
	}
	
	public interface graphUserListener {
		void onCompletedGraphUser(GraphUser user, Response response);
	}
	public interface stateListener {
		void onSessionState(SessionState state);
	}
	public interface requestListener {
		void onCompleted(Response response);
	}
	public interface userListListener {
		void onCompletedGraphUserList(List<GraphUser> users, Response response);
	}
	public interface placeListListener {
		void onCompletedPlacesList(List<GraphPlace> places, Response response);
	}
	public interface requestDialogListener {
		void onCompleted(String requestid);
	}
	
	public void excuteFacebookLogin(final Dot appController, final stateListener callback) {

		// Opens the SDK's active session with the login UI allowed and passes every state change
		// to callback; the session is not stored in mSession, which the request methods check.
		Session.openActiveSession(appController, true, new Session.StatusCallback() {

			// callback when session changes state
			public void call(final Session session, final SessionState state, final Exception exception) {
				callback.onSessionState(state);
			}
		});
	}
	
	public void openSessionForRead(final Dot appController, final String fb_ApplicationId, final stateListener callback) {

		mStateListenew = callback;
		Session session = Session.getActiveSession();
		// Any existing session that is not open is closed and its token cleared before a fresh one
		// is built.
		if ((session == null) || (session.isOpened() != true)) {
			// No session or session is closed
			if (session != null) {
				session.closeAndClearTokenInformation();
			}
			String[] parts = { "basic_info" };
			List<String> list = Arrays.asList(parts);
			// Asks only for basic_info, trying single sign-on first with a fallback; the status
			// callback must already be set by initFacebookBridge, or this passes null.
			Session.OpenRequest openRequest = new Session.OpenRequest(appController).setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK)
																					.setPermissions(list)
																					.setCallback(getSessionStatusCallback());

			// The new session uses this instance's in-memory token cache and the given app ID, and
			// is stored in mSession before it is opened so the request methods can reach it.
			setmSession(new Session.Builder(appController).setTokenCachingStrategy(getTokenCache())
														.setApplicationId(fb_ApplicationId)
														.build());
			getmSession().openForRead(openRequest);

		} else {
			// An already open active session is reported at once with its current state, without
			// opening a new one.
			callback.onSessionState(session.getState());
		}
	}

	public void openSessionForPublish(final Dot appController, final String fb_ApplicationId, final stateListener callback) {

		mStateListenew = callback;
		Session session = Session.getActiveSession();
		if ((session == null) || (session.isOpened() != true)) {

			// No session or session is closed
			if (session != null) {
				session.closeAndClearTokenInformation();
			}
			// Same flow as openSessionForRead but asks for publish_actions; unlike it, an already
			// open session produces no callback.
			String[] parts = { "publish_actions" };
			List<String> list = Arrays.asList(parts);
			Session.OpenRequest openRequest = new Session.OpenRequest(appController).setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK)
																					.setPermissions(list)
																					.setCallback(getSessionStatusCallback());

			setmSession(new Session.Builder(appController).setTokenCachingStrategy(getTokenCache()).setApplicationId(fb_ApplicationId).build());

			getmSession().openForPublish(openRequest);

		}
	}

	public void getGraphUser(final graphUserListener callback) {

		if (getmSession() != null && getmSession().isOpened() == true) {
			// Fetches the logged-in user's profile asynchronously; when the session is missing or
			// not open, the callback is never called.
			Request.executeMeRequestAsync(getmSession(), new Request.GraphUserCallback() {
				public void onCompleted(GraphUser user,	Response response) {
					callback.onCompletedGraphUser(user, response);
				}
			});
		}
	}
	
	public void getGraphUserList(final userListListener callback) {

		if (getmSession() != null && getmSession().isOpened() == true) {
			// Fetches the user's friends; results and errors both arrive in the Response passed on
			// to callback.
			Request.executeMyFriendsRequestAsync(getmSession(), new Request.GraphUserListCallback() {
				@Override
				public void onCompleted( List<GraphUser> users, Response response) {
					callback.onCompletedGraphUserList(users, response);
				}
			});
		}
	}
	
	public void executeUploadPhotoRequestAsync(final Bitmap bitmap, final requestListener callback) {

		if (getmSession() != null && getmSession().isOpened() == true) {
			// Uploads the bitmap as a photo; the callback is reached only when the session check
			// passes.
			Request.executeUploadPhotoRequestAsync(getmSession(), bitmap, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					callback.onCompleted(response);
				}
			});
		}
	}
	
	public void executeUploadPhotoRequestAsync(final File file, final requestListener callback) throws FileNotFoundException {

		if (getmSession() != null && getmSession().isOpened() == true) {
			// File variant of the upload; a FileNotFoundException for the file propagates to the
			// caller.
			Request.executeUploadPhotoRequestAsync(getmSession(), file, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					callback.onCompleted(response);
				}
			});
		}
	}
	
	public void executeGraphPathRequestAsync(String graphpath, final requestListener callback) {

		if (getmSession() != null && getmSession().isOpened() == true) {
			// Requests the given Graph path, e.g. "me/friends", and passes the raw Response on.
			Request.executeGraphPathRequestAsync(getmSession(),graphpath, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					callback.onCompleted(response);
				}
			});
		}
	}
	
	public void executePlacesSearchRequestAsync(final Location location, final int radiusInMeters, final int resultsLimit, final String searchText, final placeListListener callback) {

		if (getmSession() != null && getmSession().isOpened() == true) {
			// Searches places around location within radiusInMeters, returning at most
			// resultsLimit entries matching searchText.
			Request.executePlacesSearchRequestAsync(getmSession(), location, radiusInMeters, resultsLimit, searchText, new Request.GraphPlaceListCallback() {
				@Override
				public void onCompleted(List<GraphPlace> places, Response response) {
					callback.onCompletedPlacesList(places, response);
				}
			});
		}
	}
	
	public void executeStatusUpdateRequestAsync(final String status, final requestListener callback) {

		if (getmSession() != null && getmSession().isOpened() == true) {
			// Posts through mSession, the same session the guard checks.
			Request.executeStatusUpdateRequestAsync(getmSession(), status, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					callback.onCompleted(response);
				}
			});
		}
	}

	public boolean hasPublishPermission(final String publishpermission) {

		if (getmSession() != null && getmSession().isOpened() == true) {
			// True only when the open session's granted permissions contain the given name
			// exactly.
			return getmSession().getPermissions().contains(publishpermission);
		}
		return false;
	}
	
	public void requestNewPublishPermissions(final Dot appController, final List<String> publishpermission) {

		if (getmSession() != null && getmSession().isOpened() == true) {
			// Request code 100 is shared with setPermissions, so results of both come back under
			// the same code.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(appController, publishpermission).setRequestCode(100);
			newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
			getmSession().requestNewPublishPermissions(newPermissionsRequest);
		}
	}
	
	public void setPermissions(final Dot appController, final List<String> ReadPermissions) {

		if (getmSession() != null && getmSession().isOpened() == true) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(appController, ReadPermissions).setRequestCode(100);
			newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
			// Requests additional read permissions on the open session, using the same request
			// code 100.
			getmSession().requestNewReadPermissions(newPermissionsRequest);
		}
	}

	public boolean isSessionOpened() {

		if (getmSession() != null && getmSession().isOpened() == true) {
			return getmSession().isOpened();
		}
		return false;
	}
	public String getApplicationId() {

		if (getmSession() != null && getmSession().isOpened() == true) {
			return getmSession().getApplicationId();
		}
		return null;
	}
	public String getAccessToken() {

		if (getmSession() != null && getmSession().isOpened() == true) {
			return getmSession().getAccessToken();
		}
		return null;
	}
	
	public Date getExpirationDate() {

		if (getmSession() != null && getmSession().isOpened() == true) {
			java.util.Date expirationDate = getmSession().getExpirationDate();
			// Converts to java.sql.Date by milliseconds; a null expiry stays null.
			return expirationDate != null ? new Date(expirationDate.getTime()) : null;
		}
		return null;
	}
	
	@SuppressWarnings("rawtypes")
	public List getPermissions() {

		if (getmSession() != null && getmSession().isOpened() == true) {
			// Returns null rather than an empty list when there is no open session.
			return getmSession().getPermissions();
		}
		return null;
	}
	
	public void close() {
		if (getmSession() != null) {
			getmSession().close();
		}
		// mSession is cleared even when it was already null, so later requests are skipped until a
		// session is opened or restored.
		setmSession(null);
	}
	
	public void closeAndClearTokenInformation() {
		if (getmSession() != null) {
			// For sessions built by the open methods, this also clears the in-memory token, so
			// load then returns an empty bundle.
			getmSession().closeAndClearTokenInformation();
		}
		setmSession(null);
	}
	
	public void sendRequestDialog(final Dot appController, String fb_title, String fb_message, final requestDialogListener callback) {

        Bundle params = new Bundle();
        // The message is set even when no session is open; in that case no dialog is shown and
        // callback is never called.
        params.putString("message", fb_message);

		if (getmSession() != null && getmSession().isOpened() == true) {
	        RequestsDialogBuilder reqDialog = new WebDialog.RequestsDialogBuilder(appController, getmSession(), params);
	        reqDialog.setTitle(fb_title);
	        WebDialog requestsDialog = reqDialog.setOnCompleteListener(new OnCompleteListener() {

	                        @Override
	                        public void onComplete(Bundle values,
	                            FacebookException error) {
	                            // Cancellation and every other error both report null to callback.
	                            if (error != null) {
	                                if (error instanceof FacebookOperationCanceledException) {
	                                    callback.onCompleted(null);
	                                }
	                                else {
	                                    callback.onCompleted(null);
	                                }
	                            }
	                            else {
	                                final String requestId = values.getString("request");
	                                if (requestId != null) {
	                                	final String temp = values.toString();
	                                	// Keeps the bundle's string form minus its first 7
	                                	// characters and its last one, e.g. a 20-character string
	                                	// yields the 12 characters at indices 7 to 18; a result
	                                	// without a request ID reports null.
	                                	final String cutJSON = temp.substring(7, temp.length()-1);
	                                    callback.onCompleted(cutJSON);
	                                } else {
	                                    callback.onCompleted(null);
	                                }
	                            }   
	                        }
	                    })
	                    .build();
	        requestsDialog.show();

	        
		}

	} 
	public static void saveSession(Bundle outState) {
	    // Writes mSession's state into outState for initFacebookBridge to restore.
	    Session.saveSession(getmSession(), outState);
	}
	
	public static void initFacebookBridge(Dot appController, Bundle savedInstanceState) {

	    setSessionStatusCallback(new Session.StatusCallback() {
			public void call(final Session session,	final SessionState state, final Exception exception) {
				// Only OPENED and CLOSED_LOGIN_FAILED reach the listener, but every state makes
				// this session the SDK's active one.
				if (mStateListenew != null && (state == SessionState.OPENED || state == SessionState.CLOSED_LOGIN_FAILED)) {
					mStateListenew.onSessionState(state);
				}
				Session.setActiveSession(session);
			}
		});

		if (savedInstanceState != null) {
			// The cache name comes from the bundle under TokenCacheName, and the restored session
			// replaces mSession with the shared callback attached.
			String tokenCacheName = savedInstanceState.getString(TOKEN_CACHE_NAME_KEY);

			TokenCachingStrategy restoredCache = new SharedPreferencesTokenCachingStrategy(appController, tokenCacheName);

			setmSession(Session.restoreSession(appController, restoredCache, getSessionStatusCallback(), savedInstanceState));

		}
	}


	public static Session getmSession() {
		return mSession;
	}

	public static void setmSession(Session mSession) {
		FacebookBridge.mSession = mSession;
	}

	public static StatusCallback getSessionStatusCallback() {
		return sessionStatusCallback;
	}

	public static void setSessionStatusCallback(StatusCallback sessionStatusCallback) {
		FacebookBridge.sessionStatusCallback = sessionStatusCallback;
	}
	
	private class SetterTokenCachingStrategy extends TokenCachingStrategy {

		@Override
		public Bundle load() {
			Bundle bundle = new Bundle();

			// Without a token the bundle is empty, so clear, which nulls only accessToken, is
			// enough to hide the remaining fields.
			if (accessToken != null) {
				TokenCachingStrategy.putToken(bundle, accessToken);
				TokenCachingStrategy.putExpirationMilliseconds(bundle, accessExpiresMillisecondsAfterEpoch);
				TokenCachingStrategy.putPermissions(bundle, stringList(pendingAuthorizationPermissions));
				// Every loaded token is labelled as coming from a web view, whatever its real
				// source.
				TokenCachingStrategy.putSource(bundle, AccessTokenSource.WEB_VIEW);
				TokenCachingStrategy.putLastRefreshMilliseconds(bundle, lastAccessUpdateMillisecondsAfterEpoch);
			}
			return bundle;
		}

		@Override
		public void save(Bundle bundle) {
			// Copies the four token fields out of the bundle into the bridge's fields, replacing
			// any earlier values.
			accessToken = TokenCachingStrategy.getToken(bundle);
			accessExpiresMillisecondsAfterEpoch = TokenCachingStrategy.getExpirationMilliseconds(bundle);
			pendingAuthorizationPermissions = stringArray(TokenCachingStrategy.getPermissions(bundle));
			lastAccessUpdateMillisecondsAfterEpoch = TokenCachingStrategy.getLastRefreshMilliseconds(bundle);
		}

		@Override
		public void clear() {
			accessToken = null;
		}
	}
}
