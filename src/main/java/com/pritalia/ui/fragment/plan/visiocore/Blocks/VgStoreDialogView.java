/*
 * Shows a popup over the map surface for the place the user selects. The inner place listener gets
 * the selection, setAnchorPosition resolves the place's name and layer, and updateStoreDialogView
 * fills the dialog either with shop data (logo, location, offers and a schedule loaded later) or
 * with service data (one service or a list of them). The dialog layout is inflated once, attached
 * to the parent ViewGroup, and after that only refilled and toggled by show and hide. mPlaceName
 * and mPlaceId hold the current target that the button handlers read. The layer and camera
 * callbacks hide the dialog when the floor or view changes, and they add the place listener when
 * the detailed view is entered and remove it when it is left.
 */
package com.pritalia.ui.fragment.plan.visiocore.Blocks;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Boutique;
import com.pritalia.datas.bean.BoutiqueSummary;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.component.SmartmapOfferView;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyAnchoredDisplay;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraHandler;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.utils.HoraireUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIPlaceListener;
import com.renlevex.libVisioMove.VgIPlaceListenerRefPtr;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.List;

public class VgStoreDialogView implements VgMyAnchoredDisplay, VgMyLayerAndCameraListener {
	/**
	 * An instance of the application "wrapper" provided by the surface view.
	 */
	protected VgIApplication mApplication=null;
	/**
	 * An instance of the map module 
	 */
	protected VgIMapModule mMapModule=null;
	/**
	 * The dialog view, inflated on first use
	 */
	protected FrameLayout mStoreDialogView=null;

	/**
	 * An instance of the current activity
	 */
	protected Activity mActivity=null;

	/**
	 * These view references are null until updateStoreDialogView first inflates the layout;
	 * restoreInitialState and displayService dereference them, so they must run only after that
	 * inflation.
	 */
	protected TextView lText;
	protected ImageView lLogo;
	protected TextView lArea;
	protected View lAreaLayout;
	protected TextView lSchedule;
	protected LinearLayout lListLayout;
	protected ListView lList;
	protected View lBack;
	protected View lSeparatorBottom;
	protected View lSeparatorTop;
	protected View lPriceLayout;
	protected View lScheduleLayout;
	protected View lContentLayout;
	protected ProgressBar lScheduleLoader;
	protected TextView lPrice;
	protected HorizontalScrollView lOffers;
	protected LinearLayout lOffersLayout;
	protected LinearLayout lOffersLayoutAlone;


	/**
	 * An instance of the surface view.
	 */
	protected VgMySurfaceView mSurfaceView=null;
	/**
	 * The layer name of the currently anchored place (used to manage popup display).
	 */
	protected String mCurrentAnchoredLayer=null;
	/**
	 * An instance of the parent layout. 
	 */
	protected ViewGroup mSurfaceViewGroup=null;
	/**
	 * An instance of the plan fragment. 
	 */
	protected PlanFragment mPlanFragment=null;

	/**
	 * Ref-counted wrapper around the native place listener. It is not registered at construction;
	 * viewDidChange adds it to the map module and viewWillChange or release removes it.
	 */
	protected VgIPlaceListenerRefPtr mPlaceListener;
	/**
	 * The current target place. setAnchorPosition and the services list overwrite it, and the
	 * details and itinerary buttons read it when clicked.
	 */
	protected String mPlaceId=null;
	protected String mPlaceName=null;


	/**
	 * A height in dp, not pixels. It is converted with applyDimension only when more than four
	 * services are listed; at a display density of 2.0, 240 dp becomes 480 px.
	 */
	public final int MAX_HEIGHT_SERVICES_LIST = 240;

