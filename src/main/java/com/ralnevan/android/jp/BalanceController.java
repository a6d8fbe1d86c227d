package com.ralnevan.android.jp;

import com.ralnevan.android.jp.widget.JPBalanceButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The balance buttons on screen; a button adds itself while it is visible.
 */
public final class BalanceController {

    public static BalanceController instance;

    public final List<JPBalanceButton> buttons = new ArrayList<JPBalanceButton>();
}
