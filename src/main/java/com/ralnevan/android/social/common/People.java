package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.User;
import com.ralnevan.android.utils.ErrorMap;

import app.social.SocialUtils;
import app.social.GetUserHandler;
import app.social.GetUsersHandler;

import app.rpc.RequestClient;

import java.util.ArrayList;
import java.util.Iterator;

import app.support.ApiProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves users in SNS.
 *
 * @remark Use getCurrentUser(), getFriends() or getUsers() to get concrete user
 *         objects.
 */
public class People {
  /**
   * Interface to handle the response from People.getCurrentUser() and
   * People.getUser() operations.
   *
   */
  public interface OnGetUserComplete {
    /**
     * Triggered when the operation failed.
     *
     * @param error
     *          The error.
     */
    void onError(Error error);

    /**
     * Triggered when target user retrieved successfully.
     *
     * @param u
     *          Target user.
     */
    void onSuccess(final User u);
  }

  /**
   * Interface to handle the response from People.getFriends() and
   * People.getUsers() operations.
   *
   */
  public interface OnGetUsersComplete {
    /**
     * Triggered when the operation failed.
     *
     * @param error
     *          The error.
     */
    void onError(Error error);

    /**
     * Triggered when target users retrieved.
     *
     * @param users
     *          Users list.
     * @param pagingResult
     *          status data of current paging.
     */
    void onSuccess(final ArrayList<User> users, final PagingResult pagingResult);
  }

  /**
   * Asynchronous operation to get current user.
   *
   * @remark This operation return the currently logged in user.
   *
   * @param fields
   *          Fields to include in the response.
   * @param listener
   *          The completion handler which is called when the response received.
   */
  public static void getCurrentUser(final User.Field[] fields,
      final OnGetUserComplete listener) {
    try {
      final RequestClient requestClient = ApiProvider.createClient();
      final JSONObject payload = new JSONObject();
      // "@me" asks the server for the logged-in user instead of a specific ID.
      payload.put("userId", "@me");
      payload.put("fields",
          User.fieldsToJsonArray(SocialUtils.withDefaultFields(fields)));
      requestClient.callMethod("people.get", payload,
          new GetUserHandler(listener));
    } catch (final JSONException ex) {
      listener.onError(new Error(ErrorMap.BAD_REQUEST));
    } catch (final SDKException e) {
      listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
    }
  }

  /**
   * Asynchronous operation to get friends user information.
   *
   * @remark This operation return the friend list of given user.
   *
   * @param userId
   *          User ID to get friends data
   * @param fields
   *          Fields to include in the response.
   * @param pagingOption
   *          Paging parameter to get users. If null is passed, a default
   *          paging option is used.
   * @param listener
   *          The completion handler which is called when the response received.
   */
  public static void getFriends(final String userId,
      final User.Field[] fields, final PagingOption pagingOption,
      final OnGetUsersComplete listener) {

    // Both validation failures report code 400 and return before any request is built, so no
    // network call is made for a bad ID.
    if (userId == null) {
      final Error param = new Error();
      param.setCode(400);
      param.setDescription("UserID is empty");
      listener.onError(param);
      return;
    }
    if (SocialUtils.isNotNumericId(userId)) {
      final Error param = new Error();
      param.setCode(400);
      param.setDescription("Illegal userId format");
      listener.onError(param);
      return;
    }

    // A null paging option is replaced with a fresh default; a non-null one passed by the caller
    // is modified in place below.
    PagingOption tmpPagingOption = pagingOption;

    if (tmpPagingOption == null) {
      tmpPagingOption = new PagingOption();
    }

    // Start is 1-based on the wire, so an unset start of 0 is raised to 1; other values, including
    // negatives, pass through unchanged.
    if (tmpPagingOption.start == 0) {
      tmpPagingOption.start = 1;
    }

    try {
      final RequestClient requestClient = ApiProvider.createClient();
      final JSONObject payload = new JSONObject();

      payload.put("startIndex", tmpPagingOption.start);
      payload.put("count", tmpPagingOption.count);
      payload.put("fields",
          User.fieldsToJsonArray(SocialUtils.withDefaultFields(fields)));
      payload.put("userId", userId);
      // "@friends" selects the friend group of userId instead of the user itself.
      payload.put("groupId", "@friends");

      requestClient.callMethod("people.get", payload,
          new GetUsersHandler(listener));
    } catch (final JSONException ex) {
      listener.onError(new Error(ErrorMap.BAD_REQUEST));
    } catch (final SDKException e) {
      listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
    }
  }

