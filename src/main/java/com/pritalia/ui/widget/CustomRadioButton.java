/*
 * Inflates one filter row and offers setters for its name and count. When this object is
 * registered as click listener of the view from getView, each click flips the radio button, which
 * no longer takes clicks itself.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pritalia.R;

/**
 * One filter row: a radio button with a name, a count and a bottom divider. Unlike a plain
 * RadioButton, a click on the row toggles it, so it can be unchecked again.
 */
public class CustomRadioButton implements View.OnClickListener {

    private final View view;
    private final RadioButton radioButton;
    private final TextView name;
    private final TextView number;

    public CustomRadioButton(Context context) {
        // A null root leaves the row unattached; whoever calls getView adds it to a container.
        view = LayoutInflater.from(context).inflate(R.layout.custom_radio_button, null);
        radioButton = (RadioButton) view.findViewById(R.id.radio_button);
        name = (TextView) view.findViewById(R.id.radio_button_name);
        number = (TextView) view.findViewById(R.id.radio_button_number);
        // the row handles the clicks
        radioButton.setClickable(false);
    }

    public void setName(String name) {
        this.name.setText(name);
    }

    public void setNumber(int number) {
        // String.valueOf keeps setText(int) from reading the count as a string resource id.
        this.number.setText(String.valueOf(number));
    }

    public void removeDivider() {
        // GONE, not INVISIBLE, so the divider stops taking space.
        view.findViewById(R.id.radio_button_divider).setVisibility(View.GONE);
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        radioButton.setChecked(!radioButton.isChecked());
    }
}
