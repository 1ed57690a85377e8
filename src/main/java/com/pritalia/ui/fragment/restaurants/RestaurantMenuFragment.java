/*
 * Shows one menu category as a pager page: a swipeable strip of the category's distinct menu
 * images above a list of its menus. The category travels through the fragment arguments under
 * "CATEGORIE_KEY". onCreate reads it back and gathers the non-null image strings into a set.
 * afterSetContentView then builds the image pager from that set, or hides the image block when the
 * set is empty, and fills the list adapter. The nested adapter builds one VisualView per image
 * string.
 */
package com.pritalia.ui.fragment.restaurants;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pritalia.R;
import com.pritalia.datas.bean.CategorieRestoMenu;
import com.pritalia.datas.bean.RestoMenu;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.RestoMenuItemView;
import com.pritalia.ui.component.VisualView;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RestaurantMenuFragment extends PagerFragment {

    private RelativeLayout _visualrl = null;
    private ViewPager _vp = null;
    private CirclePageIndicator _cpi = null;
    private ListView _lv = null;

    private CategorieRestoMenu categorie = null;

    /**
     * A set, so two menus sharing one image show it once. HashSet keeps no defined order, so page
     * order can differ from menu order.
     */
    private Set<String> visuals = new HashSet<>();

    public RestaurantMenuFragment() {
    }

    /**
     * The category is also stored in the arguments bundle because the framework recreates
     * fragments through the no-arg constructor and only the arguments survive; onCreate reads it
     * back from there.
     */
    public RestaurantMenuFragment(CategorieRestoMenu categorie) {
        this.categorie = categorie;
        Bundle args = new Bundle();
        args.putSerializable("CATEGORIE_KEY", categorie);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the field with the copy from the arguments, so arguments must have been set
        // before onCreate runs.
        categorie = (CategorieRestoMenu) getArguments().getSerializable("CATEGORIE_KEY");
        if (categorie != null && categorie.getMenus() != null) {
            for (RestoMenu menu : categorie.getMenus()) {
                if (menu.getImage() != null) {
                    visuals.add(menu.getImage());
                }
            }
        }
    }

    @Override
    protected void afterSetContentView() {

        _visualrl = (RelativeLayout) findViewById(R.id.resto_menu_visual_rl);
        _vp = (ViewPager) findViewById(R.id.resto_menu_visual_vp);
        _cpi = (CirclePageIndicator) findViewById(R.id.resto_menu_visual_cpi);
        _lv = (ListView) findViewById(R.id.resto_menu_lv);

        // Example: menus with images a, a and b give the set {a, b} and two pages. Menus with no
        // images leave the set empty, and the whole image block is removed from layout.
        if (visuals.isEmpty()) {
            _visualrl.setVisibility(View.GONE);
        } else {
            // Copied into a list because the pager adapter addresses pages by index.
            VisualPagerAdapter adapter = new VisualPagerAdapter(new ArrayList<>(visuals));
            _vp.setAdapter(adapter);
            _cpi.setViewPager(_vp);
        }

        // ADAPTER LISTE REPAS
        ListBaseAdapter<RestoMenuItemView, RestoMenu> lvAdapter = new ListBaseAdapter<RestoMenuItemView, RestoMenu>(categorie.getMenus()) {
            @Override
            public RestoMenuItemView buildElementView(Context ctx) {
                return new RestoMenuItemView(ctx);
            }
        };
        _lv.setAdapter(lvAdapter);

    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_restaurant_menu;
    }

    @Override
    public String getPagerTitle() {
        return categorie.getLabel();
    }

    @Override
    public String getTitle(Context ctx) {
        return null;
    }

    /**
     * Pager adapter over image strings. Each page's key object is the view itself, so
     * isViewFromObject is an identity check.
     */
    private static class VisualPagerAdapter extends PagerAdapter {

        private List<String> visuals = null;

        private VisualPagerAdapter(List<String> visuals) {
            this.visuals = visuals;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view is built per position, bound to its string and added to the container.
            // The returned view is the key later passed to destroyItem.
            VisualView view = new VisualView(container.getContext());
            String o = visuals.get(position);
            view.bind(o);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return visuals != null ? visuals.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                // The object is the view that instantiateItem returned; removing it takes the page
                // out of the pager.
                container.removeView((FrameLayout) object);
            }
        }
    }

}
