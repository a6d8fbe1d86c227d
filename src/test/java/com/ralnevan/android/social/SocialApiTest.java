/*
 * Calls each social API wrapper against the local server after a full initialize and a debug login
 * as user 1001. setUp seeds three users, two of them with the app, and makes 1002 and 1003 friends
 * of 1001. Each test calls a static API method and catches its single callback in an Answer, whose
 * get pumps the main looper until the callback has run. Server state lives in static collections
 * on SocialApi that tests seed directly and read back to confirm a change reached the server. One
 * server is shared by the whole class and stopped once in stopServers.
 */
package com.ralnevan.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnevan.android.Error;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.social.common.Appdata;
import com.ralnevan.android.social.common.Auth;
import com.ralnevan.android.social.common.Blacklist;
import com.ralnevan.android.social.common.Leaderboard;
import com.ralnevan.android.social.common.LeaderboardResponse;
import com.ralnevan.android.social.common.LeaderboardTopScore;
import com.ralnevan.android.social.common.People;
import com.ralnevan.android.social.common.Profanity;
import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.RemoteNotificationPayload;
import com.ralnevan.android.social.common.RemoteNotificationResponse;
import com.ralnevan.android.social.kr.Textdata;
import com.ralnevan.android.utils.ErrorMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SocialApi;

/** The social JSON-RPC APIs, each through the signed client to the stand-in, after initialize and a login. */
@RunWith(RobolectricTestRunner.class)
public class SocialApiTest {

    /** The one answer a call gives: a value, or an Error. */
    static final class Answer {
        /**
         * Holds what the success callback delivered; stays null when the call failed.
         */
        Object value;
        /**
         * Set only by fail; get turns a non-null error into an AssertionError, so the test stops
         * with the error's text.
         */
        Error error;
        /**
         * Set by either path and polled by SdkHost.await; errorsReachTheListenerAsError reads it
         * and error directly instead of calling get.
         */
        boolean done;

        void ok(Object v) {
            value = v;
            done = true;
        }

        void fail(Error e) {
            error = e;
            done = true;
        }

        /**
         * Waits through await's 500 rounds of 20 ms looper time and a 20 ms sleep, about 10 s in
         * all; an answer that never arrives fails with "no answer".
         */
        Object get() throws Exception {
            assertTrue("no answer", SdkHost.await(() -> done));
            if (error != null) {
                throw new AssertionError("error " + error);
            }
            return value;
        }
    }

    @AfterClass
    public static void stopServers() {
        // Stops the shared server only once the whole class has run, since every setUp reuses the
        // one startServers created.
        SdkHost.stopServers();
    }

    @Before
    public void setUp() throws Exception {
        // Starts the servers on first use and initializes the SDK on a new activity before each
        // test.
        SdkHost.initialize();
        SocialApi.addUser("1001", "alice", true);
        SocialApi.addUser("1002", "bob", true);
        SocialApi.addUser("1003", "carol", false);
        SocialApi.befriend("1001", "1002");
        SocialApi.befriend("1001", "1003");
        // Blocks until a session token is stored, so every test below runs as 1001.
        SdkHost.login("1001");
    }

    @Test
    public void peopleGivesTheCurrentUserAndAPageOfFriendsWithTheFieldsAsked() throws Exception {
        Answer me = new Answer();
        // Only the nickname field is requested for the current user.
        People.getCurrentUser(new User.Field[]{User.Field.NICKNAME}, new People.OnGetUserComplete() {
            public void onSuccess(User u) { me.ok(u); }
            public void onError(Error e) { me.fail(e); }
        });
        assertEquals("alice", ((User) me.get()).getNickname());

        Answer friends = new Answer();
        PagingOption paging = new PagingOption();
        // One per page, and of 1001's friends 1002 and 1003 only 1002 has the app, so the page
        // holds bob and total is 1: carol is left out by the with-game filter, not by the page
        // size.
        paging.count = 1;
        People.getFriendsWithGame("1001", null, paging, new People.OnGetUsersComplete() {
            public void onSuccess(ArrayList<User> users, PagingResult result) { friends.ok(new Object[]{users, result}); }
            public void onError(Error e) { friends.fail(e); }
        });
        Object[] page = (Object[]) friends.get();
        assertEquals("bob", ((List<User>) page[0]).get(0).getNickname());
        assertEquals(1, ((PagingResult) page[1]).total);
    }

