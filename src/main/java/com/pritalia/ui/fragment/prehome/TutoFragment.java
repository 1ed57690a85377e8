/*
 * Shows the three-page login tutorial with register, login and later buttons. afterSetContentView
 * binds the views and puts the app name into the third subtitle. It installs an adapter that makes
 * one ImageView per page from resourcesId. It then links the circle indicator to the pager, with a
 * listener that cross-fades the page titles during scrolling, based on activePage. onResume
 * returns the pager to page 0 with only the first title and subtitle visible. The later button
 * drops the stored user, token and both preference files, then starts ContainerActivity and
 * finishes this activity.
 */
package com.pritalia.ui.fragment.prehome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class TutoFragment extends URFragment {


    @InjectView(R.id.tuto_pager)
    ViewPager mpager;

    @InjectView(R.id.tuto_circles)
    CirclePageIndicator mcircles;

    @InjectViews({ R.id.tuto_title1, R.id.tuto_title2, R.id.tuto_title3 })
    List<TextView> mtitles;

    @InjectViews({R.id.tuto_subtitle1, R.id.tuto_subtitle2, R.id.tuto_subtitle3})
    List<TextView> msubtitles;

    /**
     * The page last reported by onPageSelected; onPageScrolled fades from this page toward its
     * neighbour.
     */
    private int activePage;
    private int oldPage;

    /**
     * One drawable per page; its length must match NUM_OF_PAGE and both text lists, since a page
     * position indexes all of them.
     */
    private static int resourcesId[] = { R.drawable.login_tutoriel_page1,
                                         R.drawable.login_tutoriel_page2,
                                         R.drawable.login_tutoriel_page3 };

    private static int NUM_OF_PAGE = 3;

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        ButterKnife.inject(this, v);

        // A new view starts its pager on page 0.
        activePage = 0;

        // The page-3 subtitle string takes the app name as its format argument.
        final String msg = String.format(getString(R.string.prehome_tuto_subtitle_page3), getString(R.string.pritalia_app_name));
        msubtitles.get(2).setText(msg);

        mpager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return NUM_OF_PAGE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The items are the ImageViews themselves, so an identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                ImageView img = new ImageView(container.getContext());

                int resourceId = resourcesId[position];
                img.setImageResource(resourceId);

                // The view is added to the container before it is returned as the page's key
                // object.
                container.addView(img);

                return img;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }
        });


        // Page changes are observed through the indicator's listener, which is set after
        // setViewPager links the indicator to mpager.
        mcircles.setViewPager(mpager);
        mcircles.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Cross-fade the titles of the active page and the page being scrolled to
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position plus positionOffset is the fractional scroll position. From activePage
                // 0 at 0.3, nextPage is 1 and save is (int)(0.7*255)=178, so page 0 gets alpha 178
                // and page 1 gets 77. From activePage 1 at 0.6, nextPage is 0 and save is
                // (int)(0.6*255)=153.
                int nextPage = activePage;

                if (activePage != position + positionOffset) {
                    if (activePage > position + positionOffset)
                        nextPage--;
                    else
                        nextPage++;

                    TextView activeTitle = mtitles.get(activePage);
                    TextView activeSubtitle = msubtitles.get(activePage);

                    TextView nextTitle = mtitles.get(nextPage);
                    TextView nextSubtitle = msubtitles.get(nextPage);

                    int save;
                    if (nextPage > activePage)
                        save = (int) ((1 - positionOffset) * 255);
                    else
                        save = (int) (positionOffset * 255);

                    // Titles and subtitles keep their fixed RGB values and only alpha changes; the
                    // outgoing and incoming alphas always sum to 255.
                    activeTitle.setTextColor(Color.argb(save, 0, 206, 151));
                    activeSubtitle.setTextColor(Color.argb(save, 0, 0, 0));

                    nextTitle.setTextColor(Color.argb(255 - save, 0, 206, 151));
                    nextSubtitle.setTextColor(Color.argb(255 - save, 0, 0, 0));
                }
            }

            @Override
            public void onPageSelected(int position) {
                oldPage = activePage;
                activePage = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    public ViewPager getPager() {
        return mpager;
    }


    @Override
    public int getMainLayoutId() {
        return R.layout.prehome_tuto;
    }


    @OnClick(R.id.tuto_btn_register)
    void registerClick() {
        ((PreHomeActivity) getActivity()).changeMainFragment(new RegisterFragment(), true, true);
    }


    @OnClick(R.id.tuto_btn_login)
    void loginClick() {
        ((PreHomeActivity) getActivity()).changeMainFragment(new LoginFragment(), true, true);
    }


    @OnClick(R.id.tuto_btn_later)
    void laterClick() {
        // The in-memory user and token are cleared, and then both the "gigya" and "preferences"
        // files, so ContainerActivity starts without any of them.
        ContainerActivity.setUser(null);
        ContainerActivity.setToken(null);

        SharedPreferences settings = getActivity().getSharedPreferences("gigya", Context.MODE_PRIVATE);
        settings.edit().clear().apply();

        SharedPreferences preferences = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        preferences.edit().clear().apply();

        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        // Passes on the data URI this activity was started with to ContainerActivity.
        intent.setData(getActivity().getIntent().getData());
        startActivity(intent);

        // finish activity
        getActivity().finish();
    }


    @Override
    public void onResume() {
        super.onResume();

        // The colours are reset to match page 0: its title and subtitle become fully opaque, and
        // every other one becomes fully transparent.
        mpager.setCurrentItem(0);

        {TextView activeTitle = mtitles.get(0);
        TextView activeSubtitle = msubtitles.get(0);
        activeTitle.setTextColor(Color.argb(255, 0, 206, 151));
        activeSubtitle.setTextColor(Color.argb(255, 0, 0, 0)); }

        // Starts at 1 and reads msubtitles by the same index, which relies on both lists having
        // the same length.
        for (int i = 1; i < mtitles.size(); ++i) {
            TextView title = mtitles.get(i);
            TextView subtitle = msubtitles.get(i);

            title.setTextColor(Color.argb(0, 0, 0, 0));
            subtitle.setTextColor(Color.argb(0, 0, 0, 0));
        }
    }
}
