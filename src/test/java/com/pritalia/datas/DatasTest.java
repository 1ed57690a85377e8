package com.pritalia.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.pritalia.AppHost;
import com.pritalia.cache.URCache;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.bean.Boutique;
import com.pritalia.datas.bean.Boutiques;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.CouponingDatas;
import com.pritalia.datas.bean.Film;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.datas.bean.Restaurants;
import com.pritalia.datas.bean.SearchResultItem;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.bean.Vote;
import com.pritalia.datas.callback.DataAndCacheCallback;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.webservice.event.EventWSSearch;
import com.pritalia.webservice.service.ServiceBase;
import com.pritalia.webservice.service.ServiceSearch;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * Datas as the app calls it, against stubs/server: the loads the jobs use, changes seen by the next
 * load, the cache, and failed calls.
 */
@RunWith(RobolectricTestRunner.class)
public class DatasTest {

    private final AppHost host = new AppHost();
    private final Application ctx = RuntimeEnvironment.getApplication();
    private final Datas datas = Datas.getInstance();
    private EventWSSearch search;

    /** What a load answered: its calls in order, and the data of the last dataLoaded. */
    static class Answer<T> implements DataAndErrorCallback<T>, DataAndCacheCallback<T> {
        final List<String> calls = new ArrayList<>();
        T data;

        @Override
        public void dataLoaded(T data) {
            this.data = data;
            calls.add("loaded");
        }

        @Override
        public void notInCache() {
            calls.add("notInCache");
        }

        @Override
        public void dataLoadingFailed(boolean online, String code) {
            calls.add("failed " + code);
        }
    }

    @Subscribe
    public void onSearch(EventWSSearch event) {
        search = event;
    }

    private static <T> Set<String> names(Iterable<T> items, Function<T, String> name) {
        Set<String> out = new TreeSet<>();
        items.forEach(i -> out.add(name.apply(i)));
        return out;
    }

    @Test
    public void loadsGiveWhatTheServerHoldsAndTheCacheAnswersTheSecondMenuLoad() {
        new File(URCache.getCachePathForFilename(URCache.convertUrlToPath(
                WebserviceUrlBuilder.getInstance(ctx).getMenusUrl(ctx)))).delete();
        Answer<List<MenuItem>> menu = new Answer<>();
        Answer<Boutiques> boutiques = new Answer<>();
        Answer<Boutique> boutique = new Answer<>();
        Answer<Restaurants> restaurants = new Answer<>();
        Answer<List<Film>> films = new Answer<>();
        Answer<Actualites> news = new Answer<>();
        Answer<List<Service>> services = new Answer<>();
        Answer<CouponingDatas> coupons = new Answer<>();
        datas.loadMenuDynamique(ctx, menu);
        datas.loadBoutiques(ctx, boutiques, true);
        datas.loadBoutique(ctx, 102, boutique, true);
        datas.loadRestaurants(ctx, restaurants, true);
        datas.loadFilms(ctx, films, true);
        datas.loadActualites(ctx, news, true);
        datas.loadServices(ctx, services, true);
        datas.loadCouponsDatas(ctx, coupons, true);
        ServiceBase.getBus().register(this);
        ServiceSearch.getInstance().search(ctx, "lin", SearchType.UNITypeRechercheBoutique);
        host.settle();
        ServiceBase.getBus().unregister(this);

        assertEquals(Arrays.asList("notInCache", "loaded"), menu.calls);
        Set<String> titles = names(menu.data, MenuItem::getIdCardiweb);
        assertTrue(titles + "", titles.containsAll(Arrays.asList("stores", "movies", "bistro", "webview")));
        assertTrue(!titles.contains("ancien"));
        assertEquals("Atelier Lina", boutiques.data.getBoutiques().get(101).getName());
        assertEquals(9, boutiques.data.getBoutiques().size());
        assertEquals("Boréal Sport", boutique.data.getName());
        assertEquals(3, boutique.data.getProducts().size());
        assertEquals(Set.of(301, 302, 303), restaurants.data.getRestaurants().keySet());
        assertEquals(Set.of("Les Aurores", "Le Phare", "Renard et Hibou"), names(films.data, Film::getTitle));
        assertEquals(8, news.data.size());
        assertTrue(names(news.data, Actualite::getTitle).contains("Marché de printemps"));
        assertEquals(Set.of("Prêt de poussettes", "Emballage cadeau", "Recharge de véhicules électriques", "Wi-Fi gratuit"),
                names(services.data, Service::getName));
        assertEquals(3, coupons.data.getCoupons().size());
        assertNull(search.getError());
        assertTrue(names(search.getResult().getItems(), SearchResultItem::getValue).contains("Atelier Lina"));

        // The second load comes from the cache at once, without a download.
        menu.calls.clear();
        datas.loadMenuDynamique(ctx, menu);
        assertEquals(Arrays.asList("loaded"), menu.calls);
        assertNull(shadowOf(ctx).getNextStartedService());
    }

