/*
 * Base for services space screens that place an inflated header with a parallax image above a list
 * and tie the toolbar to the list's scroll. onCreate picks the header layout by concrete subclass.
 * afterSetContentView then injects the views, adds the header and installs the scroll listener,
 * and setActionsBar fills a given container with one button per enabled action. While scrolling,
 * the toolbar alpha follows how far the header has moved, and a sticky actions bar takes over from
 * the header's own bar. onPause undoes the overlay and onResume restores it with the last alpha.
 */
package com.pritalia.ui.fragment.services;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.pritalia.R;
import com.pritalia.datas.bean.EspaceService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.LoginIncitationPageBean;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.instaply.InstaplyFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.utils.LoginIncitationPageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.ParallaxScrollListView;

import java.util.List;

public abstract class ServicesSpaceAbstractFragment extends URContainerFragment {
	protected ContainerActivity mactivity;

	/**
	 * Set only in onCreate, and only for the two subclasses checked there; it stays 0 for any
	 * other subclass.
	 */
	protected int headerLayoutId;
	protected View mheader;

	@InjectView(R.id.services_space_list)
	ParallaxScrollListView mlist;
	@InjectView(R.id.services_space_actions_sticky)
	LinearLayout mstickyActionsBar;
	@InjectView(R.id.services_space_actions_sticky_container)
	LinearLayout mstickyActionsBarContainer;
	@Optional
	@InjectView(R.id.services_space_instaply_layout)
	FrameLayout minstaplyFooter;
	
	protected EspaceService espaceService;
	
