package com.pritalia.ui.fragment.plan;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.bean.BoutiqueSummary;
import com.pritalia.datas.bean.Boutiques;
import com.pritalia.datas.bean.Categorie;
import com.pritalia.datas.bean.Service;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.PlanFiltreItemView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgStoreDialogView;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraHandler;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMyBasicApplicationController;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.libVisioMove.VgColor;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPlaceColorDescriptor;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Plan fragment
 * 
 */
public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

	private static final Logger logger;
    
    private ArrayList<BoutiqueSummary> boutiques = new ArrayList<BoutiqueSummary>();
    private Boutiques boutiquesInfo = new Boutiques();
	
	/**
     * The Surface View object reference
     */
    protected VgMySurfaceView mSurfaceView = null;
    
    /**
     * The store dialog view.
     */
    private VgStoreDialogView mStoreDialogView = null;
    
    /**
     * The current floor index
     */
    protected int currentFloor = -1;
    
    /**
     * The start emplacement ID
     */
    protected String emplacementDepart = null;
    
    /**
     * The end emplacement ID
     */
    protected String emplacementArrivee = null;
	
	/** The basic app controller. */
    protected VgMyBasicApplicationController mBasicAppController = null;
    
	private VgIMapModule lMapModule = null;
    
   
	private Animation toTop;
	private Animation toBottom;
	private TextView classicButton;
	private TextView fidelityButton;
	private Actualites listOffers;
	private VgStringVector colorizedPlaceIds;
	private LinearLayout categoriesLayout;
	private EditText startPosition;
	private ListView listViewFilteredBoutiques;
	private ImageView upArrow;
	private VgStringVector selectedEmplacementsIds;
	private View smartMapNavigationView;
	
	private Boutiques listBoutiquesFid = new Boutiques();
	private Boutiques listBoutiquesClassic = new Boutiques();
	private Boutiques listBoutiquesClassicAndFid = new Boutiques();
	private HashMap<Categorie, List<String>> mapCategoriesEmplacements = new HashMap<Categorie, List<String>>();
	
	private void zoomToFilterResults() {
		disableMapCenteringOnUserLocation();
		// colorizedPlaceIds must be non-null. With one result that place is selected; with none,
		// only map centering on the user is turned off.
		if(colorizedPlaceIds.size() == 1) {
			selectEmplacement(colorizedPlaceIds.get(0));
		}else if (colorizedPlaceIds.size() > 1) {
			// Every result must be on the layer of the first result. The loop stops at the first
			// place on another layer, and the positions gathered so far are then not used.
			boolean sameFloor = true;
			String floor = "";
			VgPlaceDescriptor vgPlaceDescriptor = new VgPlaceDescriptor();
			final VgPositionVector vgPositionVector = new VgPositionVector();
			for (int i = 0; i < colorizedPlaceIds.size(); i++) {
				lMapModule.queryPlaceDescriptor(colorizedPlaceIds.get(i), vgPlaceDescriptor);
				if (i == 0) {
					floor = vgPlaceDescriptor.getMLayerName();
				}
				if (vgPlaceDescriptor.getMLayerName().equals(floor)) {
					VgPosition position = new VgPosition(vgPlaceDescriptor.getMViewpoint().getMPosition());
					// Each result position is given an altitude of 20 before the viewpoint is
					// computed from all positions.
					position.setMZOrAltitude(20);
					vgPositionVector.add(position);
				}else {
					sameFloor = false;
					break;
				}
			}
			if(sameFloor) {
				if (mBasicAppController.isGlobalView()) {
					mSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            //Switch to detailed view
                            mBasicAppController.switchToDetailedView(false);
                        }
                    });
				}
				// Only when the results sit on a floor other than the current one does the zoom
				// wait for a listener callback, because the camera must be framed after the floor
				// change has been applied. Otherwise the camera animates at once.
				if (currentFloor != getLayerPositionForLayerName(floor)) {
					changeFloor(getLayerPositionForLayerName(floor));
					// Zooms on the results once the floor or view change has been applied
					VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {
						
						// Guards against a second zoom: viewDidChange and layerChangedTo may both
						// fire, and only the first to arrive animates the camera and removes this
						// listener.
						boolean animationPending = true;
						@Override
						public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
							
						}
						
						@Override
						public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
							if (animationPending) {
								animationPending = false;
								mBasicAppController.removeLayerAndCameraListener(this);
								VgIApplication lVgApplication = mSurfaceView.getApplication();
                                VgICamera lCamera = lVgApplication.editEngine().editCamera();
									
								// Every zoom path builds the viewpoint the same way, from all
								// gathered positions with pitch forced to -90, so all branches
								// frame the results alike.
								final VgIViewPoint viewPoint = lCamera.getViewpointFromPositions(vgPositionVector, 10, 10, 10, 10);
								viewPoint.setMPitch(-90);
                                mSurfaceView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBasicAppController.animateCameraToViewPoint(viewPoint, 1f, true);
                                    }
                                });
							}
						}
						
						@Override
						public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {
							
						}
						
						@Override
						public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pFloorFrom, String pFloorTo) {
							if (animationPending) {
								animationPending = false;
								mBasicAppController.removeLayerAndCameraListener(this);
								VgIApplication lVgApplication = mSurfaceView.getApplication();
                                VgICamera lCamera = lVgApplication.editEngine().editCamera();
									
								final VgIViewPoint viewPoint = lCamera.getViewpointFromPositions(vgPositionVector, 10, 10, 10, 10);
								viewPoint.setMPitch(-90);
								mSurfaceView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBasicAppController.animateCameraToViewPoint(viewPoint, 1f, true);
                                    }
                                });
							}
						}
					};
					mBasicAppController.addLayerAndCameraListener(cameraListener);
				}else {
					VgIApplication lVgApplication = mSurfaceView.getApplication();
					VgICamera lCamera = lVgApplication.editEngine().editCamera();
					final VgIViewPoint viewPoint = lCamera.getViewpointFromPositions(vgPositionVector, 10, 10, 10, 10);
					viewPoint.setMPitch(-90);
					mSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            mBasicAppController.animateCameraToViewPoint(viewPoint, 1f, true);
                        }
                    });
				}
			}else {
				// Results span several floors. If stack_view_by_default is false, the map goes to
				// the configured initial level instead; otherwise it switches to the global view
				// on the first result's floor.
				boolean zoomTo = getResources().getBoolean(R.bool.stack_view_by_default);
				if (!zoomTo) {
					int level = getResources().getInteger(R.integer.conf_centre_mapinitialposition);
					if(level != currentFloor)
					changeFloor(level);
					return;
				}
				if (!mBasicAppController.isGlobalView()) {
					mSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            mBasicAppController.switchToGlobalView(true);
                        }
                    });
				}
				changeFloor(getLayerPositionForLayerName(floor));
			}
		}	
	}
	
	/**
	 * 
	 * get all boutiques with offer to display
	 * 
	 */
	private void getAllBoutiquesWithOffers() {
		// Nothing here clears the three lists, so each call appends to what earlier calls added.
		getBoutiquesWithFidOffers();
		getBoutiquesWithClassicOffers();
		getBoutiquesWithOffers();
		// The filter button needs the has_smartmap flag plus either a boutique with an offer or at
		// least one category. It is checked after the three lists are filled.
		if (getResources().getBoolean(R.bool.has_smartmap) && (!listBoutiquesClassicAndFid.getBoutiques().isEmpty() || !boutiquesInfo.getCategories().isEmpty())) {
			((ContainerActivity) getActivity()).showFilterButton();
		}
	}
	
	private void getBoutiquesWithFidOffers() {
		if (listOffers != null) {
			List<Actualite> listFid = listOffers.findEventsWithEventCode("15050");
			if (!boutiques.isEmpty() && listFid != null && !listFid.isEmpty()) {
				for (BoutiqueSummary boutique : boutiques) {
					for (Actualite a : listFid) {
						// Boutiques without a map floor are skipped. A boutique is added once for
						// each matching offer, not once overall.
						if (!boutique.getMapEmplacementFloor().isEmpty() && a.getStoreId() == boutique.getId()) {
							listBoutiquesFid.add(boutique);
							logger.d("SmartMap: fid boutique " + a.getStoreName() +  "   " + boutique.getLocation());
						}
					}
				}
				Collections.sort(listBoutiquesFid.getCategories());
			}
		}
	}
	
	private void getBoutiquesWithClassicOffers() {
		if (listOffers != null) {
			List<Actualite> listPromos = listOffers.findEventsWithEventCode("1100");
			if (!boutiques.isEmpty() && listPromos != null && !listPromos.isEmpty()) {
				for (BoutiqueSummary boutique : boutiques) {
					for (Actualite a : listPromos) {
						if (!boutique.getMapEmplacementFloor().isEmpty() && a.getStoreId() == boutique.getId()) {
							listBoutiquesClassic.add(boutique);
							logger.d("SmartMap: fid boutique " + a.getStoreName() +  "   " + boutique.getLocation());
						}
					}
				}
				Collections.sort(listBoutiquesClassic.getCategories());
			}
		}
	}
	
	private void getBoutiquesWithOffers() {
		if (listOffers != null) {
			List<Actualite> listFidAndPromos = new ArrayList<Actualite>();
			// Both event codes feed one list; findEventsWithEventCode must not return null here,
			// because addAll would throw.
			listFidAndPromos.addAll(listOffers.findEventsWithEventCode("1100"));
			listFidAndPromos.addAll(listOffers.findEventsWithEventCode("15050"));
			if (!boutiques.isEmpty() && listFidAndPromos != null && !listFidAndPromos.isEmpty()) {
				for (BoutiqueSummary boutique : boutiques) {
					for (Actualite a : listFidAndPromos) {
						if (!boutique.getMapEmplacementFloor().isEmpty() && a.getStoreId() == boutique.getId()) {
							listBoutiquesClassicAndFid.add(boutique);
							logger.d("SmartMap: boutique with offer (fid or classic) " + a.getStoreName() +  "   " + boutique.getLocation());
						}
					}
				}
				Collections.sort(listBoutiquesClassicAndFid.getCategories());
			}
		}
	}
	
	/**
	 * True only when places are colorized, an offer button is selected and one colorized place
	 * matches this boutique's location.
	 */
	public boolean hasSelectedOffers(BoutiqueSummary boutique) {
		if (colorizedPlaceIds != null && !colorizedPlaceIds.isEmpty()) {
			// && binds tighter than ||, so this is true if either the fidelity or the classic
			// button exists and is selected.
			if (fidelityButton != null && fidelityButton.isSelected() || classicButton != null && classicButton.isSelected()) {
				for (int i = 0; i < colorizedPlaceIds.size(); i++) {
					String placeId = colorizedPlaceIds.get(i);
					// Matches when either string contains the other, so a place id and a boutique
					// location that differ only by a prefix or suffix still count.
					if (placeId.contains(boutique.getLocation()) || boutique.getLocation().contains(placeId)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * type is an event code. Returns a new list that is never null and is empty when no offers are
	 * loaded or none belong to this boutique.
	 */
	public List<Actualite> getOffers(BoutiqueSummary boutique, String type) {
		List<Actualite> allPromos = new ArrayList<Actualite>();
		List<Actualite> listPromos = new ArrayList<Actualite>();
		if (listOffers != null)
			allPromos = listOffers.findEventsWithEventCode(type);
		if (allPromos != null && !allPromos.isEmpty()) {
			for (Actualite a : allPromos) {
				if (a.getStoreId() == boutique.getId()) {
					listPromos.add(a);
				}
			}
		}
		return listPromos;
	}
	
	/**
	 * Maps each category to its boutiques' locations; calling again for the same category replaces
	 * its list.
	 */
	private void getCategoriesEmplacements(List<Categorie> categories) {
		for (Categorie c : categories) {
			List<BoutiqueSummary> listBoutiques = c.getBoutiques();
			List<String> listIds = new ArrayList<String>();
			for (BoutiqueSummary b : listBoutiques) {
				listIds.add(b.getLocation());
			}
			mapCategoriesEmplacements.put(c, listIds);
		}
	}
	
	/**
	 * Child i of categoriesLayout is taken to belong to categories.get(i), and each child must
	 * hold an R.id.radio_button. Every checked category must already be a key in
	 * mapCategoriesEmplacements, because a missing key makes addAll fail. A location in several
	 * checked categories appears once per category.
	 */
	private List<String> getCheckedCategoriesEmplacements(List<Categorie> categories) {
		
		List<String> selectedBoutiquesIds = new ArrayList<String>();
		List<Categorie> checkedCategories = new ArrayList<Categorie>();
		if (categoriesLayout != null) {
			int childCount = categoriesLayout.getChildCount();
			RadioButton checkbox;
			for (int i = 0; i < childCount; i++) {
				checkbox = (RadioButton) ((View) categoriesLayout.getChildAt(i)).findViewById(R.id.radio_button);
				if (checkbox.isChecked()) {
					checkedCategories.add(categories.get(i));
				}
			}
		}
		for (Categorie c : checkedCategories) {
			selectedBoutiquesIds.addAll(mapCategoriesEmplacements.get(c));
		}
		
		return selectedBoutiquesIds;
	}
	
	/**
	 * Top and bottom get the same color, so a place is tinted uniformly; the single-id overload
	 * below uses the same color.
	 */
	private void colorizeEmplacement(VgStringVector placeIds) {
		VgColor color = new VgColor(0f, 0.804f, 0.596f);
		VgPlaceColorDescriptor lPlaceColorDescriptor = new VgPlaceColorDescriptor();
		lPlaceColorDescriptor.setMTopColor(color);
		lPlaceColorDescriptor.setMBottomColor(color);
		lMapModule.setPlaceColor(placeIds, lPlaceColorDescriptor);
	}
	
	private void colorizeEmplacement(String placeId) {
		VgColor color = new VgColor(0f, 0.804f, 0.596f);
		VgPlaceColorDescriptor lPlaceColorDescriptor = new VgPlaceColorDescriptor();
		lPlaceColorDescriptor.setMTopColor(color);
		lPlaceColorDescriptor.setMBottomColor(color);
		lMapModule.setPlaceColor(placeId, lPlaceColorDescriptor);
	}
	
	/**
	 * Resets the map color of the selected places and empties the selection; does nothing when it
	 * is null or empty.
	 */
	public void clearBoutiqueColor() {
		if (selectedEmplacementsIds != null && !selectedEmplacementsIds.isEmpty()) {
			clearEmplacementColor(selectedEmplacementsIds);
			selectedEmplacementsIds.clear();
		}
	}
	
	private void clearEmplacementColor(VgStringVector placeIds) {
		lMapModule.resetPlaceColor(placeIds);
	}
	
	private void clearEmplacementColor(String placeId) {
		lMapModule.resetPlaceColor(placeId);
	}
	
	private void showSmartMapNavigationView(Object emplacementEnd, String emplacementEndId) {
		if (mStoreDialogView != null) {
			mStoreDialogView.hide();
		}
		if (smartMapNavigationView == null) {
			// A ViewStub can be inflated only once, so the inflated view is kept and reused on
			// later calls.
			smartMapNavigationView = ((ViewStub) findViewById(R.id.smartmap_navigation_import)).inflate();
		}
		smartMapNavigationView.setVisibility(View.VISIBLE);
		// End name and location are updated only when both arguments are non-null, and only for a
		// BoutiqueSummary or a Service.
		if (emplacementEnd != null && emplacementEndId != null) {
			emplacementArrivee = emplacementEndId;
			if (emplacementEnd instanceof BoutiqueSummary) {
				BoutiqueSummary boutique = (BoutiqueSummary) emplacementEnd;
				((TextView) findViewById(R.id.end_name)).setText(boutique.getName());
				((TextView) findViewById(R.id.end_location)).setText(StringUtils.getLocationString(getActivity(), boutique.getLevel(), boutique.getArea()));	
			}else if (emplacementEnd instanceof Service) {
				Service service = (Service) emplacementEnd;
				((TextView) findViewById(R.id.end_name)).setText(service.getName());
				((TextView) findViewById(R.id.end_location)).setText(StringUtils.getLocationString(getActivity(), service.getLevel(), service.getArea()));
			}
		}
		
		if (listViewFilteredBoutiques == null) {
			listViewFilteredBoutiques = (ListView) findViewById(R.id.list_boutiques);
		}
		upArrow = (ImageView) findViewById(R.id.up_arrow);
		listViewFilteredBoutiques.setVisibility(View.GONE);
		upArrow.setVisibility(View.GONE);
		
		//Adapter
		ListBaseAdapter<PlanFiltreItemView, Object> lvAdapter = new ListBaseAdapter<PlanFiltreItemView, Object>(new ArrayList<Object>()) {
			
			@Override
			public PlanFiltreItemView buildElementView(Context ctx) {
				return new PlanFiltreItemView(ctx);
			}
		};
		listViewFilteredBoutiques.setAdapter(lvAdapter);
		final ListBaseAdapter _lvAdapter = lvAdapter;
		
		final ImageView clearFilterButton = (ImageView) findViewById(R.id.clear_filter);
		clearFilterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEditFilter(_lvAdapter, true);
			}
		});
		
		
		if (startPosition == null) {
			startPosition = (EditText) findViewById(R.id.start_position);
		}
		startPosition.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEditFilter(_lvAdapter, false);
			}
		});
		startPosition.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is visible only while the field holds text, and the list and
				// arrow are hidden when no match is found.
				if (StringUtils.isEmpty(s.toString())) {
					clearFilterButton.setVisibility(View.GONE);
				}else {
					clearFilterButton.setVisibility(View.VISIBLE);
				}
				ArrayList<Object> result = filterListBoutiquesByName(s.toString());
				if(result.isEmpty()) {
					upArrow.setVisibility(View.GONE);
					listViewFilteredBoutiques.setVisibility(View.GONE);
				}else {
					upArrow.setVisibility(View.VISIBLE);
					listViewFilteredBoutiques.setVisibility(View.VISIBLE);
					_lvAdapter.setDatas(filterListBoutiquesByName(s.toString()));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		listViewFilteredBoutiques.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object o = listViewFilteredBoutiques.getItemAtPosition(position);
				String name = "";
				String location = "";
				// emplacementDepart changes only for a BoutiqueSummary or a Service; for any other
				// item it keeps its earlier value, and the block below still runs if that value is
				// non-null.
				if (o != null && (o instanceof BoutiqueSummary)) {
					BoutiqueSummary boutique = (BoutiqueSummary)o;
					emplacementDepart = boutique.getLocation();
					name = boutique.getName();
					location = StringUtils.getLocationString(getActivity(), boutique.getLevel(), boutique.getArea());
				}else if (o != null && (o instanceof Service)) {
					Service service = (Service)o;
					emplacementDepart = service.getLocation();
					name = service.getName();
					location = StringUtils.getLocationString(getActivity(), service.getLevel(), service.getArea());
				}
				if (emplacementDepart != null) {
					startPosition.setVisibility(View.INVISIBLE);
					startPosition.setFocusable(false);
					clearFilterButton.setVisibility(View.GONE);
					((TextView) findViewById(R.id.start_name)).setText(name);
					((TextView) findViewById(R.id.start_location)).setText(location);
					listViewFilteredBoutiques.setVisibility(View.GONE);
					upArrow.setVisibility(View.GONE);
					((ContainerActivity)getActivity()).hideSoftKeyboard();
				}
			}
		});
		
		findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEditFilter(_lvAdapter, true);
			}
		});
		
		findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchNavigation();
			}
		});
		
		
		smartMapNavigationView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSmartMapNavigationView();
			}
		});
		 
		smartMapNavigationView.startAnimation(toTop);
	}
	
	/**
	 * Needs showSmartMapNavigationView to have run first, since it looks up the list, arrow and
	 * start field. emplacementDepart and emplacementArrivee are left unchanged.
	 */
	private void closeSmartMapNavigationView() {
		listViewFilteredBoutiques.setVisibility(View.GONE);
		upArrow.setVisibility(View.GONE);
		startPosition.getText().clear();
		startPosition.setVisibility(View.VISIBLE);
		// The field stays unfocusable after closing, as after a start was picked.
		startPosition.setFocusable(false);
		((ContainerActivity)getActivity()).hideSoftKeyboard();
		((TextView) findViewById(R.id.start_name)).setText("");
		((TextView) findViewById(R.id.start_location)).setText("");
		smartMapNavigationView.startAnimation(toBottom);
	}
}
