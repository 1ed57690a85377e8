package com.pritalia.ui.fragment.recherche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.test.platform.app.InstrumentationRegistry;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.boutiques.BoutiqueDetailFragment;
import com.pritalia.ui.widget.CustomSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

/** J40: the search from the action bar, its history, result tabs and opening a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private AppHost host;
    private ContainerActivity activity;

    /** Signs member 1 in through the Gigya stand-in, as a sign-in on the phone leaves it. */
    public static void signIn() throws Exception {
        GSObject provider = new GSObject();
        provider.put("provider", "facebook");
        GSAPI.getInstance().login(provider, null, null);
        GSObject data = new GSObject();
        data.put("numFid", "1");
        GSObject info = new GSObject();
        info.put("data", data);
        GSAPI.getInstance().sendRequest("accounts.setAccountInfo", info, true, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openSearch() throws Exception {
        host = new AppHost();
        signIn();
        host.launch("pritalia://detail?target=practicalInformation&item=transport");
        activity = (ContainerActivity) host.current();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_search));
        host.settle();
    }

    private void search(String text) {
        CustomSearchView bar = (CustomSearchView) ((AppCompatActivity) host.current()).getSupportActionBar().getCustomView();
        bar.getSearchField().setText(text);
        bar.getSearchField().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
    }

    /** Taps the list row that shows this text. */
    private void tap(String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.settle();
    }

    private ListView history() {
        return (ListView) activity.findViewById(R.id.search_history);
    }

    @Test
    public void searchWithHistoryAndOpenAResult() throws Exception {
        openSearch();
        search("lin");
        String tabs = host.screen();
        for (String part : new String[] {"Boutiques", "Bons plans", "Produits", "Restaurants", "Membres", "Atelier Lina", "1 suggestion"}) {
            assertTrue(tabs, tabs.contains(part));
        }

        // Back shows the history; a search with no result adds its entry, which is then removed.
        activity.onBackPressed();
        host.settle();
        search("zzz");
        assertTrue(host.screen(), host.screen().contains("Aucun résultat pour cette recherche."));
        assertEquals(2, history().getCount());
        history().getChildAt(1).findViewById(R.id.search_history_item_remove).performClick();
        host.settle();
        assertEquals(1, history().getCount());

        // The entry left is searched again without being added twice.
        tap("lin");
        assertTrue(host.screen(), host.screen().contains("Atelier Lina"));
        assertEquals(1, history().getCount());

        // After a pause (the phone's screen off and on), a result still opens.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        tap("Atelier Lina");
        assertTrue(activity.getCurrentFragment() instanceof BoutiqueDetailFragment);
    }

    @Test
    public void anEmptyQueryIsNeitherSearchedNorKept() throws Exception {
        openSearch();
        search("  ");
        assertTrue(host.screen(), host.screen().contains("Cherchez une boutique"));
        assertEquals(0, history().getCount());
    }
}
