/*
 * Shows an editable text prefilled from the arguments and, on publish, posts it with the link,
 * picture and subject to the user's Facebook feed. Before posting, publish makes sure there is an
 * open session with publish_actions, opening one or asking for the permission as needed; a status
 * callback carries on once the session changes. The result, posted or failed, is shown in a toast.
 */
package com.pritalia.ui.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.pritalia.Logger;
import com.pritalia.R;

import java.util.Arrays;
import java.util.List;

/**
 * Facebook share: the user may edit the text (SHARE_TEXT_COMMUN), which is then published on
 * their wall with the link (SHARE_LINK), the picture (SHARE_IMG) and the subject as its name
 * (SHARE_SUBJECT). It signs in and asks for the publish_actions permission first when needed.
 */
public class FBShareDialog extends DialogFragment {

	private static final Logger logger = Logger.getLogger(FBShareDialog.class);
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Reads SHARE_TEXT_COMMUN, SHARE_LINK, SHARE_IMG and SHARE_SUBJECT.
		final Bundle args = getArguments();
		final EditText message = new EditText(getActivity());
		message.setText(args.getString("SHARE_TEXT_COMMUN"));

		// The negative button has no listener, so it only closes the dialog.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.fb_share_title)
				.setView(message)
				.setNegativeButton(R.string.profil_picture_cancel, null)
				.setPositiveButton(R.string.fb_share_publish, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle params = new Bundle();
						params.putString("message", message.getText().toString());
						putIfPresent(params, "link", args.getString("SHARE_LINK"));
						putIfPresent(params, "picture", args.getString("SHARE_IMG"));
						putIfPresent(params, "name", args.getString("SHARE_SUBJECT"));
						publish(getActivity(), params);
					}
				}).create();
	}

	/**
	 * Null and empty values are left out of the request.
	 */
	private static void putIfPresent(Bundle params, String key, String value) {
		if (value != null && value.length() > 0) {
			params.putString(key, value);
		}
	}

	/**
	 * Publishes at once with an open session holding the permission; otherwise opens the session or
	 * asks for the permission, and publishes when that is granted.
	 */
	private static void publish(final Activity activity, final Bundle params) {
		// The toasts use the application context, since they may come after the dialog and
		// activity are gone.
		final Context context = activity.getApplicationContext();
		Session session = Session.getActiveSession();
		// Runs on each session state change until it removes itself: it posts once the permission
		// is held, asks for the permission once, and gives up on an error, a closed session or a
		// second call after the request. While the session is still opening, none of the cases
		// applies and the callback waits for the next change.
		Session.StatusCallback retry = new Session.StatusCallback() {
			// Ensures the permission is asked only once per share.
			private boolean permissionAsked = false;

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened() && session.getPermissions().containsAll(PERMISSIONS)) {
					// Removed before posting so that later state changes do not post again.
					session.removeCallback(this);
					post(context, session, params);
				} else if (session.isOpened() && !permissionAsked) {
					permissionAsked = true;
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, PERMISSIONS));
				} else if (exception != null || state.isClosed() || permissionAsked) {
					// Reached after a refusal as well, because permissionAsked is already set.
					session.removeCallback(this);
					logger.e("Facebook session not allowed to publish: " + exception);
					Toast.makeText(context, R.string.fb_share_error, Toast.LENGTH_SHORT).show();
				}
			}
		};
		if (session == null || !session.isOpened()) {
			// true lets the SDK show the login screen; the callback runs as the state changes.
			Session.openActiveSession(activity, true, retry);
		} else if (!session.getPermissions().containsAll(PERMISSIONS)) {
			session.addCallback(retry);
			// Called at once because an open session may not change state again without the
			// permission request.
			retry.call(session, session.getState(), null);
		} else {
			post(context, session, params);
		}
	}

	private static void post(final Context context, Session session, Bundle params) {
		// A POST to me/feed publishes on the signed-in user's own feed; the answer comes back
		// asynchronously.
		new Request(session, "me/feed", params, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					logger.e("Facebook publish error: " + response.getError().getErrorMessage());
					Toast.makeText(context, R.string.fb_share_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.fb_share_done, Toast.LENGTH_SHORT).show();
				}
			}
		}).executeAsync();
	}
}