	/**
	 * Gets the application wrapper from the surface view and queries its module manager for the
	 * "Map" module, which every later name, descriptor and listener call depends on.
	 */
	public VgStoreDialogView(PlanFragment planFragment, VgMySurfaceView pSurfaceView, ViewGroup pViewGroup)
	{
		this.mSurfaceView=pSurfaceView;
		this.mPlanFragment=planFragment;
		this.mActivity=planFragment.getActivity();
		this.mSurfaceViewGroup=pViewGroup;

		this.mApplication = mSurfaceView.getApplication();
		mMapModule=libVisioMove.castToIMapModule(mApplication.editModuleManager()
				.queryModule("Map"));

		this.mPlaceListener = new VgIPlaceListenerRefPtr(new VgMyPlaceListener());
	}	

	/**
	 * Native callback object that turns a map selection into a dialog update and, when the place
	 * is known to the fragment, into showing the dialog.
	 */
	class VgMyPlaceListener extends VgIPlaceListener
	{
		public void notifyMapDatabaseLoaded(VgIApplication pVgApplication) {
		};
		@Override
		public void notifyPlaceSelected(VgIApplication pApplication, final String pPlaceId, final VgPosition pPosition) {
			// One-element array used as an out-parameter; getPlaceName writes the name into index
			// 0.
			String[] placeName1 = new String[1];
			mMapModule.getPlaceName(pPlaceId, placeName1);
			// Places with an empty name are ignored entirely, so neither the dialog content nor
			// the markers change.
			if(StringUtils.isNotEmpty(placeName1[0]))
			{
				// The content is refreshed before the selection check, so the dialog holds this
				// place's data even when show() is skipped further down.
				setAnchorPosition(pPlaceId, pPosition);


				// When a set of emplacements is highlighted and the tapped place is not one of
				// them, the pins and shop colouring are cleared. A null or empty set leaves them
				// as they are.
				VgStringVector lPlaceIds = mPlanFragment.getSelectedEmplacementsIds();
				if(lPlaceIds != null && lPlaceIds.size() > 0)
				{
					boolean found = false;
					for(int i = 0; i < lPlaceIds.size(); i++)
					{
						if(lPlaceIds.get(i).equals(pPlaceId))
						{
							found = true;
							break;
						}
					}
					if(!found)
					{
						mPlanFragment.deletePinMarkers();
						mPlanFragment.clearBoutiqueColor();
					}
				}

				// The dialog is made visible only when the fragment holds a shop or a service
				// under this name.
				if(mPlanFragment.hasBoutiqueOrService(placeName1[0]))
					show();
			}
		}

	};


