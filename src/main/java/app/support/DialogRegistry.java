/*
 * A process-wide Observable that broadcasts CompletionEvents to DialogListenerBase observers and
 * keeps them in a string-keyed map so they can be detached by key.
 */
package app.support;

import java.util.HashMap;
import java.util.Observable;

public final class DialogRegistry extends Observable
{

  public static final Object LOCK = new Object();

  public static DialogRegistry instance;
  public final HashMap<String, DialogListenerBase> observers;

  public DialogRegistry()
  {
    this.observers = new HashMap<String, DialogListenerBase>();
  }

  public static DialogRegistry getInstance()
  {
    // Creation is guarded by LOCK, so concurrent first calls share one instance.
    synchronized (LOCK)
    {
      if (instance == null)
          instance = new DialogRegistry();
      return instance;
    }
  }

  public final void dispatch(CompletionEvent event)
  {
      // Observable drops notifications unless the changed flag is set, so setChanged must come
      // before notifyObservers, which clears the flag again.
      setChanged();
      notifyObservers(event);
  }

  public final void removeObserver(String key)
  {
    if (this.observers.containsKey(key))
    {
      DialogListenerBase listener = (DialogListenerBase)this.observers.get(key);
      if (listener != null)
      {
        deleteObserver(listener);
        this.observers.remove(key);
      }
    }
  }
}
