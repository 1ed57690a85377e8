/*
 * Shows the detail page for one film: title, credits, a duration/category line, an optional
 * trailer, the next showing, the rating, the summary, and a row of show times for the first day in
 * the grouped schedule. The film arrives either directly as a serialized argument or, given only
 * an ID, by searching the list loaded through the shared data layer; afterwards init fills the
 * views. Tapping a time opens the calendar dialog for that time, tapping the day label opens the
 * schedule dialog, and tapping the rating opens the rating dialog. Those dialogs receive
 * _currentFilm and _currentSchedules.
 */
package com.pritalia.ui.fragment.cinemas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Film;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.datas.parser.FilmsParser;
import com.pritalia.ui.activity.VideoFullscreenActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.component.RatingWidget;
import com.pritalia.ui.fragment.common.RatingDialogFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.HoraireUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FilmDetailFragment extends URContainerFragment

{

	/**
	 * Null until the film is known; getTitle and init both branch on it.
	 */
	private Film _currentFilm;
	/**
	 * The times currently displayed in the row, replaced on each updateScheduleList call and
	 * handed to the schedule dialog.
	 */
	private List<Date> _currentSchedules = null;

	@Override
	public String getTitle(Context ctx) {
		if (_currentFilm != null) {
			if (_currentFilm.isReleasedThisWeek())
				return getString(R.string.cinema_film_detail_sortie);
			else
				return getString(R.string.cinema_film_detail_affiche);
		}
		return super.getTitle(ctx);
	}

	@Override
	protected void afterSetContentView() {
		((OptionFooterView) findViewById(R.id.optionfooter)).showShareButton();

		if (getArguments() != null) {
			// When a cinema location is passed in, the directions button is enabled with that
			// location.
			if (getArguments().containsKey("CINE_LOCATION_KEY")) {
				((OptionFooterView) findViewById(R.id.optionfooter))
						.showDirectionsButton();
				((OptionFooterView) findViewById(R.id.optionfooter))
						.setDirectionClickInfos(getArguments().getString(
								"CINE_LOCATION_KEY"), null);
			}

			// MOVIE_KEY takes precedence over MOVIEID_KEY. With neither key, no view is filled in.
			if (getArguments().containsKey("MOVIE_KEY")) {
				_currentFilm = (Film) getArguments().getSerializable("MOVIE_KEY");
				init();

			} else if (getArguments().containsKey("MOVIEID_KEY")) {
				// Find currentfilm from its ID
				Datas.getInstance().loadFilms(this.getActivity(),
						new DataCallback<List<Film>>() {

							public void dataLoaded(List<Film> data) {
								// The load is asynchronous, so the result is ignored once the
								// fragment is no longer attached to an activity.
								if (isAdded()) {
									String ID = getArguments().getString(
											"MOVIEID_KEY");
									if (data != null) {
										// Linear search by ID where the first match wins. If no
										// film matches, init is not called.
										for (Film f : data) {
											if (f.getFilmId().equals(ID)) {
												_currentFilm = f;
												break;
											}
										}
									}
									if (_currentFilm != null) {
										init();
										// onResume set the title before the film was known.
										((URActivity) getActivity()).setActionBarTitle(getTitle(getActivity()));
									}
								}
							}
						}, false);
			}
		}
	}

	/**
	 * With a film, this fills every section. With a null film, it hides the detail container and
	 * footer and shows the loading-error text instead.
	 */
	private void init() {
		String shareText = "";
		if (_currentFilm != null) {
			shareText = String.format(getString(R.string.share_text), getString(R.string.share_text_movie),
					_currentFilm.getTitle(),
					getString(R.string.centre_name_de));

			// The store links are appended only when the store sentence and both store URLs are
			// non-empty. If any one is empty, the whole suffix is dropped.
			if (!Utils.isStringEmpty(getString(R.string.share_text_stores))
					&& !Utils
							.isStringEmpty(getString(R.string.conf_url_app_store))
					&& !Utils.isStringEmpty(getString(R.string.conf_url_play_store))) {
				shareText += " "
						+ String.format(getString(R.string.share_text_stores),
								getString(R.string.conf_url_app_store),
								getString(R.string.conf_url_play_store));
			}
			((OptionFooterView) findViewById(R.id.optionfooter))
					.setShareDetailedInfos(shareText, shareText,
														_currentFilm.getTitle(),
														_currentFilm.getVisual(),
														getString(R.string.conf_centre_siteweburl),
														"Category",_currentFilm.getCategory(),"Name",_currentFilm.getTitle());

			// Video
			if (_currentFilm.getVideo() != null
					&& !_currentFilm.getVideo().equals("")) {

				// The trailer plays inline in a WebView with JavaScript enabled. Taps on the
				// overlay view open the same trailer URL in the full-screen video activity.
				WebView webView = (WebView) findViewById(R.id.videoWebView);
				webView.setWebViewClient(new WebViewClient());
				webView.setWebChromeClient(new WebChromeClient());

				webView.getSettings().setJavaScriptEnabled(true);

				webView.loadUrl(_currentFilm.getVideo());

				View overlay = findViewById(R.id.videoWebViewOverlay);
				overlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), VideoFullscreenActivity.class);
						intent.putExtra("trailerUrl", _currentFilm.getVideo());
						startActivityForResult(intent, 0);
					}
				});
			} else {
				// Without a trailer, both the container and its shadow are set to GONE, so they
				// take no layout space.
				findViewById(R.id.videoWebViewContainer).setVisibility(View.GONE);
				findViewById(R.id.videoWebViewShadow).setVisibility(View.GONE);
			}

			((TextView) findViewById(R.id.titleTextView))
					.setText(_currentFilm.getTitle().toUpperCase());
			((TextView) findViewById(R.id.outdateTextView)).append(" "
					+ _currentFilm.getReleaseDate());
			// The text is appended to the label already in the layout, so only the added name
			// becomes bold.
			addInBold((TextView) findViewById(R.id.authorTextView), " "
					+ _currentFilm.getDirector());
			addInBold((TextView) findViewById(R.id.actorsTextView), " "
					+ _currentFilm.getActors());

			// Duration, category, year and country
			String durationtxt = "";
			try {
				// Minutes are formatted as hours and minutes: 135 gives "2h15min", 120 gives "2h",
				// 45 gives "45min" and 0 gives "". A non-numeric, non-empty duration is shown as
				// it is.
				int duration = Integer.parseInt(_currentFilm.getDuration());
				if (duration >= 60) {
					durationtxt = duration / 60 + "h";
				}
				if (duration % 60 != 0) {
					durationtxt += duration % 60 + "min";
				}
			} catch (Exception e) {
				if (StringUtils.isNotEmpty(_currentFilm.getDuration()))
					durationtxt = _currentFilm.getDuration();
			}

			((TextView) findViewById(R.id.descriTextView)).setText(durationtxt
					+ " - " + _currentFilm.getCategory() + " - "
					+ _currentFilm.getReleaseYear() + " "
					+ _currentFilm.getProductionCountry());

			// Schedule
			((TextView) findViewById(R.id.nextTextView)).setText(_currentFilm
					.getNextScheduleTxt(getActivity()));

			findViewById(R.id.changeDayLayout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							launchScheduleDialog();
						}
					});

			// Schedules are grouped by day. The day keys are sorted with the parser's date
			// comparator, and the times under the first key are shown.
			HashMap<Date, ArrayList<Date>> schedules = _currentFilm
					.getRegroupedSchedules();

			List<Date> dates = null;
			if (schedules != null && !schedules.isEmpty()) {
				List<Date> days = new ArrayList<Date>();
				for (Date d : schedules.keySet()) {
					days.add(d);
				}
				Collections.sort(days, new FilmsParser.DateComparator());
				dates = schedules.get(days.get(0));
			}

			// dates stays null when there are no schedules, which empties both the time row and
			// the day label.
			updateScheduleList(dates);

			// Rate
			((RatingWidget) findViewById(R.id.ratingWidget)).setNote(_currentFilm
					.getNoteVote());
			findViewById(R.id.rateLayout).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							launchRateDialog();
						}
					});

			// Infos
			((TextView) findViewById(R.id.summaryTextView))
					.setText(_currentFilm.getSummary());
			ImageUtils.loadImageIntoView(getActivity(), (ImageView) findViewById(R.id.visualImageView),_currentFilm.getVisual());
		} else {
			findViewById(R.id.container_detail_film).setVisibility(View.INVISIBLE);
			findViewById(R.id.optionfooter).setVisibility(View.INVISIBLE);
			findViewById(R.id.text_problem_affichage).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_problem_affichage)).setText(getString(R.string.data_loading_error));
		}
	}

	/**
	 * The day label comes from the first time in the list, formatted as full weekday, day and
	 * month, then uppercased. Each time gets an inflated view whose tag holds its Date, which the
	 * shared click listener reads back.
	 */
	public void updateScheduleList(List<Date> schedules) {
		_currentSchedules = schedules;

		String todayDate = "";
		if (schedules != null && !schedules.isEmpty()) {
			SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMMM", HoraireUtils.getAppLocale());
			todayDate = format.format(schedules.get(0));
		}
		((TextView) findViewById(R.id.calendarDateTextView)).setText(todayDate.toUpperCase());

		View.OnClickListener scheduleListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Date date = (Date) v.getTag();
				launchAgendaDialog(date);
			}
		};

		SimpleDateFormat form = new SimpleDateFormat("HH:mm", HoraireUtils.getAppLocale());
		LinearLayout hscrollView = (LinearLayout) findViewById(R.id.schedulesContainer);
		// Clearing the row first stops repeated calls from stacking old times next to new ones.
		hscrollView.removeAllViews();

		if (schedules != null) {
			for (int i = 0; i < schedules.size(); i++) {
				ViewGroup sche = (ViewGroup) View.inflate(getActivity(),R.layout.film_schedule, null);
				sche.setTag(schedules.get(i));
				((TextView) sche.findViewById(R.id.hourTxt)).setText(form.format(schedules.get(i)));
				sche.setOnClickListener(scheduleListener);
				hscrollView.addView(sche);
			}
		}
	}

	/**
	 * TextView.append turns the buffer editable, which makes the Spannable cast valid. The bold
	 * span then covers the last addedText.length() characters. For example, a 3-character label
	 * plus a 4-character addition gives a span from 3 to 7.
	 */
	private static void addInBold(TextView txtView, String addedText) {
		txtView.append(addedText);
		((Spannable) txtView.getText()).setSpan(
				new StyleSpan(android.graphics.Typeface.BOLD), txtView
						.getText().length()
						- addedText.length(), txtView.getText().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}


	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_film_detail;
	}

	/**
	 * Passes the film and the tapped time under the keys the agenda dialog reads.
	 */
	private void launchAgendaDialog(Date date) {
		AgendaDialogFragment agendaFrag = new AgendaDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("MOVIE_KEY", _currentFilm);
		bundle.putSerializable("SCHEDULE_KEY", date);
		agendaFrag.setArguments(bundle);
		agendaFrag.show(getFragmentManager(), "");
	}

	/**
	 * The rating dialog receives the film ID as text, the type "cinema", the current note, whether
	 * a vote was already cast, and the film itself.
	 */
	private void launchRateDialog() {

		RatingDialogFragment rateFrag = new RatingDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("OBJECT_ID_KEY", String.valueOf(_currentFilm.getFilmId()));
		bundle.putString("TYPE_KEY", "cinema");
		bundle.putDouble("NOTE_KEY", _currentFilm.getNoteVote());
		bundle.putBoolean("VOTED_KEY", _currentFilm.isVoted());
		bundle.putSerializable("MOVIE_KEY", _currentFilm);
		rateFrag.setArguments(bundle);
		rateFrag.show(getFragmentManager(), "");
	}

	private void launchScheduleDialog() {
		ScheduleDialogFragment agendaFrag = new ScheduleDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("MOVIE_KEY", _currentFilm);
		// The cast holds because the lists come from the grouped schedule's ArrayList values. A
		// null list passes through unchanged.
		bundle.putSerializable("SCHEDULE_KEY", (Serializable) _currentSchedules);
		agendaFrag.setArguments(bundle);
		agendaFrag.show(getFragmentManager(), "");
	}

}
