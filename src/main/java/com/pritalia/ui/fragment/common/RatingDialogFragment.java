/*
 * onCreateDialog builds a 5-star RatingBar from the arguments and then makes one of two dialogs: a
 * read-only one with an OK button when the user has already voted, or an editable one with cancel
 * and send buttons. Send calls sendVote with the bar's note. sendVote posts the note through
 * Datas.sendVote with OBJECT_ID_KEY and TYPE_KEY, and shows a thanks or error toast when the
 * answer comes.
 */
package com.pritalia.ui.fragment.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.RatingBar;
import android.widget.Toast;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Film;
import com.pritalia.datas.bean.Vote;
import com.pritalia.datas.callback.DataCallback;

/**
 * Rating of an object (a film: TYPE_KEY "cinema") from 1 to 5 stars. It shows the current note
 * (NOTE_KEY); while the user has not voted yet (VOTED_KEY), the chosen note is sent, and the film
 * (MOVIE_KEY) is then marked as voted.
 */
public class RatingDialogFragment extends DialogFragment {

	private static final Logger logger = Logger.getLogger(RatingDialogFragment.class);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		// A missing key reads as false, so the user can vote.
		final boolean voted = args.getBoolean("VOTED_KEY");

		final RatingBar ratingBar = new RatingBar(getActivity());
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(1f);
		// A missing note reads as 0.0, which shows no stars.
		ratingBar.setRating((float) args.getDouble("NOTE_KEY"));
		ratingBar.setIsIndicator(voted);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(voted ? R.string.rating_already_voted : R.string.rating_title)
				.setView(ratingBar);
		if (voted) {
			builder.setPositiveButton(R.string.ok, null);
		} else {
			builder.setNegativeButton(R.string.profil_picture_cancel, null)
					.setPositiveButton(R.string.rating_send, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The bar's rating is a float, and rounding gives the int note that is
							// sent, e.g. 4.0 is sent as "4".
							sendVote(args, Math.round(ratingBar.getRating()));
						}
					});
		}
		return builder.create();
	}

	private void sendVote(Bundle args, int note) {
		// The application context is used so the toasts in the callback don't need this dialog's
		// activity to still be attached.
		final Context context = getActivity().getApplicationContext();
		final Film film = (Film) args.getSerializable("MOVIE_KEY");
		Datas.getInstance().sendVote(context, args.getString("OBJECT_ID_KEY"), args.getString("TYPE_KEY"), String.valueOf(note),
				new DataCallback<Vote>() {
					@Override
					public void dataLoaded(Vote vote) {
						if (vote != null) {
							if (film != null) {
								// The film is marked only on success; other object types have no
								// film and get only the toast.
								film.setVoted(true);
							}
							Toast.makeText(context, R.string.rating_thanks, Toast.LENGTH_SHORT).show();
						} else {
							logger.e("Vote not sent");
							Toast.makeText(context, R.string.rating_error, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
