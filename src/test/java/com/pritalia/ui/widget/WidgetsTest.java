/*
 * Checks two custom widgets with the plain Application. Clicking a CustomRadioButton row turns its
 * inner radio button on, then off again. ClearableEditText shows a clear icon in its end slot once
 * it has text, and hideClearIcon removes the icon but keeps the text.
 */
package com.pritalia.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.RadioButton;

import com.pritalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    @Test
    public void aClickOnTheRowTogglesItsRadioButtonBothWays() {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the row is built, since building it inflates a layout that needs the
        // AppCompat theme.
        context.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        CustomRadioButton row = new CustomRadioButton(context);
        RadioButton radio = (RadioButton) row.getView().findViewById(R.id.radio_button);

        // The click goes to the row's view, not to the radio button, and each click must flip the
        // button.
        row.onClick(row.getView());
        assertTrue(radio.isChecked());
        row.onClick(row.getView());
        assertFalse(radio.isChecked());
    }

    @Test
    public void theClearIconShowsWithTextAndHidesOnRequest() {
        ClearableEditText text = new ClearableEditText(RuntimeEnvironment.getApplication());
        // Index 2 of getCompoundDrawables is the right-hand drawable, and an empty field has none.
        assertNull(text.getCompoundDrawables()[2]);

        text.setText("B2 allée 4");
        assertNotNull(text.getCompoundDrawables()[2]);

        text.hideClearIcon();
        assertNull(text.getCompoundDrawables()[2]);
        assertEquals("B2 allée 4", text.getText().toString());
    }
}
