/*
 * Shows a dialog every time the activity resumes. The dialog offers two choices: open a URL taken
 * from string resources in a browser, or close the activity. It is rebuilt from resources on each
 * resume.
 */
package com.pritalia.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pritalia.R;

public class MigrationActivity extends Activity {

	private final Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the browser shows a fresh dialog again.
		showDialog();
	}

	public void showDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(context.getString(R.string.centre_migre_title));
		// setCancelable(false) stops the back key from dismissing the dialog, so the user has to
		// pick one of the two buttons.
		alertDialogBuilder.setMessage(context.getString(R.string.centre_migre_message)).setCancelable(false).setPositiveButton(context.getString(R.string.centre_migre_download), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(context.getString(R.string.centre_migre_url)));
				startActivity(browserIntent);
			}
		}).setNegativeButton(context.getString(R.string.centre_migre_exit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Only this button ends the activity. The positive button leaves it in place
				// underneath the browser.
				finish();
			}
		});

		// create alert dialog and show it
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
