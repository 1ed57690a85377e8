/*
 * Shows one store's detail screen: its header with level, zone and opening hours, logo, an
 * auto-advancing carousel of visuals and events, up to 20 products, up to six related stores and
 * an HTML description. afterSetContentView reads the arguments, binds the views and then either
 * reuses the retained Boutique or calls loadDatas, whose callback passes the store to loadBoutique
 * to fill the screen. Tapping a product runs showProduct, which slides up an overlay and pauses
 * the carousel; closing it slides the overlay down and restarts the carousel. The static stack of
 * store ids is shared by every instance, so related-store links never lead back to a store already
 * on the current chain. Wishlist, call and directions actions send analytics events, and wishlist
 * actions also call the account API, but only when a user is connected.
 */
package com.pritalia.ui.fragment.boutiques;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ubikod.capptain.android.sdk.CapptainAgent;
import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Boutique;
import com.pritalia.datas.bean.BoutiqueSummary;
import com.pritalia.datas.bean.Boutiques;
import com.pritalia.datas.bean.Schedule;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.bean.HoraireBean;
import com.pritalia.ui.component.BoutiqueEventView;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.component.ProductView;
import com.pritalia.ui.fragment.actus.ActuDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.common.URReloadableFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Screen for one store, reloadable through loadDatas and filled by loadBoutique once the store
 * data is available.
 */
public class BoutiqueDetailFragment extends URReloadableFragment {

    private static final Logger logger = Logger.getLogger(BoutiqueDetailFragment.class);

    /**
     * Set from the STORE_ID argument; it stays -1 only until afterSetContentView reads the
     * arguments.
     */
    private int storeId = -1;
    /**
     * -1 means no product was requested; any other value opens that product's overlay once the
     * store has loaded, if the store lists it.
     */
    private int _productId = -1;
    private String storeName = "";
    /**
     * Static, so every instance of this fragment shares one stack. It holds the ids, as strings,
     * of the stores the user came through by tapping related stores.
     */
    private static Stack<String> _stackedStores = new Stack<String>();

    private RelativeLayout _rlMain = null;
    private RelativeLayout _rlHeader = null;
    private TextView _txtZone = null;
    private ImageView _ivLogo = null;
    private ImageView _ivBtnHoraires = null;
    private ImageView _ivBtnCall = null;
    private RelativeLayout _rlHoraires = null;
    private LinearLayout _llHorairesContainer = null;
    private ViewPager _visualPager = null;
    private CirclePageIndicator _visualPageIndicator = null;
    private VisualPagerAdapter _visualPagerAdapter = null;
    /**
     * Non-null only while the carousel is running; launchCaroussel checks it so that a second
     * timer is never started.
     */
    Timer timer = null;

    private HorizontalScrollView _scrollProducts;
    private LinearLayout _llProducts = null;
    private TextView _txtDescription = null;
    private OptionFooterView _footer;
    /**
     * Copied from the STORE_HIDE_LOCATION argument and passed on to related-store screens, so the
     * directions button stays hidden along the whole chain.
     */
    private boolean hideLocationButton = false;

    /**
     * Read from MENU_KEY only inside the list callback of the branch without STORE_NAME, so it
     * stays false whenever STORE_NAME is supplied; loadBoutique then uses the current menu label
     * as the title instead of the store name.
     */
    private boolean comeFromMenu = false;
    private Animation toTop, toBottom;
    private View productLayout;

    private boolean alreadyLikedRetailer;
    private boolean alreadyLikedProduct;
    /**
     * Kept across view recreation, so when the view is rebuilt the screen is refilled from this
     * object without showing the loader or fetching again.
     */
    private Boutique boutique;
    /**
     * Built only when a user is connected; every click path that uses it is installed only in that
     * same connected case.
     */
    private URAPIManager urapiManager;

