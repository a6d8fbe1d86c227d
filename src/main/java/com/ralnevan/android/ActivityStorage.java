package com.ralnevan.android;

import android.app.Activity;

import com.ralnevan.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/*
 * ActivityStateManager holds some state variables about activities.
 * These variables are useful for estimating application's state.
 * For example, you can estimate if application is on/off the screen from these informations.
 */
public class ActivityStorage {
    /**
     * Receives lifecycle events. The plain callbacks fire for every activity; the "First" and
     * "All" callbacks fire only when the app as a whole changes state.
     */
    public interface ActivityListener {

        /**
         * @param activity onCreate() was called in this activity.
         */
        void onCreate(Activity activity);

        /**
         * @param activity onStart() was called in this activity.
         */
        void onStart(Activity activity);

        /**
         * @param activity onResume() was called in this activity.
         */
        void onResume(Activity activity);

        /**
         * @param activity onPause() was called in this activity.
         */
        void onPause(Activity activity);

        /**
         * @param activity onStop() was called in this activity.
         */
        void onStop(Activity activity);

        /**
         * @param activity onRestart() was called in this activity.
         */
        void onRestart(Activity activity);

        /**
         * @param activity onDestroy() was called in this activity.
         */
        void onDestroy(Activity activity);

        /**
         * when the application came on screen.
         *
         * @param activity onResume() was called in this activity.
         */
        void onShowFirst(Activity activity);

        /**
         * when user left this application.
         *
         * @param activity onPause() was called in this activity.
         */
        void onHideAll(Activity activity);

        /**
         * when user restarted this application.
         *
         * @param activity onRestart() was called in this activity.
         */
        void onRestartFirst(Activity activity);

        /**
         * when user stopped this application.
         *
         * @param activity onStop() was called in this activity.
         */
        void onStopAll(Activity activity);

        /**
         * when user destroyed this application.
         *
         * @param activity onDestroy() was called in this activity.
         */
        void onDestroyAll(Activity activity);

        /**
         * when front activity of screen was changed.
         *
         * @param activity this activity is newer front of screen.
         */
        void onFrontActivityChanged(Activity activity);
    }

    /**
     * Empty implementations of every callback, so a subclass overrides only the events it needs.
     */
    public static class NoOpActivityListener implements ActivityListener {

        @Override
        public void onCreate(Activity activity) {
        }

        @Override
        public void onStart(Activity activity) {
        }

        @Override
        public void onResume(Activity activity) {
        }

        @Override
        public void onPause(Activity activity) {
        }

        @Override
        public void onStop(Activity activity) {
        }

        @Override
        public void onRestart(Activity activity) {
        }

        @Override
        public void onDestroy(Activity activity) {
        }

        @Override
        public void onShowFirst(Activity activity) {
        }

        @Override
        public void onHideAll(Activity activity) {
        }

        @Override
        public void onRestartFirst(Activity activity) {
        }

        @Override
        public void onStopAll(Activity activity) {
        }

        @Override
        public void onDestroyAll(Activity activity) {
        }

        @Override
        public void onFrontActivityChanged(Activity activity) {
        }
    }

    // state of activity
    public enum State {
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        RESTARTED,
        DESTROYED,
        NULL,
    }

    /**
     * createInstance replaces this on every call, which drops all recorded states and registered
     * listeners.
     */
    private static ActivityStorage instance;

    // factory method
    public static ActivityStorage createInstance() {
        instance = new ActivityStorage();
        return instance;
    }

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    // get singleton instance of this class
    public static ActivityStorage getInstance() {
        // Only logs when uninitialized and still returns null, so callers that can run early
        // should check isInstanceCreated first.
        if (instance == null) {
            Logger.error("ActivityStateManager", "ActivityStorage's instance is not created yet.",
                    new IllegalStateException());
        }
        return instance;
    }

    // last activity.
    private Activity activity;

    // override activity
    private Activity overrideActivity;

    /**
     * Keyed by activity.hashCode() rather than by the activity, so no activity reference is kept
     * here. Activities with equal hash codes share one entry.
     */
    private HashMap<Integer, State> activityStates = new HashMap<Integer, State>();
    /**
     * Maps a target state to the states it may be entered from. For example, RESUMED is valid from
     * STARTED or PAUSED. NULL stands for "no entry" and has no key of its own.
     */
    private HashMap<State, State[]> transitions;

