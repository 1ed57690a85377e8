package com.pritalia.ui.fragment.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.datas.parser.MenuItemsParser;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.Screens;
import com.pritalia.ui.fragment.todo.TodoFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The centre's web-page menu items open their page; an item the app can't open shows the fallback screen. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {

    @Test
    public void webPageItemOpensItsPage() throws Exception {
        AppHost host = Screens.home();
        Screens.menu(host, "webview");
        assertTrue(((ContainerActivity) host.current()).getCurrentFragment() instanceof WebViewFragment);
        assertTrue(host.screen(), host.screen().contains("Plan d'accès"));
        // Robolectric's WebView loads nothing and its shadow only records the last URL, so the
        // page is fetched separately below.
        String url = shadowOf((WebView) host.current().findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8089/site/acces", url);
        // A real HTTP request checks that the local server answers this address with 200 and a
        // body that mentions its own path.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            // With the \A delimiter, next() returns the whole stream as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("/site/acces"));
        }
    }

    @Test
    public void webPageItemWithoutAddressShowsTheFallback() throws Exception {
        AppHost host = Screens.home();
        // The item sits under menusNavigationV3, the key the parser reads its list from. The empty
        // urlWebView gives an item with no address.
        MenuItem item = new MenuItemsParser().parse(new JSONObject(
                "{\"menusNavigationV3\":[{\"id\":9,\"title\":\"Grand jeu\",\"urlWebView\":\"\"}]}")).get(0);
        ((ContainerActivity) host.current()).clickAndSelectMenuItem(item);
        host.settle();
        assertTrue(((ContainerActivity) host.current()).getCurrentFragment() instanceof TodoFragment);
        assertTrue(host.screen(), host.screen().contains("Bientôt disponible"));
    }
}
