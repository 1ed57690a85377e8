/*
 * Drives the sale calculator through its screen: a price is typed into the amount field, two
 * discount wheels are dragged by touch events, and then the result and saving text views are read.
 * The turn helper builds a slow upward drag from just above the wheel's bottom edge. It lets the
 * app settle before returning, so each wheel's new value is applied before the next wheel is
 * turned.
 */
package com.pritalia.ui.fragment.assistant;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.ui.fragment.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A price and two cuts picked on the wheels give the price to pay and the saving. */
@RunWith(RobolectricTestRunner.class)
public class AssistantJobsTest {

    /** Drags the wheel up slowly by about rows rows (40 dp each) and lets it go. */
    private static void turn(AppHost host, int wheelId, int rows) {
        View wheel = host.current().findViewById(wheelId);
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() - 5;
        // Rows of 40 dp are turned into pixels with the screen density, and 20 px are added; for
        // rows 4 at density 1 that is 4 * 40 + 20 = 180 px.
        float distance = rows * 40 * wheel.getResources().getDisplayMetrics().density + 20;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves 100 ms apart each go one twentieth further up, so the drag covers the
            // whole distance in 2 s.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - distance * i / 20, 0));
        }
        // The release comes at the last move's position 3 s after that move, so the finger is at
        // rest when it lifts.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y - distance, 0));
        host.settle();
    }

    @Test
    public void priceAfterTwoCuts() {
        AppHost host = Screens.home();
        Screens.menu(host, "saleCalculator");
        ((EditText) host.current().findViewById(R.id.summ)).setText("50");
        turn(host, R.id.valuewheel1, 4);
        turn(host, R.id.valuewheel2, 2);
        // 20 % then 10 % of the rest: 50 becomes 36, 14 saved
        assertEquals("36", ((TextView) host.current().findViewById(R.id.resultTextView)).getText().toString());
        assertEquals("-14", ((TextView) host.current().findViewById(R.id.cuttextView)).getText().toString());
    }
}
