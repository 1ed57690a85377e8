/*
 * Drives FlipAnimation by hand, without starting it on a view, to check which of two stacked views
 * is visible at given moments of the flip. Each animation is first initialized with the card's
 * size and is then fed interpolated times through applyTransformation, as the framework would do
 * frame by frame.
 */
package com.pritalia.ui.component;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlipAnimationTest {

    @Test
    public void flipShowsTheBackAndReverseBringsTheFaceBack() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout card = new FrameLayout(context);
        View face = new View(context);
        View back = new View(context);
        back.setVisibility(View.GONE);
        card.addView(face);
        card.addView(back);

        FlipAnimation flip = new FlipAnimation(context, face, back);
        // The view and its parent are both 100 by 60, the sizes the framework would pass when the
        // animation starts.
        flip.initialize(100, 60, 100, 60);
        // At 0.4 of the run the face is still shown, and by 1 it has been swapped for the back.
        flip.applyTransformation(0.4f, new Transformation());
        assertEquals(View.VISIBLE, face.getVisibility());
        flip.applyTransformation(1f, new Transformation());
        assertEquals(View.GONE, face.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());

        // Built with the longer constructor and then reversed, this animation runs the other way.
        // Starting from the state the first flip left, time 1 brings the face back and hides the
        // back again.
        FlipAnimation flipBack = new FlipAnimation(context, face, back, 60, 90);
        flipBack.reverse();
        flipBack.initialize(100, 60, 100, 60);
        flipBack.applyTransformation(1f, new Transformation());
        assertEquals(View.VISIBLE, face.getVisibility());
        assertEquals(View.GONE, back.getVisibility());
    }
}
