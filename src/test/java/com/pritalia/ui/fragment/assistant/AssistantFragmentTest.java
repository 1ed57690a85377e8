/*
 * Checks AssistantFragment's static price helpers: computeCutOff combines two percentages into
 * one, and computeResultPrice applies both to a price. The float results are compared within
 * 0.001.
 */
package com.pritalia.ui.fragment.assistant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sale calculator's arithmetic: two successive cuts, the second on what the first leaves. */
@RunWith(RobolectricTestRunner.class)
public class AssistantFragmentTest {

    @Test
    public void successiveCutsCombineAndGiveThePriceLeft() {
        // 20 % then 10 % of the rest is 28 %, not 30 %: 50 becomes 36.
        assertEquals(28f, AssistantFragment.computeCutOff(20, 10), 0.001f);
        // 50 less 20 % is 40, and 40 less 10 % is 36.
        assertEquals(36f, AssistantFragment.computeResultPrice(50f, 20, 10), 0.001f);
        // The second wheel alone cuts as much as the first alone.
        assertEquals(37.5f, AssistantFragment.computeResultPrice(75f, 0, 50), 0.001f);
        // A 100 % first cut leaves 0, and 30 % off 0 is still 0.
        assertEquals(0f, AssistantFragment.computeResultPrice(80f, 100, 30), 0.001f);
    }
}