    @Override
    protected void afterSetContentView() {

        // The API manager needs the connected customer's id and the session token and secret held
        // by GigyaManager, so it cannot be built for anonymous users.
        if (ContainerActivity.isUserConnected()) {
            GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
            urapiManager = new URAPIManager(getActivity(), ContainerActivity.getConnectedUser()
                    .getCustomerId(), gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
        }
        // No loader is shown when a retained store exists, because loadBoutique will be called
        // synchronously below.
        if (boutique == null) {
            showLoader();
        }

        final Bundle args = getArguments();
        hideLocationButton = args.getBoolean("STORE_HIDE_LOCATION");
        storeId = args.getInt("STORE_ID");
        if (args.containsKey("PRODUCT_ID_KEY")){
        	_productId = args.getInt("PRODUCT_ID_KEY");
        }
        // With no STORE_NAME argument, the name is looked up asynchronously in the shared store
        // list by storeId; until that callback runs, getTitle returns the empty string.
        if (args.containsKey("STORE_NAME")){
        	storeName = args.getString("STORE_NAME");
        }else{
        	((ContainerActivity) getActivity()).getBoutiquesList(new DataAndErrorCallback<Boutiques>(){
					@Override
					public void dataLoadingFailed(boolean isInternetConnected,
							String errorMessage) {
					}

					@Override
					public void dataLoaded(Boutiques data) {
						BoutiqueSummary boutiqueSummary = data.getBoutiques().get(storeId);
						if (boutiqueSummary != null){
							storeName = boutiqueSummary.getName();
						}
						comeFromMenu = args.getBoolean("MENU_KEY");
					}
				}, false);
        }
        // With no STACKED_KEY the screen was opened from outside the related-store chain, so the
        // stack is reset. When the key is present it is pushed, unless it is already in the stack,
        // in which case the top entry is popped instead. For example, opening A, then B from A,
        // then C from B leaves the stack as [A, B].
        String stackedStore = args.getString("STACKED_KEY");
        if (stackedStore == null) {
            _stackedStores = new Stack<String>();
        }
        else {
            if (_stackedStores.contains(stackedStore)) {
                _stackedStores.pop();
            }
            else {
               _stackedStores.push(stackedStore);
            }
        }
        _footer = (OptionFooterView) findViewById(R.id.optionfooter);
        _footer.showShareButton();

        _rlMain = (RelativeLayout) findViewById(R.id.btq_detail_rl_main);
        // The main content stays invisible until loadBoutique has filled it, so a half-populated
        // screen is never shown.
        _rlMain.setVisibility(View.INVISIBLE);
        _rlHeader = (RelativeLayout) findViewById(R.id.btq_detail_header);
        _txtZone = (TextView) findViewById(R.id.btq_detail_txt_zone);
        _ivLogo = (ImageView) findViewById(R.id.btq_detail_logo);
        _rlHoraires = (RelativeLayout) findViewById(R.id.btq_detail_rl_horaires);
        _ivBtnHoraires = (ImageView) findViewById(R.id.btq_detail_btn_horaires);
        _ivBtnCall = (ImageView) findViewById(R.id.btq_detail_btn_call);
        _llHorairesContainer = (LinearLayout) findViewById(R.id.btq_detail_rl_horaires_container);
        _visualPager = (ViewPager) findViewById(R.id.btq_detail_visual_pager);
        _visualPageIndicator = (CirclePageIndicator) findViewById(R.id.btq_detail_visual_indicator);

        _scrollProducts = (HorizontalScrollView) findViewById(R.id.btq_detail_products_hscroll);
        _llProducts = (LinearLayout) findViewById(R.id.btq_details_products_ll);
        _txtDescription = (TextView) findViewById(R.id.btq_detail_txt_description);

        _ivBtnHoraires.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When visible, the hours panel slides up by its own height (from 0 to -1 relative
                // to itself) over 500 ms, and is only set to GONE when the animation ends, so it
                // stays drawn while it moves.
                if (_rlHoraires.getVisibility() == View.VISIBLE) {
                    TranslateAnimation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, -1.0f);
                    inAnim.setDuration(500);
                    inAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) { /* nothing */
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            _rlHoraires.setVisibility(View.GONE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) { /* nothing */
                        }
                    }) ;
                    _rlHoraires.startAnimation(inAnim);
                }
                else {
                	Utils.logEvent(_ivBtnHoraires.getContext(), "Click Opening Hours");
                    // To open, the panel is made visible and slides in from one panel height above
                    // (-1) to its resting place (0).
                    TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    outAnim.setDuration(500);
                    _rlHoraires.startAnimation(outAnim);
                    _rlHoraires.setVisibility(View.VISIBLE);
                }
            }
        });

        // The retained store takes priority over a network or cache fetch; loadDatas(false) lets
        // the data layer use its cache.
        if(boutique != null){
        	loadBoutique(boutique);
        } else {
        	loadDatas(false);
        }
        
        productLayout = findViewById(R.id.product);
        // Both animations keep their end state (fill after). When the slide-down ends, the
        // overlay's animation is cleared before it is set to GONE, because a view holding a
        // fill-after animation would otherwise still be drawn in its animated position. The
        // carousel that showProduct stopped is then restarted.
        toTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        toTop.setFillAfter(true);
        toBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        toBottom.setFillAfter(true);
        toBottom.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				productLayout.clearAnimation();
				productLayout.setVisibility(View.GONE);
				launchCaroussel();
			}
		});
    }

    @Override
    protected void loadDatas(boolean bypassCache) {
        // Asks the data layer for this store by storeId; bypassCache is passed through so a reload
        // can force fresh data.
        Datas.getInstance().loadBoutique(getActivity(), storeId, new DataAndErrorCallback<Boutique>() {
            @Override
            public void dataLoaded(Boutique elt) {
                // The callback may arrive after the fragment has been detached; isAdded guards
                // every UI update that follows.
                if (isAdded()) {
                	loadBoutique(elt);
                }
            }

            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                // The two known data-layer messages are mapped to short labels before logging, so
                // the error event groups them. Any other message is logged as it is.
                if (errorMessage.equals("File Not Found On Disk")) {
                    errorMessage = "NO NETWORK";
                }
                else if (errorMessage.equals("Cannot Parse This File")) {
                    errorMessage = "INVALID FILE";
                }

                Utils.logError(getActivity(), "Store Details / Error loading", "reason", errorMessage);

                removeLoader();
                showErrorView();
            }
        }, bypassCache);
    }

    /**
     * Fills every section from the loaded store. A null store leaves the screen untouched, with
     * the loader still showing. The analytics session and share text need the category name, which
     * comes only from the shared store list, so that part runs in an asynchronous callback while
     * the rest of the screen is filled synchronously.
     */
    private void loadBoutique(final Boutique elt) {
        if (elt != null) {
			((ContainerActivity) getActivity()).getBoutiquesList(new DataAndErrorCallback<Boutiques>(){
					@Override
					public void dataLoadingFailed(boolean isInternetConnected,
							String errorMessage) {
					}

					@Override
					public void dataLoaded(Boutiques data) {
						// The category name is looked up by the store's first category id, which
						// is stored as a string and parsed to an int.
						String categoryName = data.getCategoryName(Integer.parseInt(elt.getCategories().get(0)));
						
						final Bundle extra = getCapptainActivityExtra();
				        extra.putString("Brand", elt.getName());
				        extra.putString("Category", categoryName);
				        extra.putString("Name", elt.getName());
				        getCapptainAgent().startActivity(getActivity(), getCapptainActivityName(), extra);
						
						// The share text is built from the share format string, the shop label,
						// the store name and the centre name. The download-links sentence is
						// appended, after a space, only when all three of its resources are
						// non-empty.
						String shareText = String.format(getString(R.string.share_text), getString(R.string.share_text_shop), elt.getName(), getString(R.string.centre_name_de));
				        
				        // ajout des liens de telechargement de l'application s'ils sont configures
				        if (Utils.isStringEmpty(getString(R.string.share_text_stores)) == false && Utils.isStringEmpty(getString(R.string.conf_url_app_store)) == false && Utils.isStringEmpty(getString(R.string.conf_url_play_store)) == false) {
				        	shareText += " " + String.format(getString(R.string.share_text_stores), getString(R.string.conf_url_app_store), getString(R.string.conf_url_play_store));
				        }
				        
				        _footer.setShareDetailedInfos(shareText, shareText, elt.getName(), elt.getLogos(), getString(R.string.conf_centre_siteweburl),
				        		"Brand", elt.getName(), "Category", categoryName, "Name", elt.getName());
					}
				}, false);
        	
        	storeName = elt.getName();
            boutique = elt;

            String fragmentTitle = elt.getName();
            if (comeFromMenu) {
                fragmentTitle = ((ContainerActivity) getActivity()).getCurrentMenuLabel();
            }
            ((ContainerActivity) getActivity()).setActionBarTitle(StringUtils.filterHtml(fragmentTitle));

            // Falls back to the centre's phone number when the store has none, so the call button
            // can still appear.
            String phoneToCall = elt.getPhone();
            if (Utils.isStringEmpty(phoneToCall)) {
                phoneToCall = getActivity().getString(R.string.conf_centre_infotelephone);
            }
            final String finalPhoneToCall = phoneToCall;

            // The support_like flag decides the layout: with likes, calling is a header button and
            // the footer shows a wishlist; without likes, calling moves to a footer phone button.
            if(getResources().getBoolean(R.bool.support_like)) {

                if (Utils.deviceCanTelephone(getActivity())) {
                    if (StringUtils.isNotEmpty(finalPhoneToCall)) {
                        _ivBtnCall.setVisibility(View.VISIBLE);
                        _ivBtnCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.logEvent(_footer.getContext(), "Click Call Store");
                                Utils.logEvent(_footer.getContext(), "Call Store", "Brand", elt.getName(), "Category",
                                        elt.getCategories().get(0), "Name", elt.getName());
                                // Dots are stripped before dialing; for example "01.23.45" becomes
                                // "tel:012345". ACTION_DIAL only opens the dialer with the number
                                // filled in and does not place the call.
                                String url = "tel:" + finalPhoneToCall.replace(".", "");
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                getActivity().startActivity(intent);
                            }
                        });
                    }
                }

                _footer.showWishlistButton();

                if (ContainerActivity.isUserConnected()) {
                    // The wishlist state comes from the connected user's cached favourite retailer
                    // ids, not from the server.
                    alreadyLikedRetailer = ContainerActivity.getConnectedUser().getFavoriteRetailers().contains(elt.getId());
                    if (alreadyLikedRetailer) {
                        _footer.colorWishlistButton();
                    }

                    _footer.setWishlistClick(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Each tap toggles on the cached flag. The button colour, the cached
                            // user favourites and the flag change only when the server answers
                            // with status ENABLED (for a like) or DISABLED (for an unlike); any
                            // other answer leaves everything as it was.
                            if (!alreadyLikedRetailer) {
                                urapiManager.addRetailerLike(elt.getId(), new DataAndErrorCallback<JSONObject>() {

                                    @Override
                                    public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                        urapiManager.showErrorDialog(Const.UR_WEBSERVICE_ERROR_LIKE_RETAILER);
                                    }

                                    @Override
                                    public void dataLoaded(JSONObject data) {
                                        if (data.optString("status").equals("ENABLED")) {
                                            _footer.colorWishlistButton();
                                            ContainerActivity.getConnectedUser().addFavoriteRetailer(elt.getId());
                                            alreadyLikedRetailer = true;
                                        }
                                    }
                                });
                            }
                            else {
                                urapiManager.removeRetailerLike(elt.getId(), new DataAndErrorCallback<JSONObject>() {

                                    @Override
                                    public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                        urapiManager.showErrorDialog(Const.UR_WEBSERVICE_ERROR_UNLIKE_RETAILER);
                                    }

                                    @Override
                                    public void dataLoaded(JSONObject data) {
                                        if (data.optString("status").equals("DISABLED")) {
                                            _footer.uncolorWishlistButton();
                                            ContainerActivity.getConnectedUser().removeFavoriteRetailer(elt.getId());
                                            alreadyLikedRetailer = false;
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                else {
                    // Anonymous users who tap the wishlist are sent to PreHomeActivity, and this
                    // activity is finished.
                    _footer.setWishlistClick(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), PreHomeActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }

                    });
                }
            }
            else{
                if (Utils.deviceCanTelephone(getActivity())) {
                    if (StringUtils.isNotEmpty(finalPhoneToCall)) {
                        _footer.showPhoneButton();
                        // The footer receives the store's own phone number, not the fallback, even
                        // though the button is shown on the strength of the fallback. The runnable
                        // only logs analytics; the category name again needs the asynchronous
                        // store list.
                        _footer.setPhoneClickInfos(elt.getPhone(), new Runnable() {

                            @Override
                            public void run() {
                                Utils.logEvent(_footer.getContext(), "Click Call Store");
                                ((ContainerActivity) getActivity()).getBoutiquesList(new DataAndErrorCallback<Boutiques>(){
        							@Override
        							public void dataLoadingFailed(
        									boolean isInternetConnected,
        									String errorMessage) {
        							}

        							@Override
        							public void dataLoaded(Boutiques data) {
        								Utils.logEvent(_footer.getContext(), "Call Store", "Brand",
        			                            elt.getName(), "Category",
        			                            data.getCategoryName(Integer.parseInt(elt.getCategories().get(0))),
        			                            "Name", elt.getName());
        							}
        						}, false);
                            }
                        });
                    }
                }
            }

            // Without a cached store list, the directions button depends only on the store having
            // a location, and hideLocationButton is not checked. With a list, it also needs
            // hideLocationButton to be false and the store's summary to have at least one
            // floor-map placement.
            Boutiques boutiques = ((ContainerActivity) getActivity()).getListBoutiques();
            if (boutiques == null && elt.getLocation() != null) {
                _footer.showDirectionsButton();
                _footer.setDirectionClickInfos(elt.getLocation(), elt.getName(), new Runnable() {

                    @Override
                    public void run() {
                    	((ContainerActivity) getActivity()).getBoutiquesList(new DataAndErrorCallback<Boutiques>(){
    						@Override
    						public void dataLoadingFailed(
    								boolean isInternetConnected,
    								String errorMessage) {
    						}
    						@Override
    						public void dataLoaded(Boutiques data) {
    							Utils.logEvent(_footer.getContext(), "Locate Store", "Brand", elt.getName(),
                                        "Category", data.getCategoryName(Integer.parseInt(elt.getCategories().get(0))), "Name",
                                        elt.getName());
    						}
    					}, false);
                    }
                });
            }
            else if(boutiques != null){
	            BoutiqueSummary boutiqueSummary = boutiques.getBoutiques().get(elt.getId());
	            if (elt.getLocation() != null && !hideLocationButton) {
	                // s'il est sur un plan
	                if (boutiqueSummary != null && boutiqueSummary.getMapEmplacementFloor().size() > 0) {
	                    _footer.showDirectionsButton();
	                    _footer.setDirectionClickInfos(elt.getLocation(), elt.getName(), new Runnable() {
	
	                        @Override
	                        public void run() {
	                        	((ContainerActivity) getActivity()).getBoutiquesList(new DataAndErrorCallback<Boutiques>(){
	        						@Override
	        						public void dataLoadingFailed(
	        								boolean isInternetConnected,
	        								String errorMessage) {
	        						}
	        						@Override
	        						public void dataLoaded(Boutiques data) {
	        							Utils.logEvent(_footer.getContext(), "Locate Store", "Brand", elt.getName(),
	                                            "Category", data.getCategoryName(Integer.parseInt(elt.getCategories().get(0))), "Name",
	                                            elt.getName());
	        						}
	        					}, false);
	                        }
	                    });
	                }
	            }
            }

            _rlMain.setVisibility(View.VISIBLE);

            // The header is hidden only when level, area and schedule are all empty; if just one
            // of them is present, the header stays.
            if (TextUtils.isEmpty(elt.getLevel()) && TextUtils.isEmpty(elt.getArea()) && (elt.getSchedule() == null || elt.getSchedule().isEmpty())) {
                _rlHeader.setVisibility(View.GONE);
            }

            String txtNiveauZone = Utils.getLevelAndZoneLabel(getActivity(), elt.getLevel(), elt.getArea());
            if (!TextUtils.isEmpty(txtNiveauZone)) {
                _txtZone.setText(txtNiveauZone);
            }

            if (elt.getSchedule() != null && !elt.getSchedule().isEmpty()) {
                handleHoraires(elt, _llHorairesContainer);
            }
            else {
                _ivBtnHoraires.setVisibility(View.GONE);
            }

            if (elt.getLogos() != null) {
                ImageUtils.loadImageIntoView(getActivity(), _ivLogo, elt.getLogos(), 0, R.drawable.menu_ico_boutiques_off);
            }
            else {
                _ivLogo.setVisibility(View.GONE);
            }

            // Visuals and shop events are merged into one list, visuals first. With three visuals
            // and two events, pages 0 to 2 are visuals and pages 3 and 4 are events.
            if ((elt.getVisuals() != null && !elt.getVisuals().isEmpty()) || (elt.getShopEvents() != null && !elt.getShopEvents().isEmpty())) {
                _visualPager.setVisibility(View.VISIBLE);
                this.findViewById(R.id.btq_detail_visual_title).setVisibility(View.VISIBLE);
                this.findViewById(R.id.boutique_venez_decouvrir_title).setVisibility(View.VISIBLE);

                List<Object> visualsTMP = new ArrayList<Object>();
                if (elt.getVisuals() != null) visualsTMP.addAll(elt.getVisuals());
                if (elt.getShopEvents() != null) visualsTMP.addAll(elt.getShopEvents());
                _visualPagerAdapter = new VisualPagerAdapter(visualsTMP);
                _visualPager.setAdapter(_visualPagerAdapter);
                // A single page needs no indicator. launchCaroussel also refuses to auto-scroll
                // fewer than two pages.
                if(visualsTMP.size() > 1){
                	_visualPageIndicator.setVisibility(View.VISIBLE);
                } else {
                	_visualPageIndicator.setVisibility(View.GONE);
                }
                _visualPageIndicator.setViewPager(_visualPager);

                launchCaroussel();

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                _visualPageIndicator.setLayoutParams(lp);
            }
            else {
                _visualPager.setVisibility(View.GONE);
                this.findViewById(R.id.btq_detail_visual_title).setVisibility(View.GONE);
                _visualPageIndicator.setVisibility(View.GONE);
                this.findViewById(R.id.boutique_venez_decouvrir_title).setVisibility(View.GONE);
            }

            if (elt.getProducts() != null && !elt.getProducts().isEmpty()) {
                ProductClickListener productListener = new ProductClickListener();

                // Récupérer les produits a afficher
                int productCount = elt.getProducts().size();
                // At most the first 20 products are added to the horizontal strip. The lookup for
                // a requested product below still searches the full list.
                if(productCount > 20) productCount = 20;

                for (int index = 0; index < productCount; index++) {
                    Boutique.Product p = elt.getProducts().get(index);
                    ProductView pView = new ProductView(getActivity(), p);
                    pView.setOnClickListener(productListener);
                    _llProducts.addView(pView);
                }
            }
            else {
                _scrollProducts.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.btq_detail_logoshadow_iv)).setVisibility(View.GONE);
            }

            // A product requested through PRODUCT_ID_KEY opens its overlay directly. When it is
            // not in the store's list a toast is shown, and when the list is empty nothing
            // happens.
            if (_productId != -1 && Utils.isNotEmptyList(elt.getProducts())){
            	boolean exist = false;
            	for (Boutique.Product product : elt.getProducts()) {
					if (product.getId() == _productId){
						showProduct(product);
						exist = true;
						break;
					}
				}
            	if (!exist){
            		Toast.makeText(getActivity(), R.string.product_does_not_exist, Toast.LENGTH_SHORT).show();
            	}
            }
            
            List<Boutique.RelatedStore> relatedStores = elt.getRelatedStores();
            if(relatedStores != null) {
                // Walks backwards so that removing an index does not shift entries that have not
                // been checked yet. This removes from the list returned by getRelatedStores any
                // store already on the stack, so the chain never loops back.
                for (int i = relatedStores.size() - 1; i >= 0; i--) {
                    if (_stackedStores.contains(String.valueOf(relatedStores.get(i).getId()))) {
                        relatedStores.remove(i);
                    }
                }   
            }

            if (relatedStores != null && !relatedStores.isEmpty()) {
                LinearLayout verticalLayout = (LinearLayout) findViewById(R.id.btq_detail_stores_gl);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int count = 0;
                LinearLayout ll = null;
                // Related logos are 42 dp tall, converted to pixels; for example 84 px on a screen
                // with density 2.0.
                final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
                // A single LayoutParams object is shared by every logo. Width 0 with weight 1 in a
                // row whose weight sum is 3 gives each logo one third of the row.
                final LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(0, height);
                ivlp.setMargins(10, 10, 10, 10);
                ivlp.weight = 1f;
                for (Boutique.RelatedStore s : relatedStores) {
                    // Stops after six logos, so at most two rows are built. A row is added to the
                    // container only when the next row starts, so the last row is added after the
                    // loop. With 4 stores, row one holds 3 logos and row two holds 1, which takes
                    // a third of the width and is centered.
                    if (count == 6) {
                        break;
                    }
                    if (count % 3 == 0) { // nouvel ll
                        if (ll != null) {
                            verticalLayout.addView(ll);
                        }
                        ll = new LinearLayout(getActivity());
                        ll.setOrientation(LinearLayout.HORIZONTAL);
                        ll.setLayoutParams(lp);
                        ll.setGravity(Gravity.CENTER);
                        ll.setWeightSum(3f); // 3 éléments max par ligne
                    }
                    count++;
                    ImageView iv = new ImageView(getActivity());
                    iv.setPadding(10, 10, 10, 10);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if (s.getLogos() != null) {
                        ImageUtils.loadImageIntoView(getActivity(), iv, s.getLogos(), R.drawable.menu_ico_boutiques_off);
                    }
                    iv.setLayoutParams(ivlp);
                    iv.setOnClickListener(new RelatedStoreClickListener(s.getId()));
                    ll.addView(iv);
                }
                verticalLayout.addView(ll);
            }
            else {
                ((LinearLayout) findViewById(R.id.btq_detail_stores_container)).setVisibility(View.GONE);
            }

            // The description is HTML, and LinkMovementMethod makes the links in it tappable.
            if (elt.getDescription() != null) {
                _txtDescription.setText(Html.fromHtml(elt.getDescription()));
                _txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
            }

            removeLoader();	
        }
    }
    
    /**
     * Runs only when no timer exists and there are at least two pages. The first step comes after
     * 3000 ms and each later one every 5000 ms. TimerTask runs on a background thread, so the page
     * change is posted to the pager's UI thread. The index wraps around: with 3 pages, page 2
     * moves to (2+1)%3 = 0.
     */
    private void launchCaroussel(){
    	if (timer == null && _visualPagerAdapter != null &&  _visualPagerAdapter.getCount() > 1) {
            timer = new Timer();
            final TimerTask carrouselVisuel = new TimerTask() {
                @Override
                public void run() {
                    _visualPager.post(new Runnable() {
                        @Override
                        public void run() {
                            _visualPager.setCurrentItem((_visualPager.getCurrentItem() + 1) % _visualPagerAdapter.getCount());
                        }
                    });
                }
            };
            timer.schedule(carrouselVisuel, 3000, 5000);
        }
    }
    
    /**
     * Cancelling and nulling the timer lets launchCaroussel create a fresh one later, because a
     * cancelled Timer cannot schedule new tasks.
     */
    private void stopCaroussel(){
    	if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onResume() {
    	super.onResume();    	
    	launchCaroussel();
        // onPause always restores the toolbar, so if the product overlay is still open on return,
        // the toolbar has to be hidden again.
        if (productLayout != null && productLayout.getVisibility() == View.VISIBLE){
        	((ContainerActivity)getActivity()).hideToolbar();
        }
    }

    @Override
    public void onPause() {
    	super.onPause();
    	((ContainerActivity)getActivity()).restoreToolBar();
        stopCaroussel();
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_boutique_detail;
    }

    @Override
    public String getTitle(Context ctx) {
        // May still be empty or stale while the name lookup or the store load is pending.
        return storeName;
    }

    private final class ProductClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only ProductView instances carry a product, so clicks from any other view are
            // ignored.
            if (v != null && v instanceof ProductView) {
            	showProduct(((ProductView) v).getProduct());
            }
        }
    }

    /**
     * Static, so it holds no reference to the fragment. Each page is either a String visual or an
     * Actualite event. An item of any other type gets no view and null is returned.
     */
    private final static class VisualPagerAdapter extends PagerAdapter {

        private List<Object> visuals = null;

        private VisualPagerAdapter(List<Object> visuals) {
            this.visuals = visuals;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BoutiqueEventView view = new BoutiqueEventView(container.getContext());
            final Object o = visuals.get(position);
            if (o instanceof String) {
                view.bind((String)o);
                container.addView(view);
            } else if(o instanceof Actualite) {
            	// For this event code the bandeau_fid view inside the page is made visible before
            	// binding.
            	if (((Actualite) o).getEventCode().equals("15050")){
            		view.findViewById(R.id.bandeau_fid).setVisibility(View.VISIBLE);
            	}
            	view.bind((Actualite)o);
            	// Tapping an event page opens its detail screen, passing both the serialized event
            	// and its id. The view's context is assumed to be the ContainerActivity.
            	view.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
                        ContainerActivity activity = (ContainerActivity) v.getContext();
                        Bundle arg = new Bundle();
                        arg.putSerializable("ACTU_KEY", (Actualite)o);
                        arg.putString("ACTU_ID_KEY", ((Actualite)o).getId());
                        final URContainerFragment f = new ActuDetailFragment();
                        f.setArguments(arg);
                        activity.changeMainFragment(f, true, true);
					}
				});
            	container.addView(view);
            } else {
            	view = null;
            }

            return view;
        }

        @Override
        public int getCount() {
            return (visuals != null) ? visuals.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity is the matching test.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                // Pages are removed by casting to RelativeLayout, which requires every
                // instantiated page to be one.
                container.removeView((RelativeLayout)object);
            }
        }
    }

    /**
     * Builds one black TextView line per opening-hours string. For an exceptional schedule, only
     * the first string is shown, after the title, with the title part in bold. For example, a
     * title of 7 characters makes characters 0 to 6 bold.
     */
    private void handleHoraires(Boutique elt, LinearLayout llHoraires) {
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (Schedule s : elt.getSchedule()) {
            TextView txtView = new TextView(llHoraires.getContext());
            txtView.setLayoutParams(llp);
            txtView.setTextColor(Color.BLACK);
            HoraireBean hb = new HoraireBean(s);
            if (hb.isExceptionnel()) {
            	if (!hb.getListHoraires(llHoraires.getContext()).isEmpty()){
	                SpannableString sp = new SpannableString(hb.getTitle() + " " + hb.getListHoraires(llHoraires.getContext()).get(0));
	                sp.setSpan(new StyleSpan(Typeface.BOLD), 0, hb.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                txtView.setText(sp);
	                llHoraires.addView(txtView);
            	}
            }
            else {
                final List<String> horaires = hb.getListHoraires(llHoraires.getContext());
                if (!horaires.isEmpty()) {
                    for (String horaire : horaires) {
                        txtView.setText(horaire);
                        llHoraires.addView(txtView);
                        // A new TextView is prepared after each line because a view can have only
                        // one parent.
                        txtView = new TextView(llHoraires.getContext());
                        txtView.setLayoutParams(llp);
                        txtView.setTextColor(Color.BLACK);
                    }
                }
            }
        }
    }

    /**
     * Opens another store from the related-store grid and records the current storeId as the new
     * screen's STACKED_KEY.
     */
    private class RelatedStoreClickListener implements View.OnClickListener {

        private int id = -1;

        private RelatedStoreClickListener(int storeId) {
            id = storeId;
        }

        /**
         * Navigation happens at once. The analytics event is logged later, when the store list
         * arrives, and only if the target store is in it.
         */
        @Override
        public void onClick(final View v) {
        	((ContainerActivity) getActivity()).getBoutiquesList(new DataAndErrorCallback<Boutiques>(){
				@Override
				public void dataLoadingFailed(boolean isInternetConnected,
						String errorMessage) {
				}
				@Override
				public void dataLoaded(Boutiques data) {
					BoutiqueSummary boutique_to = data.getBoutiques().get(id);
					
					if (boutique_to != null)
		        	Utils.logEvent(v.getContext(), "Click Similar Store", "Brand", boutique.getName(),
		                "Category", data.getCategoryName(Integer.parseInt(boutique.getCategories().get(0))), "Brand_to", boutique_to.getName(), "Category_to", boutique_to.getCategories().get(0).getName(), "Name", boutique_to.getName());
				}
			}, false);
        	
        	ContainerActivity activity = (ContainerActivity) getActivity();
            final Bundle bundle = new Bundle();
            bundle.putInt("STORE_ID", id);
            // Passing the current storeId as STACKED_KEY makes the next instance push it onto the
            // shared stack, so the next screen's related stores leave out this store.
            bundle.putString("STACKED_KEY", String.valueOf(storeId));
            bundle.putBoolean("STORE_HIDE_LOCATION", hideLocationButton);
            final URContainerFragment f = new BoutiqueDetailFragment();
            f.setArguments(bundle);
            activity.changeMainFragment(f, true, true);
        }
    }
    
    /**
     * Opens the product overlay over a blurred copy of the screen and hides the toolbar. The
     * carousel is stopped first and is restarted only when the slide-down animation ends.
     */
    private void showProduct(final Boutique.Product p){
    	stopCaroussel();
    	
        final ContainerActivity mactivity = (ContainerActivity)getActivity();
        mactivity.setBlurredBackground(productLayout);
        mactivity.hideToolbar();
        productLayout.setVisibility(View.VISIBLE);
        productLayout.startAnimation(toTop);
        ImageUtils.loadImageIntoView(getActivity(), (ImageView) findViewById(R.id.btq_detail_focus_iv), p.getVisuelMobile(), R.drawable.menu_ico_boutiques_off);
        // Both price views are shown or hidden together, depending on whether the price text is
        // empty.
        if (StringUtils.isEmpty(p.getPrix())){
        	findViewById(R.id.btq_detail_focus_price_layout).setVisibility(View.GONE);
        	findViewById(R.id.btq_detail_focus_price_info).setVisibility(View.GONE);
        } else {
        	findViewById(R.id.btq_detail_focus_price_layout).setVisibility(View.VISIBLE);
        	findViewById(R.id.btq_detail_focus_price_info).setVisibility(View.VISIBLE);
        	((TextView)findViewById(R.id.btq_detail_focus_txt_price)).setText(p.getPrix());
        }
        ((TextView) findViewById(R.id.btq_detail_focus_txt_title)).setText(boutique.getName());
        ((TextView) findViewById(R.id.btq_detail_focus_txt_subtitle)).setText(p.getNom());
        ((TextView) findViewById(R.id.btq_detail_focus_txt_desc)).setText(p.getDescriptifProduit());
        findViewById(R.id.btq_detail_focus_btn_close).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closing restores the toolbar and ends the product analytics activity. The
				// overlay is hidden by the slide-down animation's end listener, not here.
				mactivity.restoreToolBar();
				productLayout.startAnimation(toBottom);
				CapptainAgent.getInstance(getActivity()).endActivity();
			}
        });
        
        ((ContainerActivity) getActivity()).getBoutiquesList(new DataAndErrorCallback<Boutiques>(){
			@Override
			public void dataLoadingFailed(boolean isInternetConnected,
					String errorMessage) {
			}
			@Override
			public void dataLoaded(Boutiques data) {
				final Bundle extra = new Bundle();
		    	extra.putString("Brand", p.getMarque());
		        BoutiqueSummary summary = data.getBoutiques().get(storeId);
		        // The category is the name of the first category in the store's summary, or null
		        // when the store is not in the list.
		        extra.putString("Category", summary != null ? summary.getCategories().get(0).getName() : null);
		        extra.putString("Price", p.getPrix());
		        CapptainAgent.getInstance(getActivity()).startActivity(getActivity(), "Product details", extra);
			}
		}, false);
        
        // The product wishlist footer follows the same support_like flag as the store screen;
        // without it the footer is hidden.
        if(getResources().getBoolean(R.bool.support_like)){
        	showProductFooter(p);
        } else {
        	findViewById(R.id.btq_detail_focus_optionfooter).setVisibility(View.GONE);
        }
    }
    
    private void showProductFooter(final Boutique.Product p) {

    	final OptionFooterView footerView= (OptionFooterView)findViewById(R.id.btq_detail_focus_optionfooter);
        footerView.showWishlistButton();

        if (ContainerActivity.isUserConnected()) {
        	Map<Integer, List<Integer>> favoriteProducts = ContainerActivity.getConnectedUser().getFavoriteProducts();
            // Favourites map a store id to its liked product ids, so a product counts as liked
            // only if its store has an entry that contains its id.
            alreadyLikedProduct = favoriteProducts.containsKey(boutique.getId()) && favoriteProducts.get(boutique.getId()).contains(p.getId());
            if (alreadyLikedProduct) {
            	footerView.colorWishlistButton();
            } else {
            	footerView.uncolorWishlistButton();
            }

            footerView.setWishlistClick(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // The toggle works like the store wishlist: the button colour, the cached
                    // favourites and the flag change only when the server status is ENABLED (for a
                    // like) or DISABLED (for an unlike).
                    if (!alreadyLikedProduct) {
                        urapiManager.addProductLike(boutique.getId(), p.getId(), new DataAndErrorCallback<JSONObject>() {

                            @Override
                            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
								urapiManager.showErrorDialog(Const.UR_WEBSERVICE_ERROR_LIKE_PRODUCT);
                            }

                            @Override
                            public void dataLoaded(JSONObject data) {
                                if (data.optString("status").equals("ENABLED")) {
                                	footerView.colorWishlistButton();
                                    ContainerActivity.getConnectedUser().addFavoriteProduct(boutique.getId(), p.getId());
                                    alreadyLikedProduct = true;
                                }
                            }
                        });
                    } else {
                        urapiManager.removeProductLike(boutique.getId(), p.getId() , new DataAndErrorCallback<JSONObject>() {

                            @Override
                            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
								urapiManager.showErrorDialog(Const.UR_WEBSERVICE_ERROR_UNLIKE_PRODUCT);
                            }

                            @Override
                            public void dataLoaded(JSONObject data) {
                                if (data.optString("status").equals("DISABLED")) {
                                	footerView.uncolorWishlistButton();
                                    ContainerActivity.getConnectedUser().removeFavoriteProduct(boutique.getId(), p.getId());
                                    alreadyLikedProduct = false;
                                }
                            }
                        });
                    }
                }
            });

        } else {
        	// As on the store footer, anonymous users are sent to PreHomeActivity and this
        	// activity is finished.
        	footerView.setWishlistClick(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PreHomeActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        }
    }
}
