/*
 * onCreateDialog makes one label per day found in the film's schedules grouped by day, sorts the
 * days with FilmsParser.DateComparator, and pre-checks the day whose times equal the shown list. A
 * tap looks up that day's times in the same map, passes them to
 * FilmDetailFragment.updateScheduleList, then closes the dialog.
 */
package com.pritalia.ui.fragment.cinemas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pritalia.R;
import com.pritalia.datas.bean.Film;
import com.pritalia.datas.parser.FilmsParser;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.HoraireUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lets the user pick the day whose show times the film screen lists. The arguments hold the Film
 * under "MOVIE_KEY" and the shown times under "SCHEDULE_KEY" (may be null). The picked day's
 * times go to the current FilmDetailFragment.
 */
public class ScheduleDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        final Film film = (Film) getArguments().getSerializable("MOVIE_KEY");
        @SuppressWarnings("unchecked")
        List<Date> shown = (List<Date>) getArguments().getSerializable("SCHEDULE_KEY");

        // Keys are the days and values are each day's times; a null map leaves no days, so the
        // dialog shows only its title and cancel button.
        final HashMap<Date, ArrayList<Date>> schedules = film.getRegroupedSchedules();
        final List<Date> days = new ArrayList<Date>();
        if (schedules != null) {
            days.addAll(schedules.keySet());
            Collections.sort(days, new FilmsParser.DateComparator());
        }

        // Each label reads as the weekday, the two-digit day and the month name in the app's
        // locale, then is upper-cased.
        SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMMM", HoraireUtils.getAppLocale());
        String[] labels = new String[days.size()];
        // -1 leaves no item checked when no day's times match the shown list.
        int checked = -1;
        for (int i = 0; i < days.size(); i++) {
            labels[i] = format.format(days.get(i)).toUpperCase();
            // The day now shown is the one whose times are the shown list.
            if (shown != null && shown.equals(schedules.get(days.get(i)))) {
                checked = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.cinema_film_detail_schedule_title));
        builder.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                URFragment current = ((ContainerActivity) getActivity()).getCurrentFragment();
                // If another fragment is current, the tap only closes the dialog.
                if (current instanceof FilmDetailFragment) {
                    ((FilmDetailFragment) current).updateScheduleList(schedules.get(days.get(which)));
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.vote_popin_annuler), null);
        return builder.create();
    }

}