    @Test
    public void aVoteALikeAndAFriendRequestShowInTheNextLoad() throws Exception {
        Answer<Utilisateur> member = new Answer<>();
        datas.submitSubscription(ctx, "{\"firstName\":\"Test\",\"lastName\":\"Datas\",\"email\":\"datas"
                + System.nanoTime() + "@example.com\"}", member);
        host.settle();
        String id = member.data.getCustomerId();
        Answer<JSONObject> token = new Answer<>();
        datas.submitGetToken(ctx, "customerId=" + id + "&gigya_token=t&secret=s", token);
        host.settle();
        String auth = "Basic " + token.data.getString("token");

        Answer<JSONObject> like = new Answer<>();
        Answer<JSONObject> request = new Answer<>();
        datas.sendVote(ctx, "303", "restaurant", "1", new Answer<Vote>());
        datas.addRetailerLike(ctx, 103, auth, "Bearer t", "s", like);
        datas.addContact(ctx, id, "3", "{\"centerId\":\"1\"}", auth, "Bearer t", "s", request);
        host.settle();
        assertEquals(Arrays.asList("loaded"), like.calls);
        assertEquals(Arrays.asList("loaded"), request.calls);

        Answer<Restaurants> restaurants = new Answer<>();
        Answer<JSONObject> likes = new Answer<>();
        Answer<List<ContactRequest>> requests = new Answer<>();
        datas.loadRestaurants(ctx, restaurants, true);
        datas.getRetailerLikes(ctx, id, auth, "Bearer t", "s", likes);
        datas.submitGetMyFriendRequests(ctx, id, auth, "Bearer t", "s", requests);
        host.settle();
        assertTrue(restaurants.data.getRestaurants().get(303).getNoteVote() < 5);
        assertEquals(103, likes.data.getJSONArray("objects").getJSONObject(0).getInt("retailerId"));
        assertEquals("3", requests.data.get(0).getCustomerId());
        // The new member leaves with its like and request: the other tests see the members of the data files.
        datas.deleteCustomer(ctx, id, auth, "Bearer t", "s", new Answer<>());
        host.settle();
    }

    @Test
    public void failedCallsReachDataLoadingFailed() {
        Answer<JSONObject> token = new Answer<>();
        Answer<Utilisateur> profile = new Answer<>();
        Answer<Boutique> boutique = new Answer<>();
        datas.submitGetToken(ctx, "customerId=999&gigya_token=t&secret=s", token);
        datas.submitGetProfile(ctx, "1", "Basic wrong", "Bearer t", "s", profile);
        datas.loadBoutique(ctx, 999, boutique, true);
        host.settle();
        assertEquals(Arrays.asList("failed 404"), token.calls);
        assertEquals(Arrays.asList("failed 401"), profile.calls);
        assertEquals(Arrays.asList("notInCache", "failed 404"), boutique.calls);
    }
}
