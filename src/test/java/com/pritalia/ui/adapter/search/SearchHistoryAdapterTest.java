/*
 * Checks that a recycled row in the search history list does not keep the remove action of the
 * entry it first showed. One row view is built for position 0 and then handed back as convertView
 * for position 1, and clicking its remove button must report the entry at position 1 to the
 * listener.
 */
package com.pritalia.ui.adapter.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.View;

import com.pritalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchHistoryAdapterTest {

    @Test
    public void aRecycledRowRemovesTheEntryItNowShows() {
        final List<String> removed = new ArrayList<String>();
        Application context = RuntimeEnvironment.getApplication();
        // Row layouts inflated from this context resolve their theme attributes against it, so the
        // app theme is set before any getView call.
        context.setTheme(R.style.AppTheme);
        SearchHistoryAdapter adapter = new SearchHistoryAdapter(context, Arrays.asList("zara", "cinéma"), new OnHistoryRemoveListener() {
            @Override
            public void onRemove(String text) {
                removed.add(text);
            }
        });
        FrameLayout parent = new FrameLayout(context);

        View row = adapter.getView(0, null, parent);
        // Passing the first row back as convertView does what a ListView does when it recycles a
        // row while scrolling. The adapter must rebind both the text and the remove click to
        // position 1.
        row = adapter.getView(1, row, parent);
        assertEquals("cinéma", ((TextView) row.findViewById(R.id.search_history_item_text)).getText().toString());
        row.findViewById(R.id.search_history_item_remove).performClick();

        // Exactly one removal, of the second entry, is expected. A click handler still bound to
        // the first row would have reported "zara" instead.
        assertEquals(Arrays.asList("cinéma"), removed);
    }
}
