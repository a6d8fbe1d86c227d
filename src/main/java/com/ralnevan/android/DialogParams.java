package com.ralnevan.android;

/**
 * Options of a web dialog: single sign-on cookies, closing on the page's own close command, and
 * reading the page's cookies back.
 */
public final class DialogParams {
    public boolean enableSSO;
    public boolean autoClose;
    public boolean readCookies;
}
