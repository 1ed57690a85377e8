/*
 * Shows the services space: a header image and subtitle, one row per service, a footer button to
 * the full services screen, and an instaply bar that slides away while the list scrolls. The data
 * is the activity's cached EspaceService when there is one; otherwise it is loaded through Datas.
 * Both paths end in updateList, which builds the rows and fills the action bars. toTop and
 * toBottom share isHidden and isWaitingAnimation to keep the bar's state consistent across quick
 * successions of scroll events.
 */
package com.pritalia.ui.fragment.services;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.EspaceService;
import com.pritalia.datas.bean.ServiceEspaceService;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.LoginIncitationPageBean;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.instaply.InstaplyFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.LoginIncitationPageUtils;

import java.util.ArrayList;
import java.util.List;

public class ServicesSpaceFragment extends ServicesSpaceAbstractFragment {

	private static final Logger logger = Logger.getLogger(ServicesSpaceFragment.class);
	
	 @InjectView(R.id.services_space_instaply_layout)
	 FrameLayout mlayout;
	 
	 @InjectView(R.id.services_space_instaply_edittext)
	 TextView medittext;
	 
	 /**
	  * Set to true as soon as toBottom starts sliding the bar out, and back to false only when
	  * toTop's one-second wait ends; toTop does nothing while it is false.
	  */
	 private boolean isHidden;
	 
	 /**
	  * True only during the one-second wait at the start of toTop's animation set, so that
	  * toBottom can cancel a pending return instead of starting a second slide-out.
	  */
	 private boolean isWaitingAnimation;
	 
