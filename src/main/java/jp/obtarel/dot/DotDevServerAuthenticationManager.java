/*
 * Keeps the user name and password for the development servers in a private preferences file and
 * collects them through a dialog. The static context must be set before either method runs, since
 * both read preferences and resources through it. showCredentialsInputView pre-fills the fields
 * from loadCredentials, saves on OK and then reports to the listener.
 */
package jp.obtarel.dot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for and keeps the development servers' credentials (internal builds only). They are kept
 * in the preferences "dev_server_authentication".
 */
public class DotDevServerAuthenticationManager {
	private static final String PREFS = "dev_server_authentication";

	/** The activity that shows the dialog; it also gives the preferences. */
	public static Context context;

	public interface OnInputListener {
		void onInputCompleted();

		void onInputCanceled();
	}

	public static DotDevServerAuthentication loadCredentials() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// The user name key marks saved credentials; without it the result is null rather than an
		// empty pair.
		if (!prefs.contains("username")) {
			return null;
		}
		return new DotDevServerAuthentication(prefs.getString("username", ""), prefs.getString("password", ""));
	}

	public static void showCredentialsInputView(final OnInputListener listener) {
		String packageName = context.getPackageName();
		// The layout and field ids are looked up by name in the app's own package at run time, so
		// the resources must exist under those names.
		View view = LayoutInflater.from(context).inflate(
				context.getResources().getIdentifier("dev_server_authentication_dialog", "layout", packageName), null);
		final EditText username = (EditText) view.findViewById(context.getResources().getIdentifier("username", "id", packageName));
		final EditText password = (EditText) view.findViewById(context.getResources().getIdentifier("password", "id", packageName));
		DotDevServerAuthentication saved = loadCredentials();
		if (saved != null) {
			username.setText(saved.getUsername());
			password.setText(saved.getPassword());
		}
		new AlertDialog.Builder(context)
				.setTitle("Dev Server Authentication")
				.setView(view)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// commit writes synchronously before the listener runs, so a
						// loadCredentials call inside onInputCompleted sees the new values.
						context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
								.putString("username", username.getText().toString())
								.putString("password", password.getText().toString())
								.commit();
						listener.onInputCompleted();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onInputCanceled();
					}
				})
				.show();
	}
}