    @Test
    public void authorizeTokenReturnsTheVerifier() throws Exception {
        Answer a = new Answer();
        Auth.authorizeToken("request-token", new Auth.OnAuthorizeTokenComplete() {
            public void onSuccess(String verifier) { a.ok(verifier); }
            public void onError(Error e) { a.fail(e); }
        });
        Object v = a.get();
        // The verifier must equal the one the server stored for this request token.
        assertEquals(SocialApi.verifiers.get("request-token"), v);
    }

    @Test
    public void appdataIsSetReadAndDeleted() throws Exception {
        HashMap<String, String> entries = new HashMap<>();
        entries.put("level", "7");
        entries.put("name", "hero");
        Answer set = new Answer();
        // Writes two keys and deletes one; reading with null keys then returns every entry left,
        // which is only level 7.
        Appdata.updateEntries(entries, new Appdata.OnUpdateEntriesComplete() {
            public void onSuccess(ArrayList<String> keys) { set.ok(keys); }
            public void onError(Error e) { set.fail(e); }
        });
        set.get();
        Answer del = new Answer();
        Appdata.deleteEntries(new ArrayList<>(List.of("name")), new Appdata.OnDeleteEntriesComplete() {
            public void onSuccess(ArrayList<String> keys) { del.ok(keys); }
            public void onError(Error e) { del.fail(e); }
        });
        del.get();
        Answer get = new Answer();
        Appdata.getEntries(null, new Appdata.OnGetEntriesComplete() {
            public void onSuccess(HashMap<String, String> r) { get.ok(r); }
            public void onError(Error e) { get.fail(e); }
        });
        assertEquals(Map.of("level", "7"), get.get());
    }

    @Test
    public void scoresAreUpdatedReadAndRanked() throws Exception {
        // Seeds a board and a score of 300 for bob straight into the server maps, before any API
        // call.
        SocialApi.leaderboards.put("lb1", new JSONObject().put("id", "lb1").put("title", "Stage 1"));
        SocialApi.scores.put("lb1", new HashMap<>(Map.of("1002", 300.0)));
        Answer boards = new Answer();
        Leaderboard.getAllLeaderboards(null, new Leaderboard.OnGetAllLeaderboardsComplete() {
            public void onSuccess(ArrayList<LeaderboardResponse> list, PagingResult r) { boards.ok(list); }
            public void onError(Error e) { boards.fail(e); }
        });
        assertEquals("Stage 1", ((List<LeaderboardResponse>) boards.get()).get(0).getTitle());
        Answer update = new Answer();
        // Alice posts 120, and the update answers with her recorded value.
        Leaderboard.updateCurrentUserScore("lb1", 120, new Leaderboard.OnUpdateCurrentUserScoreComplete() {
            public void onSuccess(LeaderboardTopScore s) { update.ok(s); }
            public void onError(Error e) { update.fail(e); }
        });
        assertEquals(120.0, ((LeaderboardTopScore) update.get()).getValue(), 0);
        Answer top = new Answer();
        Leaderboard.getTopScoresList("lb1", null, new PagingOption(), new Leaderboard.OnGetTopScoresListComplete() {
            public void onSuccess(ArrayList<LeaderboardTopScore> list, PagingResult r) { top.ok(list); }
            public void onError(Error e) { top.fail(e); }
        });
        // Ranks follow score: bob's 300 comes first, and alice's 120 is second with rank 2.
        List<LeaderboardTopScore> ranks = (List<LeaderboardTopScore>) top.get();
        assertEquals("1002", ranks.get(0).getUserId());
        assertEquals(2, ranks.get(1).getRank());
    }

    @Test
    public void blacklistAndProfanityAreChecked() throws Exception {
        // 1001 has blacklisted 1003, so checking that pair returns 1003.
        SocialApi.blacklists.put("1001", Set.of("1003"));
        SocialApi.profaneWords.add("darn");
        Answer black = new Answer();
        Blacklist.checkBlacklist("1001", "1003", null, new Blacklist.OnCheckBlacklistComplete() {
            public void onSuccess(ArrayList<String> ids, PagingResult r) { black.ok(ids); }
            public void onError(Error e) { black.fail(e); }
        });
        assertEquals(List.of("1003"), black.get());
        Answer profane = new Answer();
        // The word was stored lower case and the text has it in upper case, so the check must
        // match regardless of case to answer true.
        Profanity.checkProfanity("oh DARN it", new Profanity.OnCheckProfanityComplete() {
            public void onSuccess(boolean result) { profane.ok(result); }
            public void onError(Error e) { profane.fail(e); }
        });
        assertEquals(true, profane.get());
    }

