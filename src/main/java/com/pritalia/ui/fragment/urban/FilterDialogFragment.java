/*
 * Builds a filter dialog with one toggle button for each transport network of a city whose square
 * pictogram drawable exists, laid out four to a row. The city and two string sets travel through
 * the fragment arguments and are read back in onCreateDialog. Tapping a button adds or removes its
 * mode id in filterModes, and the names of every network with that mode in filterModesNames. It
 * then recomputes the selected state of all buttons. OK passes both sets to the activity's current
 * fragment, which is cast to UrbanMapListFragment, through filterForModes.
 */
package com.pritalia.ui.fragment.urban;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;

import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;

import fr.fendelio.android.v2.datas.city.City;
import fr.fendelio.android.v2.datas.city.TransportNetwork;

import java.io.Serializable;
import java.util.Set;

public class FilterDialogFragment extends DialogFragment
{
    private ProgressBar progBar;
    private City city;
    private Set<String> filterModes;
    private Set<String> filterModesNames;

    public FilterDialogFragment()
    {
    }

    /**
     * Stores the city and both sets under the keys that onCreateDialog reads. The sets are cast to
     * Serializable, so the Set implementations passed in must be serializable.
     */
    public FilterDialogFragment(City city, Set<String> filteredModes, Set<String> filterModesNames)
    {
        Bundle args = new Bundle();
        args.putSerializable("city", city);
        args.putSerializable("filterModes", (Serializable) filteredModes);
        args.putSerializable("filterModesNames", (Serializable) filterModesNames);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);
        // The arguments must have been set by the three-argument constructor. With the empty
        // constructor getArguments is null and these lookups cannot succeed.
        city = (City) getArguments().getSerializable("city");
        filterModes = (Set<String>) getArguments().getSerializable("filterModes");
        filterModesNames = (Set<String>) getArguments().getSerializable("filterModesNames");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ViewGroup layout = (ViewGroup) View.inflate(getActivity(), R.layout.urban_dialog_filter, null);
        progBar = (ProgressBar) layout.findViewById(R.id.progressBar);

        final LinearLayout grid = (LinearLayout) layout.findViewById(R.id.filterModesGrid);
        grid.removeAllViews();
        int idx = 0;
        LinearLayout currentLayout = null;
        for (TransportNetwork ntk : city.getNetworks())
        {
            boolean white = false;
            // getIdentifier returns 0 when no drawable has the built name
            // up_transport_<shortcut>_carre. Such a network gets no button and does not advance
            // idx.
            int pictoId = getResources().getIdentifier("up_transport_" + ntk.getShortcut() + (white ? "_white" : "") + "_carre", "drawable", getActivity().getPackageName());
            if (pictoId != 0)
            {
                // Four mode buttons per row
                if ((idx % 4) == 0)
                {
                    // idx counts only the buttons placed, so the rows follow the buttons. For
                    // example, with six pictured networks new rows start at idx 0 and 4, giving
                    // rows of four and two.
                    currentLayout = new LinearLayout(getActivity());
                    currentLayout.setOrientation(LinearLayout.HORIZONTAL);
                    currentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    grid.addView(currentLayout);
                }
                // idx is incremented after the row check, so currentLayout always exists before
                // the first button is added to it.
                idx++;
                final Button b = new Button(getActivity());
                // Converts 70 dp to pixels for this screen's density. The weight of 1 spreads the
                // buttons in a row evenly.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
                LayoutParams params = new LayoutParams(width, height, 1);
                // setMargins takes raw pixels, unlike the dp-based size above.
                params.setMargins(0, 15, 0, 5);
                b.setLayoutParams(params);
                b.setText(ntk.getName());
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                if (white)
                {
                    b.setTextColor(Color.WHITE);
                }
                b.setBackgroundResource(R.drawable.btn_filtermode_selector);
                b.setGravity(Gravity.CENTER);

                Drawable pic = getResources().getDrawable(pictoId);
                b.setCompoundDrawablesWithIntrinsicBounds(null, pic, null, null);
                // The initial selected flag mirrors whether the mode id is already in filterModes.
                // It is the state the selector background can draw from.
                setButtonState(b, ntk.getModeId());
                // The tag keeps the mode id so the refresh loop below can recompute any button's
                // state without its network object.
                b.setTag(ntk.getModeId());
                currentLayout.addView(b);
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String modeId = ntk.getModeId();
                        // The mode id and its network names are toggled together so both sets stay
                        // in step. The change applies at once, before OK is pressed.
                        if (filterModes.contains(modeId))
                        {
                            filterModes.remove(modeId);
                            for (TransportNetwork other : city.getNetworks())
                            {
                                if (modeId.equals(other.getModeId()))
                                {
                                    filterModesNames.remove(other.getName());
                                }
                            }
                        } else
                        {
                            filterModes.add(modeId);
                            for (TransportNetwork other : city.getNetworks())
                            {
                                if (modeId.equals(other.getModeId()))
                                {
                                    filterModesNames.add(other.getName());
                                }
                            }
                        }
                        // Several networks can share a mode id, and each has its own button.
                        // Refreshing every button in every row keeps all of them matched to the
                        // set. The casts hold because the grid holds only the rows built above,
                        // and the rows hold only Buttons.
                        for (int r = 0; r < grid.getChildCount(); r++)
                        {
                            ViewGroup row = (ViewGroup) grid.getChildAt(r);
                            for (int c = 0; c < row.getChildCount(); c++)
                            {
                                Button other = (Button) row.getChildAt(c);
                                setButtonState(other, (String) other.getTag());
                            }
                        }
                    }
                });
            }

        }

        builder.setView(layout);
        builder.setNeutralButton("OK", new Dialog.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                // Assumes the activity is a ContainerActivity whose current fragment is an
                // UrbanMapListFragment. A null fragment skips the hand-off, but the toggles
                // already made to the sets remain.
                final UrbanMapListFragment frag = (UrbanMapListFragment) ((ContainerActivity) getActivity()).getCurrentFragment();
                if (frag != null)
                {
                    frag.filterForModes(filterModes, filterModesNames);
                }
            }
        });
        builder.setTitle(getString(R.string.urban_filtrer));
        Dialog d = builder.create();
        // Only a tap outside the dialog is blocked from dismissing it. The toggles are applied to
        // the sets as they happen, whichever way the dialog closes.
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    /**
     * A button is selected exactly when filterModes contains its mode id.
     */
    private void setButtonState(Button b, String modeId)
    {
        if (filterModes.contains(modeId))
        {
            b.setSelected(true);
        } else
        {
            b.setSelected(false);
        }

    }

}
