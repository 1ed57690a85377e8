/*
 * Shows a confirmation dialog that offers to add one film showing to the device calendar. The film
 * and the chosen start time come from the arguments, and the message shows that time as HH:mm. The
 * positive button launches a calendar edit intent pre-filled with title, location, start time and,
 * when the duration parses, end time. The negative button only closes the dialog.
 */
package com.pritalia.ui.fragment.cinemas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Film;
import com.pritalia.ui.utils.HoraireUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AgendaDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Get film infos
        final Film film = (Film) this.getArguments().getSerializable(
                "MOVIE_KEY");

        // Get date to add to calendar
        final Date selectedDate = (Date) this.getArguments().getSerializable(
                "SCHEDULE_KEY");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(
                getString(R.string.cinema_film_detail_calendrier_ajout_valider),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_EDIT with the calendar event item MIME type asks a calendar app
                        // to open its event editor. The extras use the standard calendar event
                        // keys.
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra("beginTime", selectedDate.getTime());
                        intent.putExtra("allDay", false);
                        intent.putExtra(
                                "eventLocation",
                                getActivity().getString(
                                        R.string.pritalia_app_name)
                                        + ", "
                                        + getActivity().getString(
                                        R.string.conf_centre_adresse1)
                                        + " "
                                        + getActivity().getString(
                                        R.string.conf_centre_adresse2));

                        try {
                            // The duration is taken as minutes. For example, a 90-minute film
                            // starting at t ms ends at t + 90 × 60 × 1000 = t + 5,400,000 ms. If
                            // the duration text is not a plain integer, the exception is swallowed
                            // and no end time is put in the intent.
                            intent.putExtra(
                                    "endTime",
                                    selectedDate.getTime()
                                            + Long.parseLong(film.getDuration())
                                            * 60L * 1000L);
                        } catch (NumberFormatException ex) {
                        }

                        intent.putExtra("title", film.getTitle());

                        startActivity(intent);
                    }
                });

        SimpleDateFormat _form = new SimpleDateFormat("HH:mm", HoraireUtils.getAppLocale());

        // A plain TextView is used as the dialog body so that text size, padding and black colour
        // are set here, independent of the dialog theme.
        TextView txt = new TextView(getActivity());
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txt.setPadding(5, 0, 5, 0);
        txt.setText(String.format(
                getString(R.string.cinema_film_detail_calendrier_ajout_titre_message),
                _form.format(selectedDate)));
        txt.setTextColor(Color.BLACK);

        builder.setView(txt);
        builder.setNegativeButton(getString(R.string.vote_popin_annuler), null);
        builder.setTitle(getString(R.string.cinema_film_detail_scheduleagendaTitle));

        return builder.create();
    }

}