  /**
   * Asynchronous operation to get friends with game user information.
   *
   * @remark This operation return the friend list of given user playing same
   *         game.
   *
   * @param userId
   *          User ID to get friends data
   * @param fields
   *          Fields to include in the response.
   * @param pagingOption
   *          Paging parameter to get users. If null is passed, a default
   *          paging option is used.
   * @param listener
   *          The completion handler which is called when the response received.
   */
  public static void getFriendsWithGame(final String userId,
      final User.Field[] fields, final PagingOption pagingOption,
      final OnGetUsersComplete listener) {

    if (userId == null) {
      final Error param = new Error();
      param.setCode(400);
      param.setDescription("UserID is empty");
      listener.onError(param);
      return;
    }
    if (SocialUtils.isNotNumericId(userId)) {
      final Error param = new Error();
      param.setCode(400);
      param.setDescription("Illegal userId format");
      listener.onError(param);
      return;
    }

    PagingOption tmpPagingOption = pagingOption;

    if (tmpPagingOption == null) {
      tmpPagingOption = new PagingOption();
    }

    // Same 1-based start rule as in getFriends; a caller's PagingOption object is changed when
    // start is 0.
    if (tmpPagingOption.start == 0) {
      tmpPagingOption.start = 1;
    }

    try {
      final RequestClient requestClient = ApiProvider.createClient();
      final JSONObject payload = new JSONObject();

      payload.put("startIndex", tmpPagingOption.start);
      payload.put("count", tmpPagingOption.count);
      payload.put("fields",
          User.fieldsToJsonArray(SocialUtils.withDefaultFields(fields)));
      payload.put("userId", userId);
      payload.put("groupId", "@friends");
      // The three filter keys together keep only friends whose "hasApp" equals 1, which is what
      // separates this from getFriends.
      payload.put("filterBy", "hasApp");
      payload.put("filterOp", "equals");
      payload.put("filterValue", 1);

      requestClient.callMethod("people.get", payload,
          new GetUsersHandler(listener));
    } catch (final JSONException ex) {
      listener.onError(new Error(ErrorMap.BAD_REQUEST));
    } catch (final SDKException e) {
      listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
    }
  }

  /**
   * Asynchronous operation to get selected user information.
   *
   * @remark This operation return target person user object.
   *
   * @param userId
   *          User ID to get user data.
   * @param fields
   *          Fields to include in the response.
   * @param listener
   *          The completion handler which is called when the response received.
   */
  public static void getUser(final String userId, final User.Field[] fields,
      final OnGetUserComplete listener) {
    // Same null and format checks as getFriends; failure reports 400 through the listener and
    // sends nothing.
    if (userId == null) {
      final Error param = new Error();
      param.setCode(400);
      param.setDescription("UserID is empty");
      listener.onError(param);
      return;
    }
    if (SocialUtils.isNotNumericId(userId)) {
      final Error param = new Error();
      param.setCode(400);
      param.setDescription("Illegal userId format");
      listener.onError(param);
      return;
    }

    try {
      final RequestClient requestClient = ApiProvider.createClient();
      final JSONObject payload = new JSONObject();
      payload.put("fields",
          User.fieldsToJsonArray(SocialUtils.withDefaultFields(fields)));
      payload.put("userId", userId);
      requestClient.callMethod("people.get", payload,
          new GetUserHandler(listener));
    } catch (final JSONException ex) {
      listener.onError(new Error(ErrorMap.BAD_REQUEST));
    } catch (final SDKException e) {
      listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
    }
  }

  /**
   * Asynchronous operation to get users information.
   *
   * @remark This operation return target person user object list.
   *
   * @param userIds
   *          List of user ID to get users data.
   * @param fields
   *          Fields to include in the response.
   * @param listener
   *          The completion handler which is called when the response received.
   */
  public static void getUsers(final ArrayList<String> userIds,
      final User.Field[] fields, final OnGetUsersComplete listener) {

    // An empty list is rejected like null, so the server never receives an empty ID array.
    if (userIds == null || userIds.isEmpty()) {
      final Error param = new Error();
      param.setCode(400);
      param.setDescription("UserIDs are empty");
      listener.onError(param);
      return;
    }

    // Only the first 25 IDs are sent.
    final int MAX_IDS = 25;

    // Only the first 25 IDs are checked and sent; later IDs are dropped silently, and an invalid
    // one among them does not cause an error.
    final JSONArray userIdsArray = new JSONArray();
    final Iterator<String> userIdItor = userIds.iterator();

    for (int i = 0; userIdItor.hasNext() && i < MAX_IDS; i++) {
      final String userId = userIdItor.next();
      // The reported index is the position in the list, for example element[3] for the fourth ID;
      // one bad ID aborts the whole call.
      if (SocialUtils.isNotNumericId(userId)) {
        final Error param = new Error();
        param.setCode(400);
        param.setDescription("the \"userIds\" is invalid. (element[" + i
            + "] is not valid data)");
        listener.onError(param);
        return;
      }
      userIdsArray.put(userId);
    }

    try {
      final RequestClient requestClient = ApiProvider.createClient();
      final JSONObject payload = new JSONObject();
      // The same "userId" key as the single-user calls, but carrying an array.
      payload.put("userId", userIdsArray);
      payload.put("fields",
          User.fieldsToJsonArray(SocialUtils.withDefaultFields(fields)));
      requestClient.callMethod("people.get", payload,
          new GetUsersHandler(listener));
    } catch (final JSONException ex) {
      listener.onError(new Error(ErrorMap.BAD_REQUEST));
    } catch (final SDKException e) {
      listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
    }

  }
}
