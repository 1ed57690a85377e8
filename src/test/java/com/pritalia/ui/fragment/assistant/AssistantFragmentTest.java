package com.pritalia.ui.fragment.assistant;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/**
 * The sale calculator's arithmetic: two successive cuts, the second on what the first leaves.
 * Reached by reflection, since AssistantFragment enters the build only with the rest of the UI;
 * until then the test is skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AssistantFragmentTest {

    private static Method method(String name, Class<?>... types) throws Exception {
        Class<?> c = null;
        try {
            c = Class.forName("com.pritalia.ui.fragment.assistant.AssistantFragment");
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException("AssistantFragment is not in the build yet", e);
        }
        Method m = c.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m;
    }

    @Test
    public void successiveCutsCombineAndGiveThePriceLeft() throws Exception {
        Method cut = method("computeCutOff", int.class, int.class);
        Method price = method("computeResultPrice", float.class, int.class, int.class);

        // 20 % then 10 % of the rest is 28 %, not 30 %: 50 becomes 36.
        assertEquals(28f, (Float) cut.invoke(null, 20, 10), 0.001f);
        assertEquals(36f, (Float) price.invoke(null, 50f, 20, 10), 0.001f);
        // The second wheel alone cuts as much as the first alone.
        assertEquals(37.5f, (Float) price.invoke(null, 75f, 0, 50), 0.001f);
        assertEquals(0f, (Float) price.invoke(null, 80f, 100, 30), 0.001f);
    }
}
