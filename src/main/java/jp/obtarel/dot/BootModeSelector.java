/*
 * Lists the boot mode names from AppConfig in a non-cancelable dialog and returns the picked index
 * to the calling activity as the "bootMode" extra with RESULT_OK. When AppConfig enables it, a
 * credentials dialog runs first: completing it boots the stored choice, and canceling shows the
 * list again. The chooser is built once in onCreate, then shown on resume and dismissed on pause.
 */
package jp.obtarel.dot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.android.sphybrid.AppConfig;

public class BootModeSelector extends Activity implements DotDevServerAuthenticationManager.OnInputListener {

	private static final String TAG = "Dot";
	
	/**
	 * Index picked in the chooser, stored so onInputCompleted can boot it after the credentials
	 * dialog.
	 */
	int bootMode;
	Dialog mChooser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//used by DotDevServerAuthenticationManager to show alert dialog
		DotDevServerAuthenticationManager.context = this;
		
		AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(this);
		int num = AppConfig.getBootModes().size();
		CharSequence[] chooserItems = new CharSequence[num];
		for(int i = 0; i < num; i++) {
			chooserItems[i] = AppConfig.getBootModes().get(i).name;
		}
		// Not cancelable, so the activity only finishes through a choice. Items keep the order of
		// AppConfig.getBootModes(), so tapping the second entry gives which = 1.
		mChooser = chooserBuilder.setTitle("Boot Mode")
			.setCancelable(false)
			.setItems(chooserItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					bootMode = which;

					if (AppConfig.enableDialogForDotDevServerAuthentication()) {
						DotDevServerAuthenticationManager.showCredentialsInputView(BootModeSelector.this);
					} else {
						bootGame(bootMode);
					}
				}
			})
			.create();
	}

	private void bootGame(int bootMode) {
		Intent data = new Intent();
		data.putExtra("bootMode", bootMode);
		setResult(Activity.RESULT_OK, data);

		finish();
	}

	@Override
	protected void onResume() {
		DotCrittercism.Log.i(TAG, "BootModeSelector.onResume called");
		super.onResume();
		// Shown on every resume because onPause dismisses it.
		mChooser.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mChooser.dismiss();
	}

	@Override
	public void onInputCompleted() {
		bootGame(bootMode);
	}

	@Override
	public void onInputCanceled() {
		// Reopens the chooser so a mode can be picked again.
		mChooser.show();
	}

}