    @Test
    public void textdataEntriesAreCreatedListedAndDeleted() throws Exception {
        Textdata.TextdataEntry entry = new Textdata.TextdataEntry();
        entry.data = "hello guild";
        Answer created = new Answer();
        // The created entry comes back with the id the server gave it, which the delete below
        // needs.
        Textdata.createEntry("guild", entry, new Textdata.OnCreateEntryComplete() {
            public void onSuccess(Textdata.TextdataEntry e) { created.ok(e); }
            public void onError(Error e) { created.fail(e); }
        });
        String id = ((Textdata.TextdataEntry) created.get()).id;
        Answer list = new Answer();
        // Lists the guild's entries written by 1001.
        Textdata.getEntries("guild", new ArrayList<>(List.of("1001")), new Textdata.OnGetEntriesComplete() {
            public void onSuccess(ArrayList<Textdata.TextdataEntry> entries) { list.ok(entries); }
            public void onError(Error e) { list.fail(e); }
        });
        assertEquals("hello guild", ((List<Textdata.TextdataEntry>) list.get()).get(0).data);
        Answer deleted = new Answer();
        Textdata.deleteEntry("guild", id, new Textdata.OnUpdateEntryComplete() {
            public void onSuccess() { deleted.ok(true); }
            public void onError(Error e) { deleted.fail(e); }
        });
        deleted.get();
        // The server's guild list is empty after the delete, so the entry was removed on the
        // server and not just locally.
        assertTrue(SocialApi.textdata.get("guild").isEmpty());
    }

    @Test
    public void remoteNotificationConfigIsKeptAndPushesSent() throws Exception {
        Answer off = new Answer();
        // Turning notifications off is stored on the server and read back below as false.
        RemoteNotification.setRemoteNotificationsEnabled(false, new RemoteNotification.OnSetRemoteNotificationsEnabledComplete() {
            public void onSuccess() { off.ok(true); }
            public void onError(Error e) { off.fail(e); }
        });
        off.get();
        Answer state = new Answer();
        RemoteNotification.getRemoteNotificationsEnabled(new RemoteNotification.OnGetRemoteNotificationsEnabledComplete() {
            public void onSuccess(boolean enabled) { state.ok(enabled); }
            public void onError(Error e) { state.fail(e); }
        });
        assertEquals(false, state.get());
        Answer sent = new Answer();
        // The push to 1002 is appended to pushesSent, and its last entry's payload carries the
        // message.
        RemoteNotification.send("1002", new RemoteNotificationPayload("your turn"), new RemoteNotification.OnSendComplete() {
            public void onSuccess(RemoteNotificationResponse r) { sent.ok(r); }
            public void onError(Error e) { sent.fail(e); }
        });
        sent.get();
        assertEquals("your turn", SocialApi.pushesSent.get(SocialApi.pushesSent.size() - 1).getJSONObject("payload").getString("message"));
    }

    @Test
    public void errorsReachTheListenerAsError() throws Exception {
        Answer unknown = new Answer();
        // An unknown user id reaches the listener as an Error with code 400 rather than as an
        // exception.
        People.getUser("4040", null, new People.OnGetUserComplete() {
            public void onSuccess(User u) { unknown.ok(u); }
            public void onError(Error e) { unknown.fail(e); }
        });
        SdkHost.await(() -> unknown.done);
        assertEquals(400, unknown.error.getCode());

        // Clearing the server config makes the SDK act as not initialized; the error is read
        // without waiting, so it must be delivered within the authorizeToken call itself.
        ServerConfig.setInstance(null);
        Answer early = new Answer();
        Auth.authorizeToken("t", new Auth.OnAuthorizeTokenComplete() {
            public void onSuccess(String v) { early.ok(v); }
            public void onError(Error e) { early.fail(e); }
        });
        assertEquals(ErrorMap.RALNEVAN_NOT_INITIALIZED, early.error.getCode());
    }
}
