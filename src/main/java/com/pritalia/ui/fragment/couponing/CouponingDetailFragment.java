/*
 * Shows a swipeable detail view of the coupons passed in the fragment arguments, opening at a
 * given index, with a footer whose share and directions actions are rebuilt for whichever coupon
 * is on screen. The selected index and coupon live in fields that the pager listener, the footer
 * helpers and the barcode handler all read, so they must be updated before any of those run. While
 * resumed the fragment listens on the shared event bus, and a barcode event slides up an overlay
 * with the current coupon's barcode image turned a quarter turn. The wishlist button either opens
 * the wishlist screen or shows an empty-wishlist panel, and each overlay hides the footer until it
 * is dismissed.
 */
package com.pritalia.ui.fragment.couponing;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Transformation;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.cache.URCache;
import com.pritalia.datas.Datas;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.datas.bean.Boutique;
import com.pritalia.datas.bean.Boutiques;
import com.pritalia.datas.bean.Coupon;
import com.pritalia.datas.bean.CouponingDatas;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.component.CouponingPagerAdapter;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.event.ShowCodeBarreEvent;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CouponingDetailFragment extends URContainerFragment {

    /**
     * Always kept equal to _coupons.get(_selectedIndex); share text, store lookup and barcode URL
     * are all taken from it.
     */
    private Coupon _selectedCoupon = null;
    private int _selectedIndex = 0;
    OptionFooterView _footer;

    CouponingPagerAdapter mAdapter;
    ViewPager mPager;

    /**
     * Indexed directly with the pager's page position, so page i is treated as coupon i of the
     * current list.
     */
    private List<Coupon> _coupons = new ArrayList<Coupon>();
    private CouponingDatas _datas = null;


    @Override
    protected void afterSetContentView() {

        // Both argument keys are required: a missing index fails when unboxing to int, and a
        // missing data object fails on the next line.
        _selectedIndex = (Integer)getArguments().getSerializable("COUPONING_INDEX_KEY");
        _datas = (CouponingDatas)getArguments().getSerializable("COUPONING_DATAS_KEY");
        _coupons = _datas.getCurrentCoupons();
        // The index must lie within the coupon list, otherwise get throws
        // IndexOutOfBoundsException before any view is set up.
        _selectedCoupon = _coupons.get(_selectedIndex);


        mAdapter = new CouponingPagerAdapter(getChildFragmentManager(), _datas);
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // The starting page is set before the listener is attached, so onPageSelected is not
        // called for it; initViews configures the footer for the starting coupon instead.
        mPager.setCurrentItem(_selectedIndex);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int pageIndex, float v, int i2) {}
            public void onPageScrollStateChanged(int pageIndex) {}
            // Fields are updated first because both footer helpers read _selectedCoupon.
            public void onPageSelected(int selectedIndex) {
                _selectedIndex = selectedIndex;
                _selectedCoupon = _coupons.get(_selectedIndex);
                showGotoPlanButton();
                showShareButton();
            }
        });

        // Must run after _selectedCoupon is set, since the footer helpers dereference it.
        initViews();
    }

    private void initViews()
    {

        // Both overlays start hidden and are only revealed by displayEmptyWishlist and
        // showCodeBarre.
        RelativeLayout wishlistEmptyLayout = (RelativeLayout)findViewById(R.id.wishlistEmptyLayout);
        wishlistEmptyLayout.setVisibility(View.GONE);

        RelativeLayout codeBarreLayout = (RelativeLayout)findViewById(R.id.codeBarreLayout);
        codeBarreLayout.setVisibility(View.GONE);


        _footer = (OptionFooterView)findViewById(R.id.optionfooter);
        // _footer has to be assigned before these calls, which use it.
        showShareButton();
        showGotoPlanButton();
        _footer.showWishlistButton();
        _footer.setWishlistClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wishlist is read from the cache as a set of strings; null or an empty set
                // shows the empty panel, otherwise the wishlist screen opens with the same coupon
                // data.
                Set<String> wishList = (Set<String>)URCache.getObject("COUPONING");
                if (wishList != null && wishList.size() != 0) {
                    URContainerFragment wishlistFrag = new CouponingWishlistFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("COUPONING_DATAS_KEY", _datas);
                    wishlistFrag.setArguments(bundle);
                    ((ContainerActivity) getActivity()).changeMainFragment(wishlistFrag, true, true);
                } else {
                    displayEmptyWishlist();
                }
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
       // Registration is paired with onPause, so showCodeBarre only receives events while the
       // fragment is resumed.
       Utils.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.bus.unregister(this);
    }

    /**
     * Fills the four empty-wishlist labels from the coupon data, slides the panel in and hides the
     * footer; tapping the panel slides it out and brings the footer back.
     */
    public void displayEmptyWishlist()
    {
        TextView wishlistVideTitreTextView = (TextView)findViewById(R.id.wishlistVideTitreTextView);
        wishlistVideTitreTextView.setText(_datas.getLabelValue(getActivity(), "couponing.wishlist.vide.titre"));

        TextView wishlistVideSoustitreTextView = (TextView)findViewById(R.id.wishlistVideSoustitreTextView);
        wishlistVideSoustitreTextView.setText(_datas.getLabelValue(getActivity(), "couponing.wishlist.vide.soustitre"));

        TextView wishlistBtnPrefixeTextView = (TextView)findViewById(R.id.wishlistBtnPrefixeTextView);
        wishlistBtnPrefixeTextView.setText(_datas.getLabelValue(getActivity(), "couponing.wishlist.bouton.prefixe.add"));

        TextView wishlistBtnSuffixeTextView = (TextView)findViewById(R.id.wishlistBtnSuffixeTextView);
        wishlistBtnSuffixeTextView.setText(" " + _datas.getLabelValue(getActivity(), "couponing.wishlist.bouton.suffixe"));

        final RelativeLayout wishlistEmptyLayout = (RelativeLayout)findViewById(R.id.wishlistEmptyLayout);
        wishlistEmptyLayout.setVisibility(View.VISIBLE);
        // The click listener is set again on every call, replacing the previous one rather than
        // stacking.
        wishlistEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_bottom);
                wishlistEmptyLayout.startAnimation(anim);
                wishlistEmptyLayout.setVisibility(View.GONE);

                View optionfooter = findViewById(R.id.optionfooter);
                Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_top);
                optionfooter.startAnimation(anim2);
                optionfooter.setVisibility(View.VISIBLE);

            }
        });
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_top);
        wishlistEmptyLayout.startAnimation(anim);

        hideBottomMenuWithAnimation();


    }
    /**
     * Called by the event bus; the event's content is not read, the barcode shown is the one of
     * the coupon selected at that moment.
     */
    @Subscribe
    public void showCodeBarre(ShowCodeBarreEvent event)
    {
        final RelativeLayout codeBarreLayout = (RelativeLayout)findViewById(R.id.codeBarreLayout);
        codeBarreLayout.setVisibility(View.VISIBLE);
        // Consume touches so they don't reach the views below the overlay
        codeBarreLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });


        Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_top);
        codeBarreLayout.startAnimation(animation1);

        hideBottomMenuWithAnimation();

        ImageView codeBarreClose = (ImageView)findViewById(R.id.codeBarreClose);
        // Closing hides the overlay and slides the footer back in, undoing what
        // hideBottomMenuWithAnimation did.
        codeBarreClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeBarreLayout.setVisibility(View.GONE);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_bottom);
                codeBarreLayout.startAnimation(anim);

                codeBarreLayout.invalidate();

                View optionfooter = findViewById(R.id.optionfooter);
                optionfooter.setVisibility(View.VISIBLE);
                Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_top);
                optionfooter.startAnimation(animation1);
                optionfooter.invalidate();
            }
        });

        // The coupon's barcode path is turned into a full URL; the default coupon drawable is
        // passed in case the image cannot be shown.
        String urlImage = WebserviceUrlBuilder.getInstance(getActivity()).getCouponVisuelUrl(_selectedCoupon.getUrlCodeBarre());
        ImageView codeBarreAsyncImageView = (ImageView)findViewById(R.id.codeBarreAsyncImageView);
        // The barcode image is displayed rotated by 90 degrees
        ImageUtils.loadImageIntoView(getActivity(), codeBarreAsyncImageView, urlImage, R.drawable.ico_couponing_default,
                new Transformation[] {new Transformation() {

                    @Override
                    public String key() {
                        // Picasso uses this key in its cache key, so the rotated result is cached
                        // separately from an unrotated load of the same URL.
                        return "rotate90transformation";
                    }

                    @Override
                    public Bitmap transform(Bitmap source) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        // Rotating by 90 swaps the dimensions, e.g. a 600x200 source becomes a
                        // 200x600 bitmap; filtering smooths the resampling.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                        // Picasso's Transformation contract requires recycling the input when a
                        // new bitmap is returned.
                        source.recycle();
                        return rotatedBitmap;
                    }
                }
                }
                , null);

    }

    /**
     * The footer is set to GONE only in onAnimationEnd, so it stays visible while sliding out;
     * hiding it first would cut the animation short.
     */
    private void hideBottomMenuWithAnimation() {
        final View optionfooter = findViewById(R.id.optionfooter);
        Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.position_bottom);
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                optionfooter.setVisibility(View.GONE);
                optionfooter.invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        optionfooter.startAnimation(animation2);
    }
    /**
     * The mail body label is used as a format string with four arguments in order: centre name,
     * end-of-validity date, offer and brand; a label with more specifiers than that throws
     * MissingFormatArgumentException. The subject label takes the app name as its single argument.
     */
    private void showShareButton()
    {
        _footer.showShareButton();
        String urlImage = WebserviceUrlBuilder.getInstance(getActivity()).getCouponVisuelUrl(_selectedCoupon.getUrlVisuel());
        String appName = getActivity().getString(R.string.pritalia_app_name);
        String strDateFin = _selectedCoupon.getStrDateFinValidite();
        String offre = _selectedCoupon.getOffre();
        String enseigne = _selectedCoupon.getEnseigne();
        String conditions = _selectedCoupon.getConditionOffre();
        String labelMsgMail = _datas.getLabelValue(getActivity(), "couponing.share.common.format");
        String msgMail = String.format(labelMsgMail, getString(R.string.centre_name_a), strDateFin, offre, enseigne);
        String labelSujet = _datas.getLabelValue(getActivity(), "couponing.share.objet");
        String sujet = String.format(labelSujet, getActivity().getString(R.string.pritalia_app_name));

        _footer.setShareInfos(msgMail, sujet);
    }
    private void showGotoPlanButton()
    {
        // Hidden first so that a coupon without a store, or whose store load fails or has no
        // location, does not keep the previous coupon's directions button.
        _footer.hideDirectionsButton();
        // A non-empty store id must be numeric, otherwise Integer.valueOf throws
        // NumberFormatException.
        if (_selectedCoupon.getIdBoutique() != null && _selectedCoupon.getIdBoutique().length() != 0) {

            Datas.getInstance().loadBoutique(
                    getActivity(), Integer.valueOf(_selectedCoupon.getIdBoutique()), new DataAndErrorCallback<Boutique>() {

                        @Override
                        public void dataLoaded(final Boutique boutique) {
                            // The load is asynchronous, so the fragment may have been detached by
                            // the time it returns; without a location the button stays hidden.
                            if (isAdded() && boutique.getLocation() != null) {

                                _footer.showDirectionsButton();
                                _footer.setDirectionClickInfos(boutique.getLocation(), boutique.getName(),
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                ((ContainerActivity) getActivity()).getBoutiquesList(new DataAndErrorCallback<Boutiques>() {
                                                    @Override
                                                    public void dataLoaded(Boutiques data) {
                                                        // The category name is looked up from the store's
                                                        // first category id, so the store must have at least
                                                        // one category and that id must parse as an int.
                                                        Utils.logEvent(_footer.getContext(), "Locate Store", "Brand", boutique.getName(),
                                                                "Category", data.getCategoryName(Integer.parseInt(boutique.getCategories().get(0))),
                                                                "Name", boutique.getName());
                                                    }

                                                    @Override
                                                    public void dataLoadingFailed(final boolean isInternetConnected, final String errorMessage) {
                                                    }

                                                }, false);
                                            }
                                        });
                            }
                        }

                        @Override
                        public void dataLoadingFailed(
                                final boolean isInternetConnected,
                                final String errorMessage) {
                        }
                    }, false);
        }
    }
    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_couponing_detail;
    }
}
