/*
 * Adapts Observer to a typed callback: update casts each notification's data to CompletionEvent
 * and forwards it to onEvent, so any other payload throws ClassCastException.
 */
package app.support;

import java.util.Observable;
import java.util.Observer;

public abstract class DialogListenerBase
  implements Observer
{

  @Override
  public final void update(Observable observable, Object data)
  {
      onEvent((CompletionEvent)data);

  }

  public abstract void onEvent(CompletionEvent event);

}
