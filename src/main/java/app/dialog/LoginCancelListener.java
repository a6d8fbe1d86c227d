/*
 * When the login dialog is cancelled, sets the login controller's sequence back to NOT_IN_SEQUENCE
 * and calls onLoginCancel on each registered login listener. If LoginController.getInstance throws
 * SDKException, the exception is logged and no listener is told.
 */
package app.dialog;

import android.content.DialogInterface;
import android.util.Log;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.lang.SDKException;

import java.util.HashSet;
import java.util.Iterator;

public final class LoginCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        try {
            ((com.ralnevan.android.jp.JPLoginController) com.ralnevan.android.LoginController.getInstance()).loginSequence = LoginController.LoginSequence.NOT_IN_SEQUENCE;
            // The sequence is reset before the loop, so listeners already see the controller out
            // of sequence when they are called.
            Iterator it = ((HashSet) com.ralnevan.android.Platform.getInstance().getLoginListeners()).iterator();
            while (it.hasNext()) {
                ((Ralnevan.PlatformListener) it.next()).onLoginCancel();
            }
        } catch (SDKException e) {
            Log.e("JPLoginDialog", "LoginController is not initialized.", e);
        }
    }
}