    // listeners
    private ArrayList<ActivityListener> listeners;

    // last front activity which user see on screen
    private Activity frontActivity;

    private ActivityStorage() {
        // initialize members
        new HashSet<State>().add(State.CREATED);
        transitions = new HashMap<State, State[]>();
        transitions.put(State.CREATED, new State[]{
                State.NULL,
                State.DESTROYED,
        });
        transitions.put(State.STARTED, new State[]{
                State.CREATED,
                State.RESTARTED,
        });
        transitions.put(State.RESUMED, new State[]{
                State.STARTED,
                State.PAUSED,
        });
        transitions.put(State.PAUSED, new State[]{
                State.RESUMED,
        });
        transitions.put(State.STOPPED, new State[]{
                State.PAUSED,
        });
        transitions.put(State.RESTARTED, new State[]{
                State.STOPPED,
        });
        transitions.put(State.DESTROYED, new State[]{
                State.STOPPED,
        });
        listeners = new ArrayList<ActivityListener>();
        frontActivity = null;
    }

    // copy of the listeners, safe to iterate outside the lock
    private synchronized List<ActivityListener> snapshotListeners() {
        ArrayList<ActivityListener> arrayList = new ArrayList<ActivityListener>();
        arrayList.addAll(listeners);
        return arrayList;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity lastActivity) {
        this.activity = lastActivity;
    }

    public Activity getCurrentActivity() {
        // A non-null override wins; setting it back to null falls back to the last activity.
        return overrideActivity == null ? getActivity() : overrideActivity;
    }

    public void setOverrideActivity(Activity overrideActivity) {
        this.overrideActivity = overrideActivity;
    }

    // activity life cycle methods
    public void dispatchCreate(Activity activity) {
        changeState(activity, State.CREATED);

        for (ActivityListener listener : this.snapshotListeners()) {
            listener.onCreate(activity);
        }
    }

    public void dispatchStart(Activity activity) {
        changeState(activity, State.STARTED);

        for (ActivityListener listener : this.snapshotListeners()) {
            listener.onStart(activity);
        }
    }

    public void dispatchResume(Activity activity) {
        // Sampled before this activity is marked RESUMED. Sampled afterwards, it would always be
        // true and onShowFirst could never fire.
        boolean isAnyoneOnScreen = this.isAnyoneOnScreen();
        changeState(activity, State.RESUMED);

        List<ActivityListener> listeners = this.snapshotListeners();

        if (!isAnyoneOnScreen) {
            Logger.info("ActivityStateManager", "The app is on screen now.");

            for (ActivityListener listener : listeners) {
                listener.onShowFirst(activity);
            }
        }

        // Compared by identity before frontActivity is updated. The callback order is onShowFirst,
        // onFrontActivityChanged, onResume.
        if (this.frontActivity != activity) {
            Logger.info("ActivityStateManager", "The new app is front of screen now.");

            for (ActivityListener listener : listeners) {
                listener.onFrontActivityChanged(activity);
            }
        }

        this.frontActivity = activity;

        for (ActivityListener listener : listeners) {
            listener.onResume(activity);
        }
    }

    public void dispatchPause(Activity activity) {
        changeState(activity, State.PAUSED);

        List<ActivityListener> listeners = this.snapshotListeners();

        // Checked after PAUSED is recorded, so it is true only when the pausing activity was the
        // last one resumed.
        if (!isAnyoneOnScreen()) {
            Logger.info("ActivityStateManager", "The app is hide now.");

            for (ActivityListener listener : listeners) {
                listener.onHideAll(activity);
            }
        }

        for (ActivityListener listener : listeners) {
            listener.onPause(activity);
        }
    }

    public void dispatchStop(Activity activity) {
        changeState(activity, State.STOPPED);

        List<ActivityListener> listeners = this.snapshotListeners();

        // Checked after STOPPED is recorded. Stopped and destroyed entries do not count; every
        // other state does.
        if (!isAnyoneMoving()) {
            Logger.info("ActivityStateManager", "The app is stopped now.");

            for (ActivityListener listener : listeners) {
                listener.onStopAll(activity);
            }
            // forget the front activity when all activities were stopped.
            this.frontActivity = null;
        }

        for (ActivityListener listener : listeners) {
            listener.onStop(activity);
        }
    }

