package com.pritalia.ui.fragment.recherche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.test.platform.app.InstrumentationRegistry;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.pritalia.ui.fragment.Screens;
import com.pritalia.ui.fragment.boutiques.BoutiqueDetailFragment;
import com.pritalia.ui.widget.CustomSearchView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

/** The search from the action bar, its history, result tabs and opening a result. */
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

    /** Opens the search from the action bar of the transport page, away from MeetMe. */
    public static void openSearch(AppHost host) {
        host.launch("pritalia://detail?target=practicalInformation&item=transport");
        host.current().onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_search));
        host.settle();
    }

    /** Types this text in the search bar and sends it. */
    public static void search(AppHost host, String text) {
        CustomSearchView bar = (CustomSearchView) ((AppCompatActivity) host.current()).getSupportActionBar().getCustomView();
        bar.getSearchField().setText(text);
        bar.getSearchField().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
    }

    private void openSearch() throws Exception {
        host = new AppHost();
        signIn();
        openSearch(host);
        activity = (ContainerActivity) host.current();
    }

    private void search(String text) {
        search(host, text);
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

    /** Taps the tab with this label and gives the page that the pager then shows. */
    private View tab(String label) {
        Screens.find(activity.findViewById(android.R.id.tabs), label).performClick();
        host.settle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.search_result_container);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private ListView history() {
        return (ListView) activity.findViewById(R.id.search_history);
    }

    @After
    public void signOut() {
        GSAPI.getInstance().logout();
        ContainerActivity.setUser(null);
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

    /** The typed text is sent whole, '&' included: "lin&zzz" finds nothing, though "lin" does. */
    @Test
    public void aSearchSendsItsWholeText() throws Exception {
        openSearch();
        search("lin&zzz");
        assertTrue(host.screen(), host.screen().contains("Aucun résultat pour cette recherche."));
    }

    @Test
    public void eachResultTabShowsItsResults() throws Exception {
        openSearch();
        search("e");
        String[][] tabs = {{"Bons plans", "-20 % sur les vestes"}, {"Cinéma", "Le Phare"}, {"Membres", "Erik"},
                {"Services", "Prêt de poussettes"}, {"Restaurants", "Café Linné"}, {"Boutiques", "Atelier Lina"}};
        for (String[] tab : tabs) {
            assertNotNull(tab[0] + "\n" + host.screen(), Screens.find(tab(tab[0]), tab[1]));
        }
    }

    /** 22 products: the grid asks pages of 20 until one comes back empty. */
    @Test
    public void theProductGridPagesToTheLastPage() throws Exception {
        openSearch();
        search("e");
        tab("Produits");
        Screens.tap(host, "Tous les produits");
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) activity.findViewById(R.id.search_product_all_grid);
        grid.setSelection(grid.getCount() - 1);
        host.settle();
        assertEquals(22, grid.getOriginalAdapter().getCount());
        // a tap on the grid's foot, under the last products, opens nothing
        grid.performItemClick(grid, grid.getCount() - 1, 0);
        host.settle();
        assertTrue(activity.getCurrentFragment() instanceof SearchProductGridFragment);

        Screens.tap(host, "Encre de Chine");
        assertTrue(activity.getCurrentFragment() instanceof BoutiqueDetailFragment);
        assertEquals(252, activity.getCurrentFragment().getArguments().getInt("PRODUCT_ID_KEY"));
    }
}