	protected LinearLayout mactionsBar;
	/**
	 * Last toolbar alpha, from 0 to 255, computed while scrolling and reapplied in onResume.
	 */
	protected int alphaValue;
	// Kept so that a subclass setting its own scroll listener can still forward to it.
	protected AbsListView.OnScrollListener headerScrollListener;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The header layout depends on the runtime subclass, so it must be chosen before
		// afterSetContentView inflates it.
		if (this instanceof ServicesSpaceFragment) {
			headerLayoutId = R.layout.services_space_header;
		} else if (this instanceof ServicesSpaceInfoFragment) {
			headerLayoutId = R.layout.services_space_info_header;			
		}
	}

	@Override
	protected void afterSetContentView() {
		View v = getMainLayout();
		// Injection must run before mlist and the sticky bars are touched below and in the scroll
		// listener.
		ButterKnife.inject(this, v);

		mactivity = (ContainerActivity) getActivity();
		mheader = getActivity().getLayoutInflater().inflate(headerLayoutId, null);
		
		mactionsBar = (LinearLayout) mheader.findViewById(R.id.services_space_actions_container);
		mlist.addHeaderView(mheader);
		ImageView imageHeader = (ImageView) mheader.findViewById(R.id.services_space_header_image);
		mlist.setParallaxImageView(imageHeader);
		// The parallax container is the image's grandparent, so the header layout must nest the
		// image exactly two levels inside it.
		mlist.setParallaxImageContainer((View) imageHeader.getParent().getParent());
		mlist.setmImageViewHeight((int)getResources().getDimension(R.dimen.services_space_header_height));
		mactivity.setToolbarOverlay();
		// The toolbar starts fully transparent over the header, and the scroll listener fades it
		// in from here.
		mactivity.getToolbar().getBackground().setAlpha(0);
		changeFixedHeader();

	}
	
	@Override
	public int getMainLayoutId() {
		return 0;
	}
	
	/**
	 * Adds one ImageButton per enabled action, each with weight 1 so the buttons share the
	 * container's width. Call, meet-me and instaply ids get an icon and click handler. Any other
	 * enabled id still adds a plain transparent button. Disabled actions add nothing.
	 */
	public void setActionsBar(List<EspaceService.ActionEspaceService> actions, LinearLayout container) {
		for (EspaceService.ActionEspaceService action : actions) {
			if (action.isEnable()) {
				final ImageButton button = new ImageButton(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				button.setLayoutParams(params);
				button.setBackgroundColor(Color.TRANSPARENT);
				
				if(action.getActionId().equals(EspaceService.ACTION_CALL)) {
					button.setImageResource(R.drawable.place_service_call);
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String number = espaceService.getPhoneNumber();
							// Falls back to a configured number when the service has none; if both
							// are empty, the button hides itself on that click instead of dialing.
							if(StringUtils.isEmpty(number)) {
								number = getActivity().getString(R.string.conf_centre_infotelephone);
							}
							if(StringUtils.isEmpty(number)) {
								button.setVisibility(View.GONE);
							} else {
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+number));
								getActivity().startActivity(intent);
							}
						}
					});
				} else if(action.getActionId().equals(EspaceService.ACTION_MEETME)) {
					button.setImageResource(R.drawable.place_service_plan);
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("MAP_PLACE_KEY", espaceService.getPlaceId());
							bundle.putString("MAP_PLACE_NAME", getActivity().getString(R.string.services_space_header_title));
							
							PlanFragment planFragment = new PlanFragment();
							planFragment.setArguments(bundle);
							mactivity.changeMainFragment(planFragment, true, true);
						}
					});
				} else if(action.getActionId().equals(EspaceService.ACTION_INSTAPLY)) {
					// The footer is optional in the layout, so it is revealed only when present
					// and only when an instaply action is enabled.
					if(minstaplyFooter != null) {
						minstaplyFooter.setVisibility(View.VISIBLE);
					}
					button.setImageResource(R.drawable.place_service_instaply);
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							if (ContainerActivity.isUserConnected()) {									
								mactivity.changeMainFragment(new InstaplyFragment(), true, true);
								
							} else {
								List<LoginIncitationPageBean> pages = LoginIncitationPageUtils.createInstaplyPages(getActivity());
								// The login prompt is shown by whatever fragment is current at
								// click time, cast to URContainerFragment.
								URContainerFragment fragment = (URContainerFragment)mactivity.getCurrentFragment();
								fragment.showLoginIncitation(pages, 1);
							}
						}
					});
				}
				container.addView(button);
			}
		}
		
	}
	
	/**
	 * Fades the toolbar in while the header scrolls away and swaps the header
	 * actions bar for the sticky one once it reaches the toolbar.
	 */
	private void changeFixedHeader() {
		mlist.setOnScrollListener(headerScrollListener = new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Scroll effects are skipped while the activity is in searching mode.
				if (!mactivity.getActionBarSearchingMode()) {
					float headerTop = mheader.getTop();
					float headerBottom = mheader.getHeight();
					// Example: header at row 0 with top -150 and height 600 gives scrollY = 0 ×
					// 600 − (−150) = 150.
					float scrollY = mlist.getFirstVisiblePosition() * headerBottom - headerTop;
					float toolbarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_height);
					float actionsbarHeight = getResources().getDimensionPixelOffset(R.dimen.services_space_actions_height);

					// Avoids dividing by zero when header height and top are equal, for example
					// before layout when both are 0.
					if (headerBottom - headerTop != 0) {
						// Continuing the example: min(750, max(0, 150 + 150)) / 750 = 0.4, so
						// alphaValue = 102.
						float ratio = Math.min(headerBottom - headerTop, Math.max(0, scrollY - headerTop))
								/ (headerBottom - headerTop);
						alphaValue = (int) (255f * ratio);
						
						mactivity.setToolbarTransparency(alphaValue);

						// Swaps to the sticky bar once scrollY plus toolbar and actions bar
						// heights reaches the header's height, and swaps back below it. The
						// visibility checks make each switch happen once per crossing.
						if(mstickyActionsBar.getVisibility() != View.VISIBLE && scrollY + toolbarHeight + actionsbarHeight >= headerBottom) {
							mstickyActionsBar.setVisibility(View.VISIBLE);
							mactionsBar.setVisibility(View.INVISIBLE);
						} else if(mstickyActionsBar.getVisibility() != View.GONE && scrollY + toolbarHeight + actionsbarHeight < headerBottom) {
							mstickyActionsBar.setVisibility(View.GONE);
							mactionsBar.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen restores the header's own bar and an opaque, non-overlay toolbar for
		// whatever screen comes next.
		mstickyActionsBar.setVisibility(View.GONE);
		mactionsBar.setVisibility(View.VISIBLE);
		mactivity.removeToolbarOverlay();
		mactivity.getToolbarState().isOverlay=false;
		mactivity.setToolbarTransparency(255);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mactivity.setToolbarOverlay();
		mactivity.getToolbarState().isOverlay=true;
		// Reapplies the overlay with the alpha saved while scrolling, then returns the list to its
		// first row.
		mactivity.setToolbarTransparency(alphaValue);
		mlist.setSelection(0);
	}
	
}