    public void dispatchRestart(Activity activity) {
        changeState(activity, State.RESTARTED);

        List<ActivityListener> listeners = this.snapshotListeners();

        // RESTARTED is not RESUMED, so the restarting activity itself never counts. This fires
        // whenever no activity is resumed at this moment.
        if (!isAnyoneOnScreen()) {
            Logger.info("ActivityStateManager", "The app is restarted now.");

            for (ActivityListener listener : listeners) {
                listener.onRestartFirst(activity);
            }
        }

        for (ActivityListener listener : listeners) {
            listener.onRestart(activity);
        }
    }

    public void dispatchDestroy(Activity activity) {
        changeState(activity, State.DESTROYED);

        List<ActivityListener> listeners = this.snapshotListeners();

        // Checked after DESTROYED is recorded, so this activity already counts as dead.
        if (!isAnyoneAlive()) {
            Logger.info("ActivityStateManager", "The app is destroyed now.");

            for (ActivityListener listener : listeners) {
                listener.onDestroyAll(activity);
            }
        }

        for (ActivityListener listener : listeners) {
            listener.onDestroy(activity);
        }

        // Removed only after the listeners run, so the queries above still see DESTROYED during
        // callbacks. A later create with the same hash code starts from NULL.
        this.activityStates.remove(activity.hashCode());
    }

    // check if the app is on screen or not
    public boolean isAnyoneOnScreen() {
        boolean result = false;
        for (State state : this.activityStates.values()) {
            if (state == State.RESUMED) {
                result = true;
                break;
            }
        }
        Logger.debug("ActivityStateManager", "isAnyoneOnScreen:" + result);
        return result;
    }

    // check if any activity is neither stopped nor destroyed
    public boolean isAnyoneMoving() {
        boolean result = false;
        for (State state : this.activityStates.values()) {
            if (state != State.STOPPED && state != State.DESTROYED) {
                result = true;
                break;
            }
        }
        Logger.debug("ActivityStateManager", "isAnyoneMoving:" + result);
        return result;
    }

    // check if something is alive
    public boolean isAnyoneAlive() {
        boolean result = false;
        for (State state : this.activityStates.values()) {
            if (state != State.DESTROYED) {
                result = true;
                break;
            }
        }
        Logger.debug("ActivityStateManager", "isAnyoneAlive:" + result);
        return result;
    }

    // add listener
    synchronized public void addListener(ActivityListener listener) {
        // Duplicates are detected with equals; a repeated registration is logged and ignored.
        if (this.listeners.contains(listener)) {
            Logger.warn("ActivityStateManager", "Ignoring duplicated listener registration.");
        } else {
            this.listeners.add(listener);
        }
    }

    /**
     * Never rejects a change. Unknown activities and disallowed transitions are only logged, and
     * the new state is always stored.
     */
    private synchronized void changeState(Activity activity, State nextState) {
        State currentState = this.activityStates.get(activity.hashCode());
        if (currentState == null) {
            // no state
            currentState = State.NULL;
        }

        // CREATED is expected from NULL. DESTROYED is also allowed by the table, but
        // dispatchDestroy removes the entry, so the stored state is normally NULL here.
        if (nextState == State.CREATED) {
            if (currentState != State.NULL) {
                Logger.warn("ActivityStateManager", "This activity is already registered:"
                        + activity + ":" + currentState.name());
            }
        } else {
            if (currentState == State.NULL) {
                Logger.warn("ActivityStateManager",
                        "This activity is not registered yet:" + activity);

                Logger
                        .error("ActivityStateManager",
                                "PLEASE CALL Ralnevan.onCreate() at Activity.onCreate().");
            }
        }

        boolean isTransitionAllowed = false;
        // Every state passed in must have a key in transitions, or this lookup yields null and the
        // loop throws.
        for (State permitedState : this.transitions.get(nextState)) {
            if (currentState == permitedState) {
                isTransitionAllowed = true;
                break;
            }
        }

        if (!isTransitionAllowed) {
            Logger.warn("ActivityStateManager", "Invalid state changing:" + activity + ":"
                    + currentState.name() + " -> " + nextState.name());
        }

        // Stored even when the transition was reported invalid, so the map tracks the latest
        // event, not a validated path.
        this.activityStates.put(activity.hashCode(), nextState);

        Logger.debug("ActivityStateManager",
                "Activity's state is changed:" + currentState.name() + " -> " + nextState.name());
    }
}
