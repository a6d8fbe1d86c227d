/*
 * Tracks a lifecycle State for each activity and checks each change against a table of allowed
 * predecessor states. setState is the only writer of the state map; the has*Activity methods scan
 * it to answer whether any activity is alive, visible or resumed. A bad transition is only logged,
 * and the new state is stored anyway. Listeners and the main and current activities are plain
 * fields that callers fill in. The singleton is the public static field, which nothing in this
 * class assigns.
 */
package app.activity;

import android.app.Activity;
import android.util.Log;

import com.ralnevan.android.ActivityStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ActivityHolder
{
    /**
     * Public and not set here, so it stays null until a caller assigns it.
     */
    public static ActivityHolder        instance;

    /**
     * Keys are Integer hash codes of activities and values are their last State. Entries are never
     * removed, so a finished activity stays in the map as DESTROYED.
     */
    public final HashMap                stateByActivity = new HashMap();
    // Target state -> states it may be entered from.
    public final HashMap                transitions     = new HashMap();
    /**
     * Holds BillingBase listeners and is only touched while holding this object's lock.
     */
    public final ArrayList              listeners;
    public Activity pendingActivity;

    public Activity mainActivity;
    public Activity currentActivity;

    /**
     * Builds the predecessor table. For example, STARTED accepts CREATED or RESTARTED, and CREATED
     * accepts DESTROYED, so an entry whose hash code is reused can be created again.
     */
    public ActivityHolder()
    {
        this.transitions.put(ActivityStorage.State.CREATED,   new ActivityStorage.State[]{ ActivityStorage.State.NULL, ActivityStorage.State.DESTROYED });
        this.transitions.put(ActivityStorage.State.STARTED,   new ActivityStorage.State[]{ ActivityStorage.State.CREATED, ActivityStorage.State.RESTARTED });
        this.transitions.put(ActivityStorage.State.RESUMED,   new ActivityStorage.State[]{ ActivityStorage.State.STARTED, ActivityStorage.State.PAUSED });
        this.transitions.put(ActivityStorage.State.PAUSED,    new ActivityStorage.State[]{ ActivityStorage.State.RESUMED });
        this.transitions.put(ActivityStorage.State.STOPPED,   new ActivityStorage.State[]{ ActivityStorage.State.PAUSED });
        this.transitions.put(ActivityStorage.State.RESTARTED, new ActivityStorage.State[]{ ActivityStorage.State.STOPPED });
        this.transitions.put(ActivityStorage.State.DESTROYED, new ActivityStorage.State[]{ ActivityStorage.State.STOPPED });
        this.listeners = new ArrayList();
        this.pendingActivity = null;
    }

    /**
     * When the field is null, this logs a warning with a new IllegalStateException for its stack
     * trace, without throwing it, and returns null.
     */
    public static ActivityHolder getInstance()
    {
        if (instance == null)
        {
            Log.w("ActivityStateManager", "ActivityStorage's instance is not created yet.", new IllegalStateException());
        }
        return instance;
    }

    public static boolean hasInstance()
    {
        return instance != null;
    }

    /**
     * Returns a copy made under the lock, so callers can iterate it while addListener changes the
     * original.
     */
    public final synchronized ArrayList getListeners()
    {
        return new ArrayList(this.listeners);
    }

    public final Activity getMainActivity(){
            return this.mainActivity;
    }

    public final Activity getCurrentActivity(){
        if(this.currentActivity != null){
            return this.currentActivity;
        }
        // Fall back to the main activity.
        return this.mainActivity;
    }

    /**
     * An empty map gives false.
     */
    public final boolean hasAliveActivity()
    {
        Iterator localIterator = this.stateByActivity.values().iterator();
        while (localIterator.hasNext())
        {
            ActivityStorage.State state = (ActivityStorage.State)localIterator.next();
            if (state != ActivityStorage.State.DESTROYED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every stored state except STOPPED and DESTROYED counts as visible, including CREATED and
     * PAUSED.
     */
    public final boolean hasVisibleActivity()
    {
        Iterator itr = this.stateByActivity.values().iterator();
        while (itr.hasNext())
        {
            ActivityStorage.State localState = (ActivityStorage.State)itr.next();
            if ((localState != ActivityStorage.State.STOPPED) && (localState != ActivityStorage.State.DESTROYED)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasResumedActivity()
    {
        Iterator itr = this.stateByActivity.values().iterator();
        while (itr.hasNext())
        {
            ActivityStorage.State state = (ActivityStorage.State)itr.next();
            if (state == ActivityStorage.State.RESUMED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses equals to detect duplicates, so each listener is added at most once.
     */
    public final synchronized void addListener(BillingBase listener)
    {
        if (this.listeners.contains(listener))
        {
            Log.w("ActivityStateManager", "Ignoring duplicated listener registration.");
            return;
        }
        this.listeners.add(listener);
    }

    /**
     * A state that has never been seen reads as NULL. Each check here only logs. For example,
     * going from PAUSED to STARTED finds neither CREATED nor RESTARTED in the table, logs a
     * warning, and still stores STARTED.
     */
    public final synchronized void setState(Activity activity, ActivityStorage.State newState)
    {
        ActivityStorage.State currentState = (ActivityStorage.State)this.stateByActivity.get(Integer.valueOf(activity.hashCode()));
        if (currentState == null) {
            currentState = ActivityStorage.State.NULL;
        }
        // CREATED is the only state that may follow an unregistered (NULL) activity without a
        // registration warning.
        if (newState == ActivityStorage.State.CREATED) {
            if (currentState != ActivityStorage.State.NULL) {
                Log.w("ActivityStateManager", "This activity is already registered:" + activity + ":" + currentState.name());
            }
        }
        else if (currentState == ActivityStorage.State.NULL)
        {
            Log.w("ActivityStateManager", "This activity is not registered yet:" + activity);
            Log.e("ActivityStateManager", "PLEASE CALL Ralnevan.onCreate() at Activity.onCreate().");
        }
        // NULL has no table entry, so passing it as newState makes this lookup null and the length
        // read throws before anything is stored.
        ActivityStorage.State[] allowedStates = (ActivityStorage.State[]) transitions.get(newState);

        boolean valid = false;
        int i = 0;
        int j = allowedStates.length;
        while (i < j)
        {
            ActivityStorage.State allows = allowedStates[i];
            if (currentState == allows)
            {
                valid = true;
                break;
            }
            i++;
        }
        if (valid == false)
        {
            Log.w("ActivityStateManager", "Invalid state changing:" + activity + ":" + currentState.name() + " -> " + newState.name());
        }

        this.stateByActivity.put(Integer.valueOf(activity.hashCode()), newState);

        String stateName = currentState.name();
        String newStateName = newState.name();
    }
}
