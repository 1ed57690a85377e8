/*
 * Checks AutoResizeTextView in a 300 by 80 pixel single-line view. Short text keeps its 40 px
 * size. Long text shrinks until it fits the width. Short text set again brings back 40 px. Native
 * graphics mode gives real font metrics, so measureText returns true widths.
 */
package com.pritalia.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewTest {

    @Test
    public void textShrinksToFitAndGrowsBackWhenShorter() {
        AutoResizeTextView tv = new AutoResizeTextView(RuntimeEnvironment.getApplication(), null);
        tv.setLayoutParams(new ViewGroup.LayoutParams(300, 80));
        tv.setMaxLines(1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        tv.setText("12");
        // The exact measure and layout give the view its size. The later setText calls resize
        // against that size with no further layout pass.
        tv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        tv.layout(0, 0, 300, 80);
        assertEquals(40f, tv.getTextSize(), 0f);

        tv.setText("123456789012345678901234567890");
        assertTrue(tv.getTextSize() < 40f);
        // The long text, measured with the view's paint at its new size, must fit within the 300
        // px width.
        assertTrue(tv.getPaint().measureText("123456789012345678901234567890") <= 300);

        tv.setText("12");
        assertEquals(40f, tv.getTextSize(), 0f);
    }
}
