/*
 * Runnable that calls the LoginController login and logs any SDKException instead of letting it
 * propagate.
 */
package app.activity;

import android.util.Log;

import com.ralnevan.android.lang.SDKException;

public final class LoginStatusChecker implements Runnable
{
    public final void run() {
        try
        {
            com.ralnevan.android.LoginController.getInstance().login();
        }
        catch (SDKException e)
        {
            Log.e("Ralnevan", "Ralnevan.checkLoginStatus() failure.", e);
        }
    }
}
