package com.ralnevan.android;

import app.support.DialogListenerBase;
import app.support.DialogRegistry;

import com.ralnevan.android.lang.SDKException;

/**
 * The region's login and session controller (JPLoginController for JP), created by InitializeTask.
 */
public abstract class LoginController {

    public enum LoginSequence {
        NOT_IN_SEQUENCE, STARTED, CALLBACK_RECEIVED, LOGIN_DONE
    }

    public static LoginController instance;

    /** The virtual currency's name and unit, as the login page sends them. */
    public String vcName;
    public String vcUnitName;

    public static LoginController getInstance() throws SDKException {
        if (instance == null) {
            throw new SDKException("Ralnevan system is not initialized.");
        }
        return instance;
    }

    /** Registers the listener for the proxy activity's url commands. */
    public static void setObserver(DialogListenerBase observer) {
        DialogRegistry.getInstance().addObserver(observer);
    }

    public abstract void login() throws SDKException;

    /** Runs on each resume of an activity. */
    public abstract void onLoginComplete();

    /** Sets the SDK cookies the login pages read. */
    public abstract void onLogoutComplete();

    public abstract void clearSession();

    public abstract void refresh();

    public abstract boolean isValid(String host);

    public abstract void setRequireLogin(boolean cancelable) throws SDKException;

    public abstract void loginWithId(String url) throws SDKException;

    public abstract void setAutoLogin(boolean flag);

    public abstract void setToken(String url);

    public abstract void logout(Ralnevan.OnLogoutComplete callback);

    public abstract void setCredentials(String id, String password);
}
