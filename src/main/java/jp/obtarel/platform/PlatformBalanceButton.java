/*
 * Exposes a BalanceButton through a public field and forwards clickability, layout parameters,
 * visibility and update calls to it unchanged; a null button makes each call throw
 * NullPointerException.
 */
package jp.obtarel.platform;

import android.view.ViewGroup;

import com.ralnevan.android.social.BalanceButton;

/**
 * This is a wrapper for BalanceButton.
 */
public final class PlatformBalanceButton {
  public PlatformBalanceButton(BalanceButton button) { Button = button; }
  public BalanceButton Button;

  public void setClickable(boolean b) { Button.setClickable(b); }
  public void setLayoutParams(ViewGroup.LayoutParams params) { Button.setLayoutParams(params); }
  public void setVisibility(int v) { Button.setVisibility(v); }
  public void update() { Button.update(); }
}
