/*
 * Stand-in for the cocos2d-x engine's Java side (org.cocos2dx.lib.Cocos2dxHandler): shows the
 * engine's edit-box dialog on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class Cocos2dxHandler extends Handler {
    public static final int HANDLER_SHOW_DIALOG = 1;
    public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;

    private final WeakReference<Activity> mActivity;

    public Cocos2dxHandler(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        Activity activity = mActivity.get();
        // Unlike cocos2d-x, which also handles HANDLER_SHOW_DIALOG, this stub ignores all but the
        // edit-box message.
        if (activity == null || msg.what != HANDLER_SHOW_EDITBOX_DIALOG) {
            return;
        }
        EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;
        EditText input = new EditText(activity);
        input.setText(editBoxMessage.content);
        input.setInputType(editBoxMessage.inputMode);
        // OK returns nothing to the engine, unlike cocos2d-x's edit box.
        new AlertDialog.Builder(activity)
                .setTitle(editBoxMessage.title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static class EditBoxMessage {
        public String title;
        public String content;
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;

        public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
            this.title = title;
            this.content = content;
            this.inputMode = inputMode;
            this.inputFlag = inputFlag;
            this.returnType = returnType;
            this.maxLength = maxLength;
        }
    }
}