	    @Override
	 	protected void afterSetContentView() {
	 		super.afterSetContentView();
	 		
	 		View mfooter = getActivity().getLayoutInflater().inflate(R.layout.services_space_footer, null);
	 		mfooter.findViewById(R.id.services_space_see_all_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mactivity.changeMainFragment(new ServicesFragment(), true, true);
				}
			});
	 		
	 		// The footer is added before updateList sets an adapter, because older ListView
	 		// versions accept footers only before setAdapter.
	 		mlist.addFooterView(mfooter);
	 		
	 		// Setting this listener replaces the one the list had, so both callbacks are forwarded
	 		// to headerScrollListener to keep the header's scroll behaviour.
	 		mlist.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					headerScrollListener.onScrollStateChanged(view, scrollState);
					// Any state other than idle, whether touch scrolling or a fling, hides the
					// bar. Repeated state changes during one gesture call toBottom again, and its
					// guards turn those extra calls into no-ops.
					if ( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ){
						toTop();
					} else {
						toBottom();
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					headerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			});
	 		// Without a cached space the load is asynchronous, and the list gets no adapter until
	 		// the callback succeeds.
	 		if ( ContainerActivity.getEspaceService() == null){
				Datas.getInstance().loadEspaceServices(getActivity(), new DataAndErrorCallback<EspaceService>() {
					@Override
					public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
						logger.e("Erreur, impossible de charger l'espace services.");
					}
					@Override
					public void dataLoaded(EspaceService espaceService) {
						// The callback can arrive after the fragment has been detached. Views are
						// touched only while it is still added and has an activity; a null result
						// leaves the list without an adapter.
						if ( isAdded() && espaceService != null && (getActivity()) != null ) {
							ServicesSpaceFragment.this.espaceService = espaceService;
							ImageView imageHeader = (ImageView) mheader.findViewById(R.id.services_space_header_image);
							ImageUtils.loadImageIntoView(getActivity(), imageHeader, espaceService.getPicture(), R.drawable.place_service_header);
							updateList();
						}
					}
				});
	 		} else {
	 			// With a cached space, the header and list are filled at once, on the same path
	 			// the async callback takes.
	 			espaceService = ContainerActivity.getEspaceService();
				ImageView imageHeader = (ImageView) mheader.findViewById(R.id.services_space_header_image);
				ImageUtils.loadImageIntoView(getActivity(), imageHeader, espaceService.getPicture(), R.drawable.place_service_header);
				updateList();
	 		}
			
			if ( ContainerActivity.isUserConnected() ) {
				medittext.setHint(getString(R.string.services_space_instaply, ContainerActivity.getConnectedUser().getFirstName()));
			} else {
				// When no user is connected, the format argument is an empty string instead of a
				// first name.
				medittext.setHint(getString(R.string.services_space_instaply, ""));
			}
		}
	    
	    /**
	     * Plays a 1000 ms zero-distance "timer" together with a 250 ms slide that starts after a
	     * 1000 ms offset. The slide moves the bar from one own height below its place (Y=1) to its
	     * place (Y=0), so the bar comes back 1250 ms after scrolling stops. When the timer part
	     * ends, the listener makes the bar visible and marks it shown, so the bar appears just as
	     * the slide begins. setFillBefore holds the bar at the lowered position during the offset.
	     */
	    public void toTop() {
	    	if ( isHidden ) {
	    		Animation toTop = new TranslateAnimation(
	    				// fromX, toX, fromY, toY
	    				Animation.RELATIVE_TO_SELF, 0F // fromXType, fromXValue
	    			    , Animation.RELATIVE_TO_SELF, 0F // toXType, toXValue
	    				, Animation.RELATIVE_TO_SELF, 1F // fromYType, fromYValue
	    			    , Animation.RELATIVE_TO_SELF, 0F // toYType, toYValue
	    			);
	    		toTop.setDuration(250L);
	    		toTop.setStartOffset(1000);
	    		toTop.setFillBefore(true);
	    		toTop.setFillAfter(true);
	    		
	    		Animation timerAnimation = new TranslateAnimation(
	    				// fromX, toX, fromY, toY
	    				0F, 0F // fromXValue, toXValue
	    				, 0F, 0F // fromYValue, toYValue
	    			);
	    		timerAnimation.setDuration(1000L);
	    		timerAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						isWaitingAnimation = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isWaitingAnimation = false;
						mlayout.setVisibility(View.VISIBLE);
						isHidden = false;
					}
				});
	    		
	    		AnimationSet anim = new AnimationSet(true);
	    		anim.addAnimation(timerAnimation);
	    		anim.addAnimation(toTop);
	    		
	    		mlayout.startAnimation(anim);
	    	}
	    	
	    }
	    
	    /**
	     * Called during scrolling. If toTop is still in its wait, the pending return is dropped:
	     * the bar becomes INVISIBLE and its animation is cleared, while isHidden stays true so the
	     * next idle state starts toTop again. If the bar is shown, it slides down by its own
	     * height over 250 ms and stays there because of setFillAfter.
	     */
	    public void toBottom() {
	    	if ( isWaitingAnimation ) {
	    		mlayout.setVisibility(View.INVISIBLE);
	    		mlayout.clearAnimation();
	    		isWaitingAnimation = false;
	    	} else if ( !isHidden ){
	    		// The flag is set before the animation starts, so further scroll events during the
	    		// 250 ms slide do not restart it.
	    		isHidden = true;
	    		Animation toBottom = new TranslateAnimation(
	    				// fromX, toX, fromY, toY
	    				Animation.RELATIVE_TO_SELF, 0F // fromXType, fromXValue
	    			    , Animation.RELATIVE_TO_SELF, 0F // toXType, toXValue
	    				, Animation.RELATIVE_TO_SELF, 0F // fromYType, fromYValue
	    			    , Animation.RELATIVE_TO_SELF, 1F // toYType, toYValue
	    			);
	    		
	    		toBottom.setDuration(250L);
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
						// GONE is applied only after the slide has finished, so the bar is visible
						// while it moves out.
						mlayout.setVisibility(View.GONE);
					}
				});
	    		
	    		mlayout.startAnimation(toBottom);
	    	}
	    }
	    
		@Override
		public int getMainLayoutId() {
			return R.layout.fragment_services_space_list;
		}
		
		/**
		 * Requires espaceService to be set, because it is read without a null check. Service ids
		 * are resolved through the activity's service map, and ids with no entry are skipped: ids
		 * [3, 7, 9] with 7 missing from the map give two rows.
		 */
		public void updateList(){
			TextView msubtitle = (TextView) mheader.findViewById(R.id.services_space_header_subtitle);
			msubtitle.setText(espaceService.getSubtitle());
			
			final List<ServiceEspaceService> services = new ArrayList<ServiceEspaceService>();
			
			for ( Integer service : espaceService.getServices() ) {
				ServiceEspaceService s = ContainerActivity.getServices().get(service);
				if ( s != null ) {
					services.add(s);
				}
			}
			
			
			// getItem returns null and getItemId returns 0, so list-level item callbacks cannot
			// tell rows apart; each row view handles its own click instead.
			mlist.setAdapter(new BaseAdapter() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View item = convertView;
					if ( item == null ) {
						// A new row is inflated only when there is no recycled view. Otherwise
						// every field of the recycled row is overwritten below.
						item = getActivity().getLayoutInflater().inflate(R.layout.services_space_item, null);
					}
					final TextView title = (TextView) item.findViewById(R.id.services_space_item_title);
					final TextView subtitle = (TextView) item.findViewById(R.id.services_space_item_subtitle);
					ImageView timeIco = (ImageView) item.findViewById(R.id.services_space_item_time_button);
					TextView action = (TextView) item.findViewById(R.id.services_space_item_time_text);
					
					final ServiceEspaceService service = services.get(position);
					title.setText(service.getTitle());
					subtitle.setText(service.getSubtitle());
					action.setText(service.getActionTitle());
					
					if ( service.hasLeftIcon() ) {
						timeIco.setVisibility(View.VISIBLE);
					} else {
						timeIco.setVisibility(View.GONE);
					}
					
					// The listener is set again on every bind, so a recycled row opens the service
					// it currently shows. Types other than 0 and 1 do nothing when clicked.
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// type 0: info page, type 1: buttons page
							if ( service.getType() == 0 ) {
								mactivity.changeMainFragment(new ServicesSpaceInfoFragment(service), true, true);
							} else if ( service.getType() == 1 ) {
								mactivity.changeMainFragment(new ServicesSpaceButtonsFragment(service), true, true);
							}
						}
					});
					
					return item;
				}
				
				@Override
				public long getItemId(int position) {
					return 0;
				}
				
				@Override
				public Object getItem(int position) {
					return null;
				}
				
				@Override
				public int getCount() {
					return services.size();
				}
			});
			
			List<EspaceService.ActionEspaceService> actions = espaceService.getActions();
			// The same actions fill both the inline bar and the sticky container.
			setActionsBar(actions, mactionsBar);
			
			setActionsBar(actions, mstickyActionsBarContainer);
		}
		
		@OnClick(R.id.services_space_instaply_edittext)
		 void instaplyClick() {
			// Taps do nothing unless the bar is fully shown, including during its wait or its
			// slide-out.
			if ( mlayout.getVisibility() == View.VISIBLE ) {
				if ( ContainerActivity.isUserConnected()) {
					((ContainerActivity) getActivity()).changeMainFragment(new InstaplyFragment(), true, true);
				} else {
					List<LoginIncitationPageBean> pages = LoginIncitationPageUtils.createInstaplyPages(getActivity());
					// The cast requires the current main fragment to be a URContainerFragment.
					URContainerFragment fragment = (URContainerFragment) mactivity.getCurrentFragment();
					fragment.showLoginIncitation(pages, 1);
				}
				
			}
			
		}
}
