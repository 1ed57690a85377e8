/*
 * Checks that RatingWidget turns a note into five star ImageViews. Robolectric's drawable shadow
 * reads back the resource each star's drawable was created from.
 */
package com.pritalia.ui.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ImageView;

import com.pritalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RatingWidgetTest {

    @Test
    public void noteFillsWholeStarsThenAHalfStar() {
        RatingWidget widget = new RatingWidget(RuntimeEnvironment.getApplication(), null);
        // A note of 3.6 must give three full stars, then a half star for the 0.6, then one empty
        // star, for five stars in all.
        widget.setNote(3.6f);

        int[] expected = {R.drawable.rating_star_full, R.drawable.rating_star_full, R.drawable.rating_star_full,
                R.drawable.rating_star_half, R.drawable.rating_star_empty};
        assertEquals(expected.length, widget.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            ImageView star = (ImageView) widget.getChildAt(i);
            // The message names the star's index, so a failure points to the star that differs.
            assertEquals("star " + i, expected[i], shadowOf(star.getDrawable()).getCreatedFromResId());
        }
    }
}
