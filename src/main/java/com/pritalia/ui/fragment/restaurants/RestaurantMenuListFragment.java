/*
 * Loads one restaurant by the "STORE_ID" argument and shows a header with its level/area label, a
 * slide-in panel of opening hours, and a titled pager with one RestaurantMenuFragment per menu
 * category. afterSetContentView binds the views, hides the main layout, wires the hours toggle and
 * then starts the asynchronous load. The callback calls loadRestaurant, which reveals the layout
 * and fills the header, the hours (through handleHoraires) and the pager. storeName starts from
 * the "STORE_NAME" argument, is replaced by the loaded name, and is what getTitle returns.
 */
package com.pritalia.ui.fragment.restaurants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.CategorieRestoMenu;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Schedule;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.HoraireBean;
import com.pritalia.ui.common.pageradapter.URFragmentPagerAdapter;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class RestaurantMenuListFragment extends URContainerFragment {
    /**
     * -1 until afterSetContentView reads the arguments.
     */
    private int storeId = -1;
    private String storeName = "";
    private TextView _txtZone = null;
    private ImageView _ivBtnHoraires = null;
    private RelativeLayout _rlHoraires = null;
    private LinearLayout _llHorairesContainer = null;
    private ViewPager _vp = null;
    private TitlePageIndicator _tpi = null;
    private RelativeLayout _rlMain = null;
    private RelativeLayout _rlHeader = null;

    private Restaurant _currentRestaurant;


    @Override
    protected void afterSetContentView() {

        Bundle args = getArguments();
        // Bundle.getInt yields 0 when the key is absent; the arguments bundle itself must be set.
        this.storeId = args.getInt("STORE_ID");
        this.storeName = args.getString("STORE_NAME");

        _rlMain = (RelativeLayout) findViewById(R.id.resto_menu_list_rl_main);
        // Stays hidden while data loads; only loadRestaurant makes it visible, so a failed load
        // never shows the empty layout.
        _rlMain.setVisibility(View.INVISIBLE);

        _rlHeader = (RelativeLayout) findViewById(R.id.resto_menu_list_header);
        _txtZone = (TextView) findViewById(R.id.resto_menu_list_txt_zone);

        _rlHoraires = (RelativeLayout) findViewById(R.id.resto_menu_list_rl_horaires);
        _ivBtnHoraires = (ImageView) findViewById(R.id.resto_menu_list_btn_horaires);
        _llHorairesContainer = (LinearLayout) findViewById(R.id.resto_menu_list_rl_horaires_container);

        _vp = (ViewPager) findViewById(R.id.resto_menu_list_vp);
        _tpi = (TitlePageIndicator) findViewById(R.id.resto_menu_list_tpi);

        // Toggles the opening hours panel with a slide animation
        _ivBtnHoraires.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_rlHoraires.getVisibility() == View.VISIBLE) {
                    // Slides the panel up by its own height, from 0 to -100% of itself. The
                    // visibility goes to GONE only in onAnimationEnd, so the panel stays drawn
                    // during the 500 ms slide.
                    TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
                    anim.setDuration(500);

                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            _rlHoraires.setVisibility(View.GONE);
                            _ivBtnHoraires.setImageDrawable(getResources().getDrawable(R.drawable.clock));
                        }
                    });
                    _rlHoraires.startAnimation(anim);
                } else {
                    // Starts at -100% and moves to 0, sliding the panel down into place. The
                    // visibility is set right after starting, so it shows during the animation,
                    // and the button switches to the cross image that closes it.
                    TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    anim.setDuration(500);
                    _rlHoraires.startAnimation(anim);
                    _rlHoraires.setVisibility(View.VISIBLE);
                    _ivBtnHoraires.setImageDrawable(getResources().getDrawable(R.drawable.croix));
                }
            }
        });

        Datas.getInstance().loadRestaurant(getActivity(), storeId, new DataCallback<Restaurant>() {
            @Override
            public void dataLoaded(Restaurant elt) {
                // The load may finish after the fragment is detached; views and activity are only
                // touched while it is added. A failed load (null) shows the error view.
                if (isAdded()) {
                    if (elt != null) {
                        loadRestaurant(elt);
                    } else {
                        showErrorView();
                    }
                }
            }
        }, false);
    }

    /**
     * Runs only from the load callback, and only while the fragment is added.
     */
    private void loadRestaurant(Restaurant elt){
        _currentRestaurant = elt;
        // Updated so getTitle returns the loaded name rather than the one passed in the arguments.
        storeName = elt.getName();
        ((ContainerActivity) getActivity()).setActionBarTitle(elt.getName());

        _rlMain.setVisibility(View.VISIBLE);

        // The header is hidden only when both level and area are empty; with either one present it
        // stays.
        if(TextUtils.isEmpty(elt.getLevel()) && TextUtils.isEmpty(elt.getArea())) {
            _rlHeader.setVisibility(View.GONE);
        }

        String txtNiveauZone = Utils.getLevelAndZoneLabel(getActivity(), elt.getLevel(), elt.getArea());
        // Text is set only when the label is non-empty; otherwise _txtZone keeps the text from its
        // layout.
        if (!TextUtils.isEmpty(txtNiveauZone)) {
            _txtZone.setText(txtNiveauZone);
        }

        // With no schedule, the divider and the toggle button are hidden, so the hours panel
        // cannot be opened.
        if (elt.getSchedule() == null || elt.getSchedule().isEmpty()) {
            findViewById(R.id.resto_menu_list_header_divider).setVisibility(View.GONE);
            _ivBtnHoraires.setVisibility(View.GONE);
        } else {
            handleHoraires(elt, _llHorairesContainer);
        }

        // One page per category, in the order of getCategorieMenus.
        List<PagerFragment> list = new ArrayList<>();
        List<CategorieRestoMenu> catsMenu = elt.getCategorieMenus();
        for (CategorieRestoMenu cat : catsMenu) {
            RestaurantMenuFragment f = new RestaurantMenuFragment(cat);
            list.add(f);
        }

        // The child fragment manager nests the pages in this fragment. The indicator is attached
        // after setAdapter because it reads page count and titles from the adapter.
        _vp.setAdapter(new URFragmentPagerAdapter(getChildFragmentManager(), list));
        _tpi.setViewPager(_vp);
    }


    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_restaurant_menu_list;
    }

    @Override
    public String getTitle(Context ctx) {
        return storeName;
    }

    /**
     * Appends a TextView line per hours string for each schedule entry. An exceptional entry gives
     * one line: its title in bold, then its first hours string. A regular entry gives one line per
     * string. All lines share the one LayoutParams instance.
     */
    private void handleHoraires(Restaurant elt, LinearLayout llHoraires) {
        LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        List<String> horaires;
        TextView txtView;

        for (Schedule s : elt.getSchedule()) {
            // Created at the start of every entry, even when the entry adds no line.
            txtView = new TextView(llHoraires.getContext());
            txtView.setLayoutParams(llp);
            txtView.setTextColor(Color.BLACK);

            HoraireBean hb = new HoraireBean(s);

            if (hb.isExceptionnel()) {
                // Exceptional entries with no hours add no line.
                if (!hb.getListHoraires(llHoraires.getContext()).isEmpty()) {
                    // item mis en Bold
                    SpannableString sp = new SpannableString(hb.getTitle() + " " + hb.getListHoraires(llHoraires.getContext()).get(0));
                    // Bold covers characters 0 to the title length. A 5-character title followed
                    // by " 10h-18h" gets its first 5 characters bold; the space and hours stay
                    // plain.
                    sp.setSpan(new StyleSpan(Typeface.BOLD), 0, hb.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtView.setText(sp);
                    llHoraires.addView(txtView);
                }
            } else {
                horaires = hb.getListHoraires(llHoraires.getContext());
                if (!horaires.isEmpty()) {
                    for (String horaire : horaires) {
                        txtView.setText(horaire);
                        llHoraires.addView(txtView);
                        // A view can have only one parent, so a new TextView is made after each
                        // add for the next string. The one made after the last string is never
                        // added.
                        txtView = new TextView(llHoraires.getContext());
                        txtView.setLayoutParams(llp);
                        txtView.setTextColor(Color.BLACK);
                    }
                }
            }
        }
    }
}
