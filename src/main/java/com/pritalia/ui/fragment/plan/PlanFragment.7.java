package com.pritalia.ui.fragment.plan;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.view.ViewGroup;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyRemoteMapManagerImpl;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyStackedLayerAndCameraHandler;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMyBasicApplicationController;
import com.pritalia.ui.fragment.plan.visiocore.VgMyConfigPreferences;
import com.pritalia.ui.fragment.plan.visiocore.VgMyGeometryManager;
import com.pritalia.ui.fragment.plan.visiocore.VgMyPoiListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.fragment.plan.visiocore.VgMyTextureLoader;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgAnimationChannels;
import com.renlevex.libVisioMove.VgAnimationDescriptor;
import com.renlevex.libVisioMove.VgAnimationDescriptorRefPtr;
import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIGeometryCallbackRefPtr;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarker;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLoopModes;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgMarkerRefPtr;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptor;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.libVisioMove;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map fragment that places avatar and pin markers on a VisioMove surface view. All marker creation
 * runs on the surface's event queue. SmartParkFragment and MeetMeFragment get different images and
 * listener updates.
 */
@SuppressWarnings("deprecation") 
public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener{
	//tag for logs
	private final static Logger logger;
	
	
	protected VgMySurfaceView mSurfaceView = null;
	/**
	 * Sinusoidal functor descriptor
	 */
	private VgSinusoidalVectorOffsetFunctorDescriptorRefPtr mSinusoidalFuncDescr = null;
	private List<VgPointRefPtr> mPinPoints = null;
	/**
	 * Avatar points keyed by customer id, or "notConnected" for the current user without one. An
	 * existing entry is reused, so a point is created only once per name.
	 */
	private HashMap<String,VgPointRefPtr> mAvatarPoints;
	/**
	 * Names whose bitmap must be re-applied on their next addMarker call. An entry is removed even
	 * when no bitmap is found, so it is not retried.
	 */
	private ArrayList<String> mAvatarsToUpdate;

	
	private HashMap<String, Bitmap> mAvatarBitmaps;
	
	/**
	 * Read for the "otherUsers" flag, which defaults to false when absent.
	 */
	private SharedPreferences settings;
	
	private VgMyConfigPreferences mConfigPreferences;
	
	//listener for each avatar click
	protected HashMap<VgPointRefPtr,VgMyPoiListener> mAvatarListeners;
	
	/**
	 * Layer and camera handler
	 */
	protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler = null;
	/**
	 * Remote map manager
	 */
	protected VgMyRemoteMapManagerImpl mVgMyRemoteMapManager = null;
	/**
	 * Texture loader helper
	 */
	protected VgMyTextureLoader mTextureLoader = null;
	/**
	 * Geometry manager
	 */
	protected VgMyGeometryManager mGeometryManager = null;	

	/**
	 * Basic Vg application controller
	 */
	protected VgMyBasicApplicationController mBasicAppController = null;
	
	//release all map objects
	private void releaseMapObjects()
	{
		// Helpers are released before the surface's configuration is unloaded. Each field is
		// nulled, so a second call does nothing.
		if(mBasicAppController!= null)
		{
			mBasicAppController.release();
			mBasicAppController = null;
		}
		if (mTextureLoader != null){
			mTextureLoader.release();
			mTextureLoader = null;
		}

		if (mGeometryManager != null){
			mGeometryManager.release();
			mGeometryManager = null;
		}

		if (mLayerAndCameraHandler!= null)
		{
			mLayerAndCameraHandler.release();
			mLayerAndCameraHandler = null;
		}
		if (mVgMyRemoteMapManager!= null)
		{
			mVgMyRemoteMapManager.release();
			mVgMyRemoteMapManager = null;
		}
		if (mSurfaceView != null)
		{
			mSurfaceView.getApplication().editEngine().editDatabase().unloadConfiguration();
	@SuppressWarnings("deprecation")  
			ViewGroup lParent = (ViewGroup) mSurfaceView.getParent();
			lParent.removeView(mSurfaceView);
			mSurfaceView = null;
		}
		mConfigPreferences = null;
	}

	//check if the name of os marker is current user
	private boolean isCurrentUser(String POIName) {
		// The "notConnected" placeholder counts as the current user, so such an avatar pulses and
		// gets no click listener.
		return POIName != null && (POIName.equals("notConnected") || POIName.equals(getUtilisateur().getCustomerId()));
	}
	
	//add am avatar marker to surface view
	protected void addMarker(final String layerName, final Location pLocation, final Utilisateur utilisateur, final boolean isFantome)
	{
		// Runs later on the surface's own thread, where all VisioMove objects are touched.
		// Parameters are captured as finals.
		mSurfaceView.queueEvent(new Runnable() {

			@Override
			public void run() {

				String POIName = null;

				if(utilisateur != null) POIName=utilisateur.getCustomerId();

				//if current user is in fantom mode do noothing if the settings is hiding other users
				if(!(isFantome && !settings.getBoolean("otherUsers", false)) && pLocation!=null)
				{
					// on charge la texture
					if (mTextureLoader == null){
						mTextureLoader = new VgMyTextureLoader(getActivity(), mSurfaceView);
					}

					// A user with no customer id, or a null user, is stored under "notConnected".
					if(StringUtils.isEmpty(POIName))
					{
						//c'est moi...
						POIName = "notConnected";
					}

					String mPOIName = POIName;


					VgIApplication mVgApplication = mSurfaceView.getApplication();

					VgLayerRefPtr lLayer = null;
					if(StringUtils.isNotEmpty(layerName))
						lLayer = mVgApplication.editEngine().editLayerManager().editLayer(layerName);

					String mPOIDefault = "menu_avatar_placeholder";

					// Create the animation descriptor
					VgAnimationDescriptorRefPtr lAnimDescr = VgAnimationDescriptor.create();

					// Create the sinusoidal functor descriptor
					VgFunctorDescriptorRefPtr sinusoidalFuncDesc = getSinusoidalFuncDesc();

					// Create the position
					final VgPosition lPointAvatarPosition = new VgPosition(pLocation.getLongitude(), pLocation.getLatitude(), pLocation.getAltitude());

					final VgPositionToolbox lPositionToolbox = mSurfaceView.getApplication().editEngine().getPositionToolbox();
					// Converts the longitude/latitude/altitude position in place to the scene's
					// reference system. The altitude is then overwritten so the avatar sits above
					// the terrain. The current user gets 1.5 against 1.0 for others, so it stays
					// above them.
					lPositionToolbox.geoConvert(lPointAvatarPosition, VgSRSConstRefPtr.getNull());
					// Alter the position slightly to make sure it will be drawn on top of the
					// terrain
					lPointAvatarPosition.setMZOrAltitude(1.0);

					if(isCurrentUser(POIName)){
						lPointAvatarPosition.setMZOrAltitude(1.5);
					}
					final VgPointRefPtr foundMarker = mAvatarPoints.get(mPOIName);
					VgPointRefPtr mMyAvatarMarker = (foundMarker != null)?foundMarker:null;
					//create the point and its marker if it does not exist yet
					if(mMyAvatarMarker == null)
					{
						// Images are cached by name in the texture loader. The first call for a
						// name fixes its image; a later change of ghost state or bitmap only goes
						// through mAvatarsToUpdate.
						if(!mTextureLoader.isImageSet(mPOIName)){
							if(isFantome)
							{
								mTextureLoader.setImage(mPOIName, R.drawable.avatar_fantome);
							}
							else
							{
									Bitmap bitmap = mAvatarBitmaps.get(POIName);
									
									if(bitmap == null)
									{
										// Reference comparison: only the exact object returned by
										// getUtilisateur() gets the own-position image.
										if(utilisateur == getUtilisateur())
										{
											if(PlanFragment.this instanceof SmartParkFragment)
												mTextureLoader.setImage(mPOIName, R.drawable.my_position);
											else
												mTextureLoader.setImage(mPOIName, R.drawable.my_position_smartmap);
											
											
										}
										else
										{
											mTextureLoader.setImage(mPOIName, R.drawable.menu_avatar_placeholder);
										}
									}
									else
									{
										//use my position image instead of his user picture
										if(PlanFragment.this instanceof SmartParkFragment)
											mTextureLoader.setImage(mPOIName, R.drawable.my_position);
										else
											mTextureLoader.setImage(mPOIName, bitmap);
											
									}
									
								
								
							}
						}
			
						if(!mTextureLoader.isMarkerSet(mPOIName)){
							mTextureLoader.setMarker(mPOIName, mPOIName);
						}

						//Creer l'image par defaut
						if(!mTextureLoader.isImageSet(mPOIDefault)){
							if(isFantome)
							{
								mTextureLoader.setImage(mPOIDefault, R.drawable.avatar_fantome);
							}
							else if(utilisateur == getUtilisateur())

							{
								if(PlanFragment.this instanceof SmartParkFragment)
									mTextureLoader.setImage(mPOIName, R.drawable.my_position);
								else
									mTextureLoader.setImage(mPOIName, R.drawable.my_position_smartmap);
							}
							else
							{
								mTextureLoader.setImage(mPOIName, R.drawable.menu_avatar_placeholder);
							}
						}

						// The default marker is registered once and used below when the named
						// marker's icon is not valid.
						if(!mTextureLoader.isMarkerSet(mPOIDefault)){
							mTextureLoader.setMarker(mPOIDefault, mPOIDefault);
						}

						float lDuration = 1.0f;
						// Create the point descriptor and set the selected marker

						VgPointDescriptorRefPtr lDescriptor = VgPointDescriptor.create();
						lDescriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
						// Do not fade the point
						lDescriptor.setMVisibilityRampStartVisible(0.0);
						lDescriptor.setMVisibilityRampFullyVisible(0.0);	
						// Past this distance the marker keeps a constant on-screen size.
						lDescriptor.setMGeometryConstantSizeDistance(100.0f);
						VgMarkerDescriptorRefPtr lMarkerDescr = mTextureLoader.getMarker(mPOIName);


						VgIconMarkerDescriptor lIconMarkerDescr =  libVisioMove.castToIconMarkerDescriptor(lMarkerDescr.get());
						if(lIconMarkerDescr.getMIcon().isValid())
						{
							lDescriptor.getMMarkerDescriptors().add(lMarkerDescr);

						}
						else
						{
							VgMarkerDescriptorRefPtr lMarkerDescrDefault = mTextureLoader.getMarker(mPOIDefault);		
							lDescriptor.getMMarkerDescriptors().add(lMarkerDescrDefault);

						}

						lDescriptor.setMDrawOnTop(true);
						// Drawn on top, with a negative z-index, so avatars are not hidden by map
						// geometry.
						lDescriptor.setMZIndex(-1);


						VgPointDescriptorRefPtr lPointDescriptor = new VgPointDescriptorRefPtr(lDescriptor);
						VgPointRefPtr lPoint = mVgApplication.editEngine().editInstanceFactory().instantiate(lPointDescriptor);

						// Create the animation
						if((POIName.equals("notConnected")) || POIName.equals(getUtilisateur().getCustomerId()))
						{
							// Set the data
							lAnimDescr.setMDuration(lDuration);
							lAnimDescr.setMLoopMode(VgLoopModes.getMscLoop());
							// The sinusoidal functor drives the local scale. Phases from -PI to PI
							// cover one full period, so the 1 s loop restarts without a jump. The
							// scale swings by 0.1 around 1.0.
							lAnimDescr.getMFunctorDescriptors().set(VgAnimationChannels.getMscLocalScaleChannel(), sinusoidalFuncDesc);
							// Instantiate animation from the animation descriptor
							VgAnimationRefPtr lAnim = mVgApplication.editEngine().editInstanceFactory().instantiate(lAnimDescr);
							// Set the animation into markers
							lPoint.setAnimation("pulseAnim", lAnim);
							lAnim.start();

						}
						else
						{

							// Only other users get a click listener. It is kept per point so later
							// position updates reach its dialog.
							ViewGroup lViewGroup = (ViewGroup) findViewById(R.id.visio_map_frame);
							VgMyPoiListener lPoiListener = new VgMyPoiListener(mSurfaceView, mVgApplication,
									lPointAvatarPosition, getActivity(), lViewGroup,  mBasicAppController,lLayer, utilisateur);
							lPoint.addListener(new VgIGeometryCallbackRefPtr(lPoiListener));
							mAvatarListeners.put(lPoint, lPoiListener);

						}

						// Also assigns the local, so the code below works on the new point as it
						// does on a reused one.
						mAvatarPoints.put(mPOIName, mMyAvatarMarker = lPoint);
					}
					
					// SmartPark always shows the own-position image, so bitmap swaps are skipped
					// there.
					if(!(PlanFragment.this instanceof SmartParkFragment))
					{
						//we need to change this avatar bitmap
						if(mAvatarsToUpdate.contains(POIName)){
						
							logger.d("updating avatar bitmap for customerId " + POIName);
							
							mAvatarsToUpdate.remove(POIName);
							
							Bitmap bitmap = mAvatarBitmaps.get(POIName);
		 					if(bitmap != null){
		 						//let s create this texture !
		 						VgITextureRefPtr lNewTexture = createTextureFromBitmap(bitmap);
		 				
								// Assumes the icon is the point's first marker; a non-icon marker
								// is left unchanged.
								VgMarkerRefPtr lMarker = mMyAvatarMarker.editMarker(0L);
								
								VgIconMarker lIconMarker = lMarker.asIconMarker();
								
								if(lIconMarker != null){
									lIconMarker.setIcon(lNewTexture);
								}
		 					}
						}
					}
				



					// The position is only applied when the layer name resolves to a valid layer.
					// Otherwise a new point keeps its default position.
					if(lLayer != null && lLayer.isValid())
					{
						mMyAvatarMarker.setLayer(lLayer);
						if(mMyAvatarMarker.isValid())
						{
							// Get the marker position
							VgPosition lStartPosition = mMyAvatarMarker.getPosition();
							// Compute the distance between the 2 points
							double lDistance = mVgApplication.editEngine().getPositionToolbox().computeDistance(lStartPosition, lPointAvatarPosition);

							// If distance is under 0.1
							if(lDistance < 0.1)
							{
								// Change the marker position
								mMyAvatarMarker.setPosition(lPointAvatarPosition);
							}
							// Else
							else
							{
								// While a move animation is still playing, this update's position
								// is not applied at all.
								if(mMyAvatarMarker.getAnimation("positionAnim") == null ||
										!mMyAvatarMarker.getAnimation("positionAnim").isPlaying())
								{
									// Create the animation descriptor
									VgAnimationDescriptorRefPtr pAnimDescr = VgAnimationDescriptor.create();
									// Create the vector interpolation functor descriptor
									VgVectorInterpolationFunctorDescriptorRefPtr pFuncDescr = VgVectorInterpolationFunctorDescriptor.create();

									// Start at time 0
									pFuncDescr.setMStartTime(0.0f);

									// Set the position for the marker
									pFuncDescr.setMStartPosition(lStartPosition);
									pFuncDescr.setMEndPosition(lPointAvatarPosition);

									// Perform the animation in 0.05 * log(1 + distance) seconds
									float lAnimationDuration = (float)(Math.log(1 + lDistance)*0.05);

									pFuncDescr.setMEndTime(lAnimationDuration);

									// Set the duration of the animation
									pAnimDescr.setMDuration(lAnimationDuration);
									// Use linear interpolation
									pFuncDescr.setMCubic(false);

									// Add this functor to animation descriptor corresponding to the position channel
									pAnimDescr.getMFunctorDescriptors().set(VgAnimationChannels.getMscPositionChannel(),new VgFunctorDescriptorRefPtr(pFuncDescr.get()));

									// Instantiate animation from the animation descriptor
									VgAnimationRefPtr pAnim = mVgApplication.editEngine().editInstanceFactory().instantiate(pAnimDescr);

									// Set the animation into markers
									mMyAvatarMarker.setAnimation("positionAnim", pAnim);
									// Play the animation
									pAnim.start();
								}
							}
							//update the dialog listener
							VgMyPoiListener poiListener = mAvatarListeners.get(mMyAvatarMarker);
							if(poiListener!=null)
								{
									poiListener.setUtilisateur(utilisateur);
									 // MeetMe passes its selected contact action to the dialog;
									 // other fragments pass null.
									 if (PlanFragment.this instanceof MeetMeFragment)  poiListener.updatePosition(lPointAvatarPosition,lLayer,((MeetMeFragment)PlanFragment.this).getSelectedContactAction());
									 else poiListener.updatePosition(lPointAvatarPosition,lLayer, null);
								}
						}
						else
						{
							mMyAvatarMarker.setLayer(null);
						}
					}
				}

			}
		});
	}

	//Add a pin marker, the difference with avatar marker is that it has not listener callback for click
	//Also there's can be more than one pin
	protected void addPinMarker(final String layerName, final VgPosition position, final int resourceId)
	{
		// A null position queues nothing.
		if(position!=null)
		{
			mSurfaceView.queueEvent(new Runnable() {

				@Override
				public void run() {

					// All pins share the name "pin". The image is taken from the first resourceId
					// only, and later ids are ignored.
					String mPOIName = "pin";
					VgIApplication mVgApplication = mSurfaceView.getApplication();

					VgLayerRefPtr lLayer = null;
					if(StringUtils.isNotEmpty(layerName))
						lLayer = mVgApplication.editEngine().editLayerManager().editLayer(layerName);

					// on charge la texture
					if (mTextureLoader == null){
						mTextureLoader = new VgMyTextureLoader(getActivity(), mSurfaceView);
					}

	 



					//Creer l'image du pin
					if(!mTextureLoader.isImageSet(mPOIName)){

						if(getResources().getDrawable(resourceId) != null)
						{
							mTextureLoader.setImage(mPOIName, BitmapFactory.decodeResource(getResources(), resourceId));
						}
					}
					
					if(!mTextureLoader.isMarkerSet(mPOIName)){
						mTextureLoader.setMarker(mPOIName, mPOIName);
					}

					VgPointDescriptorRefPtr lDescriptor = VgPointDescriptor.create();
					lDescriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
					// Do not fade the point
					lDescriptor.setMVisibilityRampStartVisible(0.0);
					lDescriptor.setMVisibilityRampFullyVisible(0.0);	
					lDescriptor.setMGeometryConstantSizeDistance(100.0f);
					lDescriptor.setMDrawOnTop(true);
					lDescriptor.setMZIndex(-1);
					VgMarkerDescriptorRefPtr lMarkerDescr = mTextureLoader.getMarker(mPOIName);

					VgIconMarkerDescriptor lIconMarkerDescr =  libVisioMove.castToIconMarkerDescriptor(lMarkerDescr.get());
					// If the icon is not valid the pin point is created without any marker
					// descriptor.
					if(lIconMarkerDescr.getMIcon().isValid())
					{
						lDescriptor.getMMarkerDescriptors().add(lMarkerDescr);

					}

					VgPointDescriptorRefPtr lPointDescriptor = new VgPointDescriptorRefPtr(lDescriptor);
					VgPointRefPtr mMyPinMarker = mVgApplication.editEngine().editInstanceFactory().instantiate(lPointDescriptor);

					if(lLayer != null && lLayer.isValid())
					{
						mMyPinMarker.setLayer(lLayer);
					}



					if(mMyPinMarker.isValid())
					{
						// Set the position for the marker
						position.setMZOrAltitude(0);
						
						mMyPinMarker.setPosition(position);
						
						if(mPinPoints ==null) mPinPoints = new ArrayList<VgPointRefPtr>();
						
						mPinPoints.add(mMyPinMarker);
					}
				}
			});
		}
	}
	
	/**
	 * Runs on the calling thread, not on the surface queue. If an Error is thrown midway, the list
	 * is not cleared and some pins stay in it.
	 */
	public void deletePinMarkers()
	{
		if( mPinPoints!= null && mPinPoints.size() > 0)
		{
			try {
				for (VgPointRefPtr pin : mPinPoints) {
					if(pin!=null)
					{
						pin.get().setVisible(false);
						pin.get().removeMarker(-1);
					}
				}
				mPinPoints.clear();
			}
				catch(Error e){
					logger.e("Erreur lors de la suppression du marker",e);
			
			}
		}
	}

	/**
	 * Only the point entry is dropped. The cached image, marker and any click listener for the
	 * name stay, so re-adding the same name reuses them.
	 */
	protected void deleteMarker(String mPOIName) {

		try {
			VgPointRefPtr foundMarker = mAvatarPoints.get(mPOIName);
			VgPointRefPtr mMyAvatarMarker = (foundMarker != null)?foundMarker:null;
			if(mMyAvatarMarker != null)
			{
				mMyAvatarMarker.get().setVisible(false);
				mMyAvatarMarker.get().removeMarker(-1);
				mAvatarPoints.remove(mPOIName);
			}
		}
			catch(Error e){
				logger.e("Erreur lors de la suppression du marker",e);
		
		}

	}

	/**
	 * @return the mSinusoidalFuncDescr or create if it doesnt exist
	 */
	private VgFunctorDescriptorRefPtr getSinusoidalFuncDesc() {
		// Created once and shared by every pulse animation. Each call returns a new reference to
		// the same descriptor.
		if(mSinusoidalFuncDescr == null) {
			VgSinusoidalVectorOffsetFunctorDescriptorRefPtr lSinusoidalFuncDesc = VgSinusoidalVectorOffsetFunctorDescriptor.create();
			lSinusoidalFuncDesc.setMStartPhase(-Math.PI);
			lSinusoidalFuncDesc.setMEndPhase(Math.PI);
			float[] lBaseVector = {1.0f,1.0f,1.0f};
			lSinusoidalFuncDesc.setMBaseVector(lBaseVector);
			float[] lVector = {0.1f, 0.1f, 0.1f};
			lSinusoidalFuncDesc.setMVector(lVector);
			mSinusoidalFuncDescr = lSinusoidalFuncDesc;
		}
		return new VgFunctorDescriptorRefPtr(mSinusoidalFuncDescr.get());
	}
}
