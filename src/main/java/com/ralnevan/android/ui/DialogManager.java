/*
 * Builds non-cancelable alert dialogs on the activity that ActivityHolder reports as current and
 * shows them on that activity's UI thread. The last shown dialog is kept in the public dialog
 * field. Each showDialog overload goes through builder, which checks for an activity and sets
 * title, message and non-cancelable, then adds its buttons and hands the builder to show. builder
 * throws SDKException before anything is posted, so the caller learns synchronously that no
 * activity exists, while the dialog itself appears later.
 */
package com.ralnevan.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.ralnevan.android.lang.SDKException;

import app.activity.ActivityHolder;

/**
 * Shows the SDK's alert dialogs on the current activity and keeps the one on screen in dialog, so
 * login and logout can close it.
 */
public final class DialogManager {
    /**
     * Created on the first getInstance call and never reset by this class.
     */
    private static DialogManager instance;

    /**
     * Assigned on the UI thread only when show's runnable runs, so right after showDialog returns
     * it still holds the previous dialog or null; nothing here clears it when a dialog closes.
     */
    public Dialog dialog;

    public interface ConfirmCallback {
        void onConfirm();
    }

    public interface ActionListener {
        void onAction();
    }

    public interface ChoiceListener {
        void onPositive();
        void onNegative();
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /** One button; the callback runs when it is pressed. */
    public void showDialog(String title, String message, String ok, final ConfirmCallback callback) throws SDKException {
        show(builder(title, message).setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                callback.onConfirm();
            }
        }));
    }

    /** Two buttons; the callback runs only for the first, the second just closes. */
    public void showDialog(String title, String message, String ok, String cancel, final ConfirmCallback callback) throws SDKException {
        show(builder(title, message).setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                callback.onConfirm();
            }
        }).setNegativeButton(cancel, null));
    }

    /** Two buttons, each with its own answer. */
    public void showDialog(String title, String message, String ok, String cancel, final ChoiceListener listener) throws SDKException {
        show(builder(title, message).setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onPositive();
            }
        }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onNegative();
            }
        }));
    }

    private AlertDialog.Builder builder(String title, String message) throws SDKException {
        // hasInstance is checked first, so a missing holder ends in the SDKException below instead
        // of a call to getInstance with no instance.
        Activity activity = ActivityHolder.hasInstance() ? ActivityHolder.getInstance().getCurrentActivity() : null;
        if (activity == null) {
            throw new SDKException("no activity to show the dialog on");
        }
        // setCancelable(false) stops the back key and outside taps from closing the dialog, so it
        // closes only through one of its buttons.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false);
    }

    private void show(final AlertDialog.Builder builder) {
        final Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        // The dialog is built and shown on the UI thread through runOnUiThread. The activity is
        // looked up again here rather than handed over from builder.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = builder.show();
            }
        });
    }
}