	protected void updateStoreDialogView(final String pPlaceID, final String pPlaceName)
	{
		// All view creation and changes are posted through runOnUiThread, so they happen on the UI
		// thread whichever thread calls this method.
		mActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						// The layout is inflated and wired only on the first call; later calls
						// skip this block and reuse the same views.
						if(mStoreDialogView==null)
						{
							mStoreDialogView=(FrameLayout)mActivity.getLayoutInflater().inflate(R.layout.plan_dialogue_boutique, null);
							lText = ((TextView)mStoreDialogView.findViewById(R.id.store_dialog_title));
							lLogo = ((ImageView)mStoreDialogView.findViewById(R.id.store_dialog_logo));
							lArea = ((TextView)mStoreDialogView.findViewById(R.id.store_dialog_area));
							lAreaLayout = mStoreDialogView.findViewById(R.id.store_dialog_area_layout);
							lSchedule = ((TextView)mStoreDialogView.findViewById(R.id.store_dialog_schedule));
							lScheduleLayout = mStoreDialogView.findViewById(R.id.store_dialog_schedule_layout);
							lScheduleLoader = ((ProgressBar)mStoreDialogView.findViewById(R.id.store_dialog_schedule_loader));
							lPrice = ((TextView)mStoreDialogView.findViewById(R.id.store_dialog_price));
							lPriceLayout = mStoreDialogView.findViewById(R.id.store_dialog_price_layout);
							lContentLayout = mStoreDialogView.findViewById(R.id.store_dialog_content);
							lListLayout = (LinearLayout)mStoreDialogView.findViewById(R.id.store_dialog_content_list);
							lList = (ListView)mStoreDialogView.findViewById(R.id.store_dialog_list);
							lBack = mStoreDialogView.findViewById(R.id.store_dialog_back);
							lSeparatorBottom = mStoreDialogView.findViewById(R.id.store_dialog_bottom_separator);
							lSeparatorTop = mStoreDialogView.findViewById(R.id.store_dialog_top_separator);
							lOffers = (HorizontalScrollView)mStoreDialogView.findViewById(R.id.store_dialog_offers);
							lOffersLayout = (LinearLayout)mStoreDialogView.findViewById(R.id.store_dialog_offers_container);
							lOffersLayoutAlone = (LinearLayout)mStoreDialogView.findViewById(R.id.store_dialog_offers_container_alone);

							// Switches from the detail content back to the services list, with the
							// generic services title in place of the logo.
							lBack.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									lLogo.setVisibility(View.GONE);
									lText.setText(R.string.services);
									lText.setVisibility(View.VISIBLE);
									lBack.setVisibility(View.GONE);

									lListLayout.setVisibility(View.VISIBLE);
									lContentLayout.setVisibility(View.GONE);
								}
							});	

							mStoreDialogView.findViewById(R.id.store_dialog_close).setOnClickListener(new View.OnClickListener() {
								public void onClick(View pView) {
									if (mActivity != null) {
										hide();
									}
								}
							});

							// Opens the detail page for mPlaceName, which is the selected place or
							// the service last tapped in the list.
							mStoreDialogView.findViewById(R.id.store_dialog_details).setOnClickListener(new View.OnClickListener() {
								public void onClick(View pView) {
									if (mActivity != null) {
										mPlanFragment.afficherFicheDetail(mPlaceName);
									}
								}
							});

							// The lookup tries a shop by name first, then a service; if neither
							// matches, no navigation starts.
							mStoreDialogView.findViewById(R.id.store_dialog_itinary).setOnClickListener(new View.OnClickListener() {
								public void onClick(View pView) 
								{
									if (mActivity != null) 
									{
										Object item = mPlanFragment.retrieveBoutique(mPlaceName);
										if(item == null)
											item = mPlanFragment.retrieveService(mPlaceName);
										if(item != null)
											mPlanFragment.navigateToEmplacement(item, mPlaceId);
									}
								}
							});

							// This button runs the same shop-then-service lookup and navigation as
							// the itinerary button above.
							mStoreDialogView.findViewById(R.id.store_dialog_itinary_services).setOnClickListener(new View.OnClickListener() {
								public void onClick(View pView) 
								{
									if (mActivity != null) 
									{
										Object item = mPlanFragment.retrieveBoutique(mPlaceName);
										if(item == null)
											item = mPlanFragment.retrieveService(mPlaceName);
										if(item != null)
											mPlanFragment.navigateToEmplacement(item, mPlaceId);
									}
								}
							});

							// The dialog is attached to the parent only once. hide() changes its
							// visibility but never detaches it.
							mSurfaceViewGroup.addView(mStoreDialogView);
						}

						// Every section is reset before filling, so leftovers from the previous
						// place do not carry over.
						restoreInitialState();
						// A non-null result selects the shop branch; null falls through to a
						// lookup of services by place id.
						BoutiqueSummary boutique = mPlanFragment.retrieveBoutique(pPlaceName);

						if(boutique != null)
						{
							if(mPlanFragment.hasSelectedOffers(boutique))
							{
								// Two offer lists are fetched with two different codes, and both
								// end up in the same horizontal container.
								List<Actualite> offers = mPlanFragment.getOffers(boutique, "1100");
								List<Actualite> fidOffers = mPlanFragment.getOffers(boutique, "15050");
								if(!offers.isEmpty() || !fidOffers.isEmpty())
								{
									lSeparatorBottom.setVisibility(View.VISIBLE);
									lOffers.setVisibility(View.VISIBLE);
									// Offers from an earlier place are cleared from both
									// containers before the new ones are added.
									lOffersLayout.removeAllViewsInLayout();
									lOffersLayoutAlone.removeAllViewsInLayout();

									SmartmapOfferView offerView = null;
									for (Actualite actualite : offers) 
									{
										offerView = new SmartmapOfferView(mActivity, actualite);
										lOffersLayout.addView(offerView);
									}
									for (Actualite actualite : fidOffers) 
									{
										offerView = new SmartmapOfferView(mActivity, actualite);
										lOffersLayout.addView(offerView);
									}

									// With exactly one offer in total (for example one regular and
									// zero from the second list), that view is moved to the
									// standalone container at full width, and the scroll view is
									// hidden.
									if(lOffersLayout.getChildCount() == 1)
									{
										offerView = (SmartmapOfferView)lOffersLayout.getChildAt(0);
										lOffersLayout.removeView(offerView);

										LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
										offerView.setLinearLayoutContentParams(lLayoutParams);
										offerView.setLinearLayoutParams(lLayoutParams);
										offerView.setLayoutParams(lLayoutParams);
										lOffersLayoutAlone.addView(offerView);

										lOffers.setVisibility(View.GONE);
										lOffersLayoutAlone.setVisibility(View.VISIBLE);
									}
								}
							}

							// Shops show no title text. When the logo string is empty, the logo
							// stays blank because restoreInitialState cleared its drawable.
							lText.setVisibility(View.GONE);		
							if(StringUtils.isNotEmpty(boutique.getLogos()))
							{
								ImageUtils.loadImageIntoView(mActivity, lLogo, boutique.getLogos());
							}

							//Boutiques - Zone
							String areaString = StringUtils.getLocationString(mActivity, boutique.getLevel(), boutique.getArea());
							// The area label keeps the empty text set by restoreInitialState when
							// no location string is built.
							if(StringUtils.isNotEmpty(areaString))
							{
								lArea.setText(areaString);
							}

							//Boutiques - Schedule
							lScheduleLayout.setVisibility(View.VISIBLE);
							lScheduleLoader.setVisibility(View.VISIBLE);
							lSchedule.setVisibility(View.GONE);
							// Loads the full shop record by id. The callback returns early when
							// release has already cleared mActivity; otherwise it shows the
							// schedule in black, or a placeholder in light grey when there is no
							// record or no schedule.
							Datas.getInstance().loadBoutique(mActivity, boutique.getId() ,new DataCallback<Boutique>() {
								@Override
								public void dataLoaded(Boutique data) {
									if (mActivity == null) {
										return;
									}
									if (data != null && data.getSchedule() != null) {
										String schedule = HoraireUtils.getScheduleString(data.getSchedule(), mActivity);
										lSchedule.setText(schedule);
										lSchedule.setTextColor(mActivity.getResources().getColor(R.color.BLACK));
									} else {
										lSchedule.setText(mActivity.getString(R.string.store_dialog_no_schedule));
										lSchedule.setTextColor(mActivity.getResources().getColor(R.color.LIGHT_GREY));
									}
									lScheduleLoader.setVisibility(View.GONE);
									lSchedule.setVisibility(View.VISIBLE);
								}
							}, false);
						}
						else
						{
							// Services are matched by the place id here, while shops are matched
							// by name.
							final List<Service> services = mPlanFragment.retrieveServicesById(pPlaceID);

							if(services != null && services.size() > 0)
							{
								// More than one service gives a list; exactly one gives the
								// single-service layout.
								if(services.size() > 1) //Show List
								{
									lText.setText(R.string.services);
									lText.setVisibility(View.VISIBLE);
									lLogo.setVisibility(View.GONE);

									lContentLayout.setVisibility(View.GONE);
									lListLayout.setVisibility(View.VISIBLE);

									// The first service becomes the default target, so the detail
									// and itinerary buttons work before any row is tapped.
									mPlaceName = services.get(0).getName();
									mPlaceId = services.get(0).getLocation();

									// Up to four services wrap their content; five or more get the
									// fixed height converted from MAX_HEIGHT_SERVICES_LIST so the
									// list scrolls.
									int lHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
									if(services.size() > 4)
									{
										lHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_HEIGHT_SERVICES_LIST, mStoreDialogView.getResources().getDisplayMetrics());
									}
									LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lHeight);
									lList.setLayoutParams(lParams);
									// Rows reuse pConvertView when one is given. A row click makes
									// that service the current target and opens its detail page.
									lList.setAdapter(new BaseAdapter() {
										@Override
										public View getView(final int pPosition, View pConvertView, ViewGroup pParent) {
											View view;
											if (pConvertView != null) {
												view = pConvertView;
											} else {
												view = mActivity.getLayoutInflater().inflate(R.layout.plan_dialogue_service_item, null);
											}

											final Service service = services.get(pPosition);

											ImageView imageView = (ImageView) view.findViewById(R.id.item_image);

											ImageUtils.loadImageIntoView(mActivity, imageView, service.getPictosWeb());

											TextView textView = (TextView) view.findViewById(R.id.item_title);
											textView.setText(service.getName());

											view.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mPlaceName = service.getName();
													mPlaceId = service.getLocation();

													if (mActivity != null) {
														mPlanFragment.afficherFicheDetail(mPlaceName);
													}
												}
											});

											return view;
										}

										@Override
										public long getItemId(int pPosition) {
											return 0;
										}

										@Override
										public Object getItem(int pPosition) {
											return null;
										}

										@Override
										public int getCount() {
											return services.size();
										}
									});
								}
								else
								{
									// Exactly one service: its name becomes the title and its
									// pictogram the logo.
									Service service = services.get(0);
									displayService(service);
								}
							}
						}

					}
				}
				);
	}

	/**
	 * Unlike the shop branch, this keeps the title visible with the service name and hides the top
	 * separator.
	 */
	private void displayService(Service pService)
	{
		lText.setVisibility(View.VISIBLE);		
		lText.setText(pService.getName());
		if(StringUtils.isNotEmpty(pService.getPictosWeb()))
		{
			ImageUtils.loadImageIntoView(mActivity, lLogo, pService.getPictosWeb());
		}

		//Services - Zone
		String areaString = StringUtils.getLocationString(mActivity, pService.getLevel(), pService.getArea());
		if(StringUtils.isNotEmpty(areaString))
		{
			lArea.setText(areaString);
		}

		lSeparatorTop.setVisibility(View.GONE);
	}

	/**
	 * Puts every section back to its default state: content visible, list, back button, schedule,
	 * price, offers and the bottom separator hidden, logo and area blank. It is called before each
	 * refill and on hide.
	 */
	private void restoreInitialState()
	{
		lListLayout.setVisibility(View.GONE);
		lBack.setVisibility(View.GONE);

		lContentLayout.setVisibility(View.VISIBLE);
		lLogo.setVisibility(View.VISIBLE);
		lLogo.setImageDrawable(null);
		lArea.setText("");

		lScheduleLayout.setVisibility(View.GONE);
		lPriceLayout.setVisibility(View.GONE);

		lSeparatorTop.setVisibility(View.VISIBLE);
		lSeparatorBottom.setVisibility(View.GONE);
		lOffers.setVisibility(View.GONE);

		lOffersLayoutAlone.setVisibility(View.GONE);
	}

	// Implementation of VgMyAnchoredDisplay interface.
	public void setAnchorPosition(String pPlaceId,VgPosition pPosition)
	{
		setAnchorPosition(pPlaceId, pPosition, null);
	}

	/**
	 * The name is resolved in order: a non-empty name from the map module replaces any passed-in
	 * name, and the passed name is kept only when the map gives none. For example, passing "X"
	 * while the map returns "Y" gives "Y".
	 */
	public void setAnchorPosition(String pPlaceId,VgPosition pPosition, String pPlaceName)
	{
		final VgPlaceDescriptor lPlaceDesc = new VgPlaceDescriptor();

		mMapModule.queryPlaceDescriptor(pPlaceId, lPlaceDesc);

		// The layer is kept so that viewWillChange can tell whether the focused layer still
		// matches the anchored place.
		mCurrentAnchoredLayer=lPlaceDesc.getMLayerName();

		String[] lPlaceNameArray = new String[1];
		mMapModule.getPlaceName(pPlaceId, lPlaceNameArray);

		if(pPlaceName == null)
			pPlaceName = lPlaceNameArray[0];

		if(mMapModule != null)
		{
			String[] placeNames = new String[1];
			if(mMapModule.getPlaceName(pPlaceId, placeNames) && placeNames[0].length() > 0)
				pPlaceName = placeNames[0];
		}

		mPlaceName = pPlaceName;
		mPlaceId=pPlaceId;
		updateStoreDialogView(pPlaceId, pPlaceName);
	}
	/**
	 * Does nothing when the dialog is already visible or the fragment is in navigation mode.
	 */
	public void show()
	{
		if(!isVisible() && !mPlanFragment.isNavigationMode())
		{
			mActivity.runOnUiThread(
					new Runnable() {
						public void run() {
							mStoreDialogView.setVisibility(View.VISIBLE);
						}
					}
					);
		}
	}
	/**
	 * Resets the content and makes the dialog INVISIBLE, so isVisible() returns false and a later
	 * show() can display it again.
	 */
	public void hide()
	{
		if(mStoreDialogView != null)
		{
			mActivity.runOnUiThread(
					new Runnable() {
						public void run() {
							restoreInitialState();
							mStoreDialogView.setVisibility(View.INVISIBLE);
						}
					}
					);
		}
	}
	public boolean isVisible()
	{
		return mStoreDialogView!=null&&mStoreDialogView.getVisibility()==View.VISIBLE;
	}

	// VgMyLayerAndCameraListener
	@Override
	public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender,String pFloorFrom,String pFloorTo) 
	{
		// A floor change hides the dialog unless the handler is in the global view.
		if(!pSender.isGlobalView())
			hide();
	}
	@Override
	public void layerChangedTo(VgMyLayerAndCameraHandler pSender,String pFloorFrom,String pFloorTo) 
	{
		if(!pSender.isGlobalView())
			hide();
	}

	@Override
	public void viewWillChange(VgMyLayerAndCameraHandler pSender,boolean pDoesChangeFromGlobalToDetailed) {
		// Going from global to detailed view hides the dialog only when its anchored layer differs
		// from the newly focused layer.
		if(mCurrentAnchoredLayer!=null)
		{
			if(pDoesChangeFromGlobalToDetailed && !mCurrentAnchoredLayer.contentEquals(pSender.getFocusedLayerName()))
				hide();
		}
		// Leaving the detailed view removes the place listener, and viewDidChange adds it back on
		// entering it, so selections reach this dialog only in the detailed view.
		if(!pDoesChangeFromGlobalToDetailed)
			mMapModule.removeListener(mPlaceListener);
	}
	@Override
	public void viewDidChange(VgMyLayerAndCameraHandler pSender,boolean pDoesChangeFromGlobalToDetailed) {
		if(pDoesChangeFromGlobalToDetailed)
			mMapModule.addListener(mPlaceListener);

	}

	/**
	 * Release C++ linked objects 
	 */
	public void release()
	{
		// Removes the native listener only while the wrapper still holds a valid object, and
		// clears that object with set(null). After that, every reference is nulled, and the
		// schedule callback relies on the null mActivity check.
		if (mMapModule!=null)
		{	
			if (mPlaceListener!=null)
			{ 
				if (mPlaceListener.isValid())
				{ 
					mMapModule.removeListener(mPlaceListener);
					mPlaceListener.set(null);
				}
				mPlaceListener=null;
			}
			mMapModule=null;
		}
		mActivity=null;

		mApplication=null;
		mSurfaceViewGroup=null;
		mSurfaceView=null;
		mStoreDialogView=null;
	}

}
