/*
 * A named event that carries a mutable Bundle of extras and is delivered through
 * DialogRegistry.dispatch.
 */
package app.support;

import android.os.Bundle;

public final class CompletionEvent
{
  public final Bundle extras = new Bundle();
  public final String name;

  public CompletionEvent(String name)
  {
    this.name = name;
  }
}
