/*
 * Spinner that opens a dialog with checkboxes instead of its normal dropdown, then shows a single
 * summary label of the choices. Entry 0 acts as an "all" choice that excludes the others. setItems
 * or updateItems must supply the labels first, as a click does nothing until then. They rebuild
 * the one-entry adapter only when the labels or the selection size change. After the user
 * confirms, the listener receives the live selection array, which getSelected also returns.
 */
package com.pritalia.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pritalia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiSpinner extends Spinner {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    /**
     * Holds only one string, the summary label, not the item list.
     */
    ArrayAdapter<String> adapter;

    private List<String> items;
    private boolean[] selected;
    private MultiSpinnerListener listener;


    // constructors
    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context arg0, AttributeSet arg1) {
        super(arg0, arg1);
    }

    public MultiSpinner(Context arg0, AttributeSet arg1, int arg2) {
        super(arg0, arg1, arg2);
    }

    @Override
    public boolean performClick() {
        // Until setItems has supplied labels there is nothing to choose, so the click is refused
        // and no dialog opens.
        if(items == null) {
            return false;
        }

        // Copy used to restore the previous choices if the dialog is cancelled.
        final boolean[] selectedSaved = selected.clone();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.timeline_filter_label));
        // multi select items
        builder.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Checking entry 0 unchecks every other entry, and checking any other entry
                // unchecks entry 0, so "all" and specific choices never mix.
                if(isChecked) {
                    if(which == 0) {
                        for(int i=1; i<selected.length; i++) {
                            selected[i] = false;
                            ((AlertDialog) dialog).getListView().setItemChecked(i, false);
                        }
                    } else {
                        selected[0] = false;
                        ((AlertDialog) dialog).getListView().setItemChecked(0, false);
                    }
                    selected[which] = true;
                } else {
                    selected[which] = false;
                }
            }
        });

        // done button
        builder.setPositiveButton(getContext().getString(R.string.actus_valider), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The summary label is recomputed from the confirmed choices and shown as the
                // spinner's only entry.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinnertext, new String[] {getDisplayedValue()});
                setAdapter(adapter);
                if(listener != null) {
                    listener.onItemsSelected(selected);
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Only the array is put back; the label is left alone, as it changes only on
                // confirm.
                selected = selectedSaved;
            }
        });
        builder.show();
        return true;
    }

    /**
     * Picks the label. If entry 0 is checked, its label is used. Otherwise two or more checked
     * entries give the "several" text, one gives that entry's label, and none falls back to entry
     * 0 and re-checks it. E.g. [false, true, false, true] shows the several text. The result is
     * upper-cased.
     */
    private String getDisplayedValue() {
        String spinnerText = "";
        int cptSelected = 0;
        boolean allSelected = selected[0];
        for (boolean aSelected : selected) {
            if (aSelected) {
                cptSelected++;
            }
        }

        if (allSelected) {
            spinnerText = items.get(0);
        } else {
            if (cptSelected > 1) {
                spinnerText = getContext().getString(R.string.timeline_filter_several);
            } else if (cptSelected == 1) {
                for(int i=1; i<selected.length; i++) {
                    if(selected[i]) {
                        spinnerText = items.get(i);
                        break;
                    }
                }
            } else {
                spinnerText = items.get(0);
                selected[0] = true;
            }
        }
        return spinnerText.toUpperCase();
    }

    public void setItems(List<String> itemsTmp, boolean[] selectedTmp, MultiSpinnerListener listener) {
        // A null listener keeps the one already set, which is how updateItems leaves it untouched.
        if(listener != null) {
            this.listener = listener;
        }

        // With no selection given, the first entry alone is checked by default; this needs at
        // least one item.
        if(selectedTmp == null && itemsTmp != null && itemsTmp.size() > 0) {
            selectedTmp = new boolean[itemsTmp.size()];
            selectedTmp[0] = true;
        }

        if(itemsTmp != null && selectedTmp != null) {
            // Labels are compared by concatenating them. Both the list and the array are copied,
            // so later changes by the caller do not alter the shown state.
            if(selected == null || selectedTmp.length != selected.length || !listToString(itemsTmp).equals(listToString(items))) {
                items = new ArrayList<String>(itemsTmp);
                selected = new boolean[selectedTmp.length];
                System.arraycopy(selectedTmp, 0, selected, 0, selectedTmp.length);

                String defaultText = getDisplayedValue();

                adapter = new ArrayAdapter<String>(getContext(), R.layout.spinnertext, new String[] {defaultText});
                setAdapter(adapter);
            }
        }
    }
    private String listToString(List<String> list) {
        String returnString = "";
        if(list == null) {
            return returnString;
        }
        for(String value : list) {
            returnString += value;
        }
        return returnString;
    }

    /**
     * MAJ les items en conservant les filtres déjà sélectionnés
     * @param items
     */
    public void updateItems(List<String> items) {
        if(items != null) {
            // The current choices carry over only when their count matches the new list; otherwise
            // the selection resets to entry 0 alone.
            boolean[] kept = (selected != null && selected.length == items.size()) ? selected : null;
            setItems(items, kept, null);
        }
    }

    public void updateItems(List<String> items, boolean[] selectedCategories) {
        if(items != null  && selectedCategories != null) {
            // A selection that differs from the shown one is applied even when the labels are
            // unchanged, so the spinner shows the selection the caller filters by.
            if(!Arrays.equals(selected, selectedCategories)) {
                selected = null;
            }
            setItems(items, selectedCategories, null);
        }
    }

    public boolean[] getSelected() {
        return selected;
    }
}
