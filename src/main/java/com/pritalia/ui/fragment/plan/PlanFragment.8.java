package com.pritalia.ui.fragment.plan;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.bean.Boutiques;
import com.pritalia.datas.bean.Categorie;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyStackedLayerAndCameraHandler;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgStoreDialogView;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMyBasicApplicationController;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.CustomRadioButton;
import com.renlevex.libVisioMove.VgBinaryBuffer;
import com.renlevex.libVisioMove.VgBinaryBufferConstRefPtr;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;
import com.renlevex.libVisioMove.VgStringVector;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

   private static final Logger  logger;

   protected VgMyBasicApplicationController mBasicAppController = null;
   
   /****** A VgStoreDialogView object ******/
   private VgStoreDialogView mStoreDialogView = null;

   protected VgMySurfaceView mSurfaceView = null;
   protected int currentFloor = -1;
   protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler = null;
   private VgIMapModule lMapModule = null;

   protected int geolocState;
   private float[] mGravity;
   private float[] mGeomagnetic;
   private double rotationDegree;

   private HashMap<String, Bitmap> mAvatarBitmaps;
   private HashMap<String, String> mAvatarsUrl;

   private View smartMapFilterView;
   private Animation toTop;
   private Animation toBottom;
   private TextView fidelityButton;
   private TextView classicButton;
   private LinearLayout categoriesLayout;
   private boolean isCriteriaInitialized;
   private Actualites listOffers;
   private Boutiques listBoutiquesFid = new Boutiques();
   private Boutiques listBoutiquesClassic = new Boutiques();
   private Boutiques listBoutiquesClassicAndFid = new Boutiques();
   private boolean isActusLoaded;
   private boolean isBoutiquesLoaded;
   private Boutiques boutiquesInfo = new Boutiques();
   
   // Colorized boutiques
   private VgStringVector colorizedPlaceIds;
   private Map<String, ImgTarget> imgTargetMap;

   
   /**
    * Picasso target that stores a round-cut avatar per customerId. Instances are kept in
    * imgTargetMap, because Picasso holds targets only weakly and an unreferenced target could be
    * collected before its load finishes.
    */
   private final class ImgTarget implements Target{
	   
	   private String customerId;
	   
	   public ImgTarget(String customerId){
		  this.customerId = customerId;
		   
	   }

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
	    // Recycles the previous avatar for this customer before replacing it, so repeated loads
	    // for one customer do not pile up bitmaps.
	    Bitmap oldBitmap = mAvatarBitmaps.get(customerId);
	    if (oldBitmap != null) {
	        oldBitmap.recycle();
	    }
	    Bitmap bitmap1 = ImageUtils.cutRoundBitmap(bitmap);
	    mAvatarBitmaps.put(customerId, bitmap1);
	    // Marks this customer as changed, whether the load is a first one or a URL change.
	    mAvatarsToUpdate.add(customerId);
		PlanFragment.logger.d("Bitmap Loaded for customerId " + customerId);
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		
	}
	   
   }


   /**
    * Encodes the bitmap as PNG and hands the bytes to the engine's texture manager. PNG is
    * lossless, so the quality value 100 has no effect. Returns null when the engine rejects the
    * buffer.
    */
   private VgITextureRefPtr createTextureFromBitmap(Bitmap bitmap){

	   VgBinaryBufferConstRefPtr lImageBuffer = new VgBinaryBufferConstRefPtr();

	   ByteArrayOutputStream stream = new ByteArrayOutputStream();
	   bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	   byte[] imageInByte = stream.toByteArray();

	   lImageBuffer.set(new VgBinaryBuffer(imageInByte, false));

	   VgITextureRefPtr lITexture = lImageBuffer.isValid() ? (mSurfaceView.getApplication().editEngine().editTextureManager()).createTexture(lImageBuffer) : null;

	   return lITexture;
   }

   @Override
    public void onSensorChanged(SensorEvent event) {
	   // Heading is tracked only in this geolocation state and outside the global view; otherwise
	   // sensor events are ignored and rotationDegree keeps its last value.
	   if(geolocState == 3
				&& mBasicAppController != null
				&& !mBasicAppController.isGlobalView()){

	        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
	            mGravity = event.values;
	        }
	        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
	            mGeomagnetic = event.values;
	        }

	        // getRotationMatrix needs both an accelerometer and a magnetometer reading, so nothing
	        // is computed until each sensor has reported at least once.
	        if (mGravity != null && mGeomagnetic != null) {
	            float R[] = new float[9];
	            float I[] = new float[9];
	            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
	            // getRotationMatrix returns false when the gravity reading is unusable, for
	            // example in free fall. The last heading is kept in that case.
	            if (success) {
	                float orientation[] = new float[3];
	                SensorManager.getOrientation(R, orientation);
	                // getOrientation gives the azimuth in radians in [-π, π].
	                float azimuth = orientation[0];
	                double degree;
	                // Maps the azimuth to degrees in (0, 360]. For example, -π/2 gives -90, then
	                // 270. An azimuth of exactly 0 becomes 360.
	                if(azimuth > 0.0f){
	                	degree  = Math.toDegrees(azimuth);
	                }else{
	                	degree = 360.0d + Math.toDegrees(azimuth);
	                }
	                // Only keep changes of at least 5 degrees
	                if(Math.abs(rotationDegree - degree) >= 5.0){
	                	rotationDegree = degree;
	                }
	            }
	        }
	    }
    }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }

   /**
    * A null URL is ignored. The image is reloaded only when no bitmap exists yet or the URL
    * differs from the last one requested for this customer.
    */
   protected void addContactImage(String customerId, String imageUrl){
	   if(imageUrl != null){

		   boolean hasSameUrl = false;
		   String previousImageUrl = mAvatarsUrl.get(customerId);
		   if(previousImageUrl != null && previousImageUrl.equals(imageUrl)) hasSameUrl = true;
		   
		   if(!mAvatarBitmaps.containsKey(customerId) || !hasSameUrl){
			   logger.d("load contact " + customerId + "image because " + (!mAvatarBitmaps.containsKey(customerId) ? "url not yet loaded" : "url has changed"));
			   // The URL is recorded before the load completes. A repeated call with the same URL
			   // while that load is still running finds the existing target and starts no second
			   // request.
			   mAvatarsUrl.put(customerId, imageUrl);

			   if(imgTargetMap == null) imgTargetMap = new HashMap<String, ImgTarget>();

			   // A changed URL replaces the target in the map, so only the newest request stays
			   // strongly referenced.
			   if(!imgTargetMap.containsKey(customerId) || !hasSameUrl){
				   imgTargetMap.put(customerId, new ImgTarget(customerId));
				   logger.d("Bitmap Load ----> " + imageUrl);
				   Picasso.with(getActivity()).load(imageUrl)
					.resize(300, 300)
					.into(imgTargetMap.get(customerId));
			   }
		   }
	   }
   }

   /**
    * Check if there is polestar on the conf
    */
   protected boolean hasPolestar() {
	   // Below API level 18 Polestar is always reported absent, whatever key is configured.
	   if (android.os.Build.VERSION.SDK_INT < 18) {
			return false;
		} else {
			String polestarKey = getString(R.string.conf_centre_geoloc_polestar_api_key);
			return StringUtils.isNotEmpty(polestarKey);
		}
   }

   /**
    * Check if there is gigya on the conf
    */
   protected boolean hasGigya() {
	  // Either the development or the production key is enough.
	  return StringUtils.isNotEmpty(getString(R.string.gigya_key))
			  || StringUtils.isNotEmpty(getString(R.string.gigya_key_production));
   }

   private View debugView;
   private TimerTask debugTask;
   private TextView debugText;

   private void toggleDebugView(){
	   if(debugView == null){
		   // A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the
		   // inflated view is cached here and the stub is never looked up again.
		   debugView = ((ViewStub) findViewById(R.id.debug_view_import)).inflate();
	   }

	   if(debugView != null){
		   if(debugView.getVisibility() == View.VISIBLE) {
			   debugView.setVisibility(View.GONE);
			   stopAcquiringDebugInfo();
		   }else {
			   debugView.setVisibility(View.VISIBLE);
			   acquireDebugInfo();
		   }
	   }
   }

   private void acquireDebugInfo(){

	   // The Handler binds to the looper of the thread calling this method. Timer ticks run on the
	   // Timer's own thread and are posted back through it, so views are touched only on that
	   // looper.
	   final Handler handler = new Handler();
	   Timer timer = new Timer();
	   debugTask = new TimerTask() {
		   @Override
		   public void run() {


			   handler.post(new Runnable() {
				   @Override
				   public void run() {
					   if(debugText == null) debugText = (TextView) findViewById(R.id.debug_text);

					   if(debugText != null && mLayerAndCameraHandler != null && mSurfaceView != null){

						   String debugInformation = "";
						   debugInformation += "Focused layer name: " +  mLayerAndCameraHandler.getFocusedLayerName() + "\n";
						   debugInformation += "Global view: " + (mLayerAndCameraHandler.isGlobalView() ? "true" : "false") + "\n";

						   VgIApplication lVgApplication = mSurfaceView.getApplication();
						   VgICamera lCamera = lVgApplication.editEngine().editCamera();

						   VgPosition lLatLongPlacePos = new VgPosition(lCamera.getPosition());
			   			   VgPositionToolbox lPositionToolbox = lVgApplication.editEngine().getPositionToolbox();
			   			   // Long and Lat come from this converted position. The x/y/z lines above
			   			   // print the camera position as returned by the engine.
			   			   lPositionToolbox.geoConvert(lLatLongPlacePos, VgSRSConstRefPtr.getNull());

			   			   debugInformation += "Camera heading: " + lCamera.getHeading() + "\n";
			   			   debugInformation += "Camera pitch: " + lCamera.getPitch() + "\n";
			   			   debugInformation += "Camera x: " + lCamera.getPosition().getMXOrLongitude() + "\n";
			   			   debugInformation += "Camera y: " + lCamera.getPosition().getMYOrLatitude() + "\n";
			   			   debugInformation += "Camera z: " + lCamera.getPosition().getMZOrAltitude() + "\n";

						   double longitude = lLatLongPlacePos.getMXOrLongitude();
						   double latitude = lLatLongPlacePos.getMYOrLatitude();
			   			   double altitude = getAltitudeForLayer(currentFloor);

						   debugInformation += "Long : " + longitude + "\n";
						   debugInformation += "Lat : " + latitude + "\n";
						   debugInformation += "Alt : " + altitude;

						   logger.d(longitude + "," + latitude + "," + altitude);

						   debugText.setText(debugInformation);
					   }
				   }
			   });
		   }
	   };
	   // The first tick runs immediately, then once per second until the task is cancelled.
	   timer.schedule(debugTask, 0, 1000);
   }

   private void stopAcquiringDebugInfo(){
	   if(debugTask != null) debugTask.cancel();
   }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears any items already in the menu before inflating the smart map menu. The search
		// item stays hidden while the activity is in searching mode.
		menu.clear();
		inflater.inflate(R.menu.menu_actionbar_smartmap, menu);
		if(((URActivity)getActivity()).getActionBarSearchingMode()) menu.findItem(R.id.actionbar_search).setVisible(false);
	}
	
   /**
    * Clears shop colors, the store dialog and the pins before showing the filter, so the map shows
    * no earlier result under it. The view is inflated once; the listeners are set again on every
    * call.
    */
   public void showSmartMapFilterView() {
	   clearBoutiqueColor();
	   if(mStoreDialogView != null) mStoreDialogView.hide();
	   deletePinMarkers();
	   if (smartMapFilterView == null) {
		   smartMapFilterView = ((ViewStub) findViewById(R.id.smartmap_filter_import)).inflate();
	   }
	   smartMapFilterView.setVisibility(View.VISIBLE);

	   fidelityButton = (TextView)findViewById(R.id.fidelity);
	   classicButton = (TextView)findViewById(R.id.classic);
	   categoriesLayout = (LinearLayout)findViewById(R.id.categories_list);

	   findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   closeSmartMapFilterView();
		   }
	   });
		   
	   findViewById(R.id.reinitialize).setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   // Marks the next filterShops call as a reset. The flag is cleared again at the end
			   // of filterShops.
			   isCriteriaInitialized = true;
			   reinitializeButtons(true, true);
			   updateRadioButtons();
		   }
	   });
		   
		findViewById(R.id.filter_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSmartMapFilterView();
				filterShops();
				if (!colorizedPlaceIds.isEmpty()) {
					((ContainerActivity)getActivity()).showReinitializeButton();
				} else {
					((ContainerActivity)getActivity()).hideReinitializeButton();
				}
			}
		});
		   
		// An offer type with no shops is shown greyed out with a count of 0 and gets no click
		// listener.
		if (listBoutiquesFid.getBoutiques().isEmpty()) {
			fidelityButton.setText(getString(R.string.fidelity_offers, getString(R.string.pritalia_app_name), 0));
			fidelityButton.setEnabled(false);
			fidelityButton.setTextColor(getActivity().getResources().getColor(R.color.DARD_GREY));
			fidelityButton.setOnClickListener(null);
		} else {
			fidelityButton.setText(getString(R.string.fidelity_offers, getString(R.string.pritalia_app_name), listBoutiquesFid.getBoutiques().size()));
			fidelityButton.setEnabled(true);
			fidelityButton.setTextColor(getActivity().getResources().getColor(R.color.TXT_WHITE));
			fidelityButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selecting an offer type unchecks every category but keeps the other offer
					// type's selection, so both can be active together.
					reinitializeButtons(false, true);
					v.setSelected(!v.isSelected());
					updateRadioButtons();
				}
			});
		}

		if (listBoutiquesClassic.getBoutiques().isEmpty()) {
			classicButton.setText(getString(R.string.classic_offers, 0));
			classicButton.setEnabled(false);
			classicButton.setTextColor(getActivity().getResources().getColor(R.color.DARD_GREY));
			classicButton.setOnClickListener(null);
		} else {
			classicButton.setText(getString(R.string.classic_offers, listBoutiquesClassic.getBoutiques().size()));
			classicButton.setEnabled(true);
			classicButton.setTextColor(getActivity().getResources().getColor(R.color.TXT_WHITE));
			classicButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reinitializeButtons(false, true);
					v.setSelected(!v.isSelected());
					updateRadioButtons();
				}
			});
		}

		// Categories are built only on the first opening, and only if at least one offer type has
		// shops. Later rebuilds go through updateRadioButtons.
		if ((fidelityButton.isEnabled() || classicButton.isEnabled()) && categoriesLayout.getChildCount() == 0) {
			List<Categorie> listCategories = boutiquesInfo.getCategories();
			for (int i = 0; i < listCategories.size(); i++) {
				Categorie c = listCategories.get(i);
				if (c.getBoutiques().size() > 0) {
					// Every entry except the one at the last list index keeps its divider line.
					if (i < listCategories.size() -1) {
						addRadioButton(c.getName(), c.getBoutiques().size(), true);
					} else {
						addRadioButton(c.getName(), c.getBoutiques().size(), false);
					}
				}
			}
		}
		smartMapFilterView.startAnimation(toTop);
	}
		
	public void setIsCriteriaInitialized(boolean isCriteriaInitialized) {
		this.isCriteriaInitialized = isCriteriaInitialized;
	}
	
	private void closeSmartMapFilterView() {
		smartMapFilterView.startAnimation(toBottom);
	}
	
	public void reinitializeButtons(boolean initializeOffers, boolean initializeCategories) {
		RadioButton radioButton;
		
		if (initializeOffers) {
			if (fidelityButton != null && classicButton != null) {
				fidelityButton.setSelected(false);
				classicButton.setSelected(false);
			}
		}
		
		if (initializeCategories) {
			if (categoriesLayout != null) {
				int numChild = categoriesLayout.getChildCount();
				for (int i = 0; i < numChild; i++) {
					radioButton = (RadioButton)((View)categoriesLayout.getChildAt(i)).findViewById(R.id.radio_button);
					radioButton.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Category source: both offer types selected uses the combined list, one selected uses its own
	 * list, none selected uses all shops.
	 */
	public void updateRadioButtons() {
		categoriesLayout.removeAllViewsInLayout();
		List<Categorie> listCategories = new ArrayList<Categorie>();
				
		if (fidelityButton.isSelected() && classicButton.isSelected()) {
			listCategories.addAll(listBoutiquesClassicAndFid.getCategories());
		} else if (fidelityButton.isSelected()) {
			listCategories.addAll(listBoutiquesFid.getCategories());
		} else if (classicButton.isSelected()){
			listCategories.addAll(listBoutiquesClassic.getCategories());
		} else {
			listCategories.addAll(boutiquesInfo.getCategories());
		}
		
		for (int i = 0; i < listCategories.size(); i++) {
			Categorie c = listCategories.get(i);
			if (c.getBoutiques().size() > 0) {
				if (i < listCategories.size() -1) {
					addRadioButton(c.getName(), c.getBoutiques().size(), true);
				} else {
					addRadioButton(c.getName(), c.getBoutiques().size(), false);
				}
			}
		}
		
		getCategoriesEmplacements(listCategories);
	}
	
	private void addRadioButton(String categoryName, int categoryNumber, boolean withLine) {
		final CustomRadioButton radioButton = new CustomRadioButton(getActivity());
		radioButton.setName(categoryName);
		radioButton.setNumber(categoryNumber);
		if (!withLine) {
			radioButton.removeDivider();
		}
		View v = radioButton.getView();
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioButton.onClick(v);
			}
		});
		categoriesLayout.addView(v);
	}
	
	private void loadActusBoutiques() {
		Datas.getInstance().loadActualites(getActivity(), new DataCallback<Actualites>(){
			 @Override
			 public void dataLoaded(Actualites actus) {
				 // Results arriving after the fragment is detached are dropped. The offer lists
				 // are built here only if the shops are already loaded and both offer lists are
				 // still empty, so they are never rebuilt.
				 if(isAdded()){
					 listOffers = actus;
					 isActusLoaded = true;
					 if (listBoutiquesClassic.getCategories().isEmpty() && listBoutiquesFid.getCategories().isEmpty() && isBoutiquesLoaded) {
						 getAllBoutiquesWithOffers();
					 }
				 }
			 }
		 }, false);
	}

	/**
	 * The colors from the previous filter are always cleared first.
	 */
	public void filterShops() {
		if (colorizedPlaceIds != null) {
			clearEmplacementColor(colorizedPlaceIds);
		}

		// A reset made before the filter view was ever opened only empties the colorized ids.
		if (isCriteriaInitialized && categoriesLayout == null) {
			if (colorizedPlaceIds != null) {
				colorizedPlaceIds.clear();
			}
			isCriteriaInitialized = false;
		} else {
			List<String> selectedBoutiquesIds = new ArrayList<String>();
			int numCheckedCategories = 0;

			if (categoriesLayout != null) {
				int numChild = categoriesLayout.getChildCount();
				for (int i = 0; i < numChild; i++) {
					if (((RadioButton)categoriesLayout.getChildAt(i).findViewById(R.id.radio_button)).isChecked()) {
						numCheckedCategories++;
					}
				}
			}

			// With an offer type selected and no checked category, every location of that offer
			// list is used. With checked categories, only their locations are used.
			if (fidelityButton.isSelected() && classicButton.isSelected()) {
				if (numCheckedCategories <= 0) {
					selectedBoutiquesIds.addAll(listBoutiquesClassicAndFid.getEmplacements());
				} else {
					selectedBoutiquesIds = getCheckedCategoriesEmplacements(listBoutiquesClassicAndFid.getCategories());
				}
			} else if (fidelityButton.isSelected()) {
				if (numCheckedCategories <= 0) {
					selectedBoutiquesIds.addAll(listBoutiquesFid.getEmplacements());
				} else {
					selectedBoutiquesIds = getCheckedCategoriesEmplacements(listBoutiquesFid.getCategories());
				}
			} else if (classicButton.isSelected()) {
				if (numCheckedCategories <= 0) {
					selectedBoutiquesIds.addAll(listBoutiquesClassic.getEmplacements());
				} else {
					selectedBoutiquesIds = getCheckedCategoriesEmplacements(listBoutiquesClassic.getCategories());
				}
			} else if (numCheckedCategories <= 0) {
				if (colorizedPlaceIds != null) {
					clearEmplacementColor(colorizedPlaceIds);
				}
			} else {
				selectedBoutiquesIds = getCheckedCategoriesEmplacements(boutiquesInfo.getCategories());
			}

			// Without a map module, colorizedPlaceIds keeps its previous value.
			if (lMapModule != null) {
				// Place ids are joined with ';' separators
				String allBoutiquesIds = "";
				// Each id is followed by ';', including the last. For example, "a" and "b" give
				// "a;b;".
				for (String stringId : selectedBoutiquesIds) {
					allBoutiquesIds = allBoutiquesIds + stringId + ";";
				}
				colorizedPlaceIds = getEmplacementsFromList(allBoutiquesIds);
				colorizeEmplacement(colorizedPlaceIds);
				zoomToFilterResults();
			}
			isCriteriaInitialized = false;
		}
	}

}
