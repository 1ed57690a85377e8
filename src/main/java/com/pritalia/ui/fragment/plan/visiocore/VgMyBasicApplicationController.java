/*
 * Connects the map engine held by a VgMySurfaceView with the helper blocks that draw floors,
 * routes and instructions. setup() must run after the three setters, because it loads the
 * configuration with their values; if the load fails, isVisioMoveValid() stays false. Route points
 * go to the single route creator. When a request ends, the creator calls mRouteCallback, which
 * passes the route to every route display, builds the navigation into the shared mNavigation,
 * resets the instruction displays and tells the current PlanFragment. goToInstruction later reads
 * that same mNavigation and queues camera moves on the surface view's event thread.
 */
package com.pritalia.ui.fragment.plan.visiocore;

import android.app.Activity;

import com.pritalia.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyNavigationHelper;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyRoutingHelper;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyStackedLayerAndCameraHandler;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyAnchoredDisplay;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyInstructionDisplay;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyInstructionUpdateListener;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraListener;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyRouteCreator;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgINavigationConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgRouteRequestStatus;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ties the map blocks together: it loads the map, hands floor and view changes to the layer and
 * camera handler, route points to the route creator, and a computed route to the route displays,
 * the navigation creator and the instruction displays; then it tells the current map screen.
 */
public class VgMyBasicApplicationController implements VgMyRouteCreator, VgMyInstructionUpdateListener {

	private static final Logger logger = Logger.getLogger(VgMyBasicApplicationController.class);

	/** Told by the route creator when a route request ends. */
	public class VgMyRouteCallback {
		/**
		 * Every route display is told first. Only when a navigation creator is set is mNavigation
		 * rebuilt from pRoute, and each instruction display reset to instruction 0 and shown;
		 * without a creator, mNavigation keeps whatever it held. The fragment is told last, so it
		 * sees the displays already updated.
		 */
		public void notifyRouteComputed(VgRouteRequestStatus pStatus, VgIRouteRefPtr pRoute) {
			for (VgMyRoutingHelper lDisplay : mRouteDisplays) {
				lDisplay.showRoute(pRoute);
			}
			if (mNavigationCreator != null) {
				// mNavigation is final, so the new navigation goes in through set() instead of a
				// new object.
				mNavigation.set(mNavigationCreator.createNavigation(pRoute).get());
				for (VgMyInstructionDisplay lDisplay : mInstructionDisplays) {
					lDisplay.updateWithInstruction(mNavigation, 0);
					lDisplay.show();
				}
			}
			// This is null when the activity is not a ContainerActivity showing a PlanFragment, or
			// after release(); the notice is then dropped.
			PlanFragment lFragment = currentPlanFragment();
			if (lFragment != null) {
				lFragment.notifyRouteComputed(pStatus, pRoute);
			}
		}

		public void notifyRouteFailed() {
			// Empties mNavigation by pointing it at the target of a new, empty pointer; route and
			// instruction displays are left as they are.
			mNavigation.set(new VgINavigationConstRefPtr().get());
			PlanFragment lFragment = currentPlanFragment();
			if (lFragment != null) {
				lFragment.notifyRouteFailed();
			}
		}
	}

	/**
	 * The object to hand to the route creator. It acts on whatever displays and navigation creator
	 * are registered at the moment the route ends.
	 */
	public final VgMyRouteCallback mRouteCallback = new VgMyRouteCallback();
	/** The navigation of the last computed route; empty before. */
	public final VgINavigationConstRefPtr mNavigation = new VgINavigationConstRefPtr();

	private Activity mActivity;
	private VgMySurfaceView mSurfaceView;
	private String mConfigurationFile;
	private String mLicenseUrl;
	private long mSecretCode;
	/**
	 * Set by setup() from the load result and reset to false by release().
	 */
	private boolean mIsValid;
	/**
	 * Computed in setup() from the positions of all places; null until setup() succeeds.
	 */
	private VgIViewPoint mStartViewPoint;
	private VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;
	private VgMyAnchoredDisplay mAnchoredDisplay;
	/**
	 * Only one route creator receives route points, while mRouteDisplays may hold many displays.
	 */
	private VgMyRoutingHelper mRouteCreator;
	private VgMyNavigationHelper mNavigationCreator;
	/**
	 * A plain list with no duplicate check, so a display added twice shows and clears the route
	 * twice.
	 */
	private final List<VgMyRoutingHelper> mRouteDisplays = new ArrayList<VgMyRoutingHelper>();
	/**
	 * Copy-on-write, so displays or listeners can be added or removed while a notice loop walks
	 * the list.
	 */
	private final List<VgMyInstructionDisplay> mInstructionDisplays = new CopyOnWriteArrayList<VgMyInstructionDisplay>();
	private final List<VgMyLayerAndCameraListener> mLayerAndCameraListeners = new CopyOnWriteArrayList<VgMyLayerAndCameraListener>();

	public VgMyBasicApplicationController(Activity pActivity, VgMySurfaceView pSurfaceView) {
		mActivity = pActivity;
		mSurfaceView = pSurfaceView;
	}

	public void setConfigurationFile(String pConfigurationFile) {
		mConfigurationFile = pConfigurationFile;
	}

	public void setLicenseUrl(String pLicenseUrl) {
		mLicenseUrl = pLicenseUrl;
	}

	public void setSecretCode(long pSecretCode) {
		mSecretCode = pSecretCode;
	}

	/** Loads the map; on success the camera shows all of its places from above. */
	public boolean setup() {
		// Passes the values from setConfigurationFile, setSecretCode and setLicenseUrl, so those
		// must be called first; any left unset go in as null or 0.
		mIsValid = mSurfaceView.getApplication().editEngine().editDatabase().loadConfiguration(mConfigurationFile, mSecretCode, mLicenseUrl);
		if (!mIsValid) {
			logger.e("chargement du plan impossible : " + mSurfaceView.getApplication().editEngine().getErrorString(
					mSurfaceView.getApplication().editEngine().getLastError()));
			return false;
		}
		VgICamera lCamera = mSurfaceView.getApplication().editEngine().editCamera();
		VgPositionVector lPositions = new VgPositionVector();
		// Without a Map module the position list stays empty, and the start viewpoint is still
		// computed from that empty list.
		VgIMapModule lMapModule = libVisioMove.castToIMapModule(mSurfaceView.getApplication().editModuleManager().queryModule("Map"));
		if (lMapModule != null) {
			for (String lID : lMapModule.getPlaceIDs()) {
				VgPlaceDescriptor lPlace = new VgPlaceDescriptor();
				lMapModule.queryPlaceDescriptor(lID, lPlace);
				// Each place contributes the position of its own viewpoint.
				lPositions.add(lPlace.getMViewpoint().getMPosition());
			}
		}
		// Kept so getCameraStartViewPoint can return the view shown right after loading.
		mStartViewPoint = lCamera.getViewpointFromPositions(lPositions, 10, 10, 10, 10, -90, 0);
		lCamera.setViewpoint(mStartViewPoint);
		return true;
	}

	public boolean isVisioMoveValid() {
		return mIsValid;
	}

	public boolean hasMapModule() {
		// Each of these three checks queries the module manager again; nothing is cached.
		return mSurfaceView.getApplication().editModuleManager().queryModule("Map") != null;
	}

	public boolean hasRoutingModule() {
		return mSurfaceView.getApplication().editModuleManager().queryModule("Routing") != null;
	}

	public boolean hasNavigationModule() {
		return mSurfaceView.getApplication().editModuleManager().queryModule("Navigation") != null;
	}

	public void addLayerAndCameraListener(VgMyLayerAndCameraListener pListener) {
		// A listener is kept once, so adding it twice does not double its notices.
		if (!mLayerAndCameraListeners.contains(pListener)) {
			mLayerAndCameraListeners.add(pListener);
		}
	}

	public void removeLayerAndCameraListener(VgMyLayerAndCameraListener pListener) {
		mLayerAndCameraListeners.remove(pListener);
	}

	/** The listeners that the layer and camera handler tells of its changes. */
	public List<VgMyLayerAndCameraListener> getLayerAndCameraListeners() {
		// Returns the live list, not a copy, so what the handler reads changes as listeners are
		// added or removed.
		return mLayerAndCameraListeners;
	}

	public void setLayerAndCameraHandler(VgMyStackedLayerAndCameraHandler pHandler) {
		mLayerAndCameraHandler = pHandler;
	}

	/** The view anchored on the map (the place dialog), released with the controller. */
	public void setAnchoredDisplay(VgMyAnchoredDisplay pAnchoredDisplay) {
		mAnchoredDisplay = pAnchoredDisplay;
	}

	public void setRouteCreator(VgMyRoutingHelper pRouteCreator) {
		mRouteCreator = pRouteCreator;
	}

	public void addRouteDisplay(VgMyRoutingHelper pRouteDisplay) {
		mRouteDisplays.add(pRouteDisplay);
	}

	public void setNavigationCreator(VgMyNavigationHelper pNavigationCreator) {
		mNavigationCreator = pNavigationCreator;
	}

	public void addInstructionDisplay(VgMyInstructionDisplay pDisplay) {
		// Null and duplicates are ignored.
		if (pDisplay != null && !mInstructionDisplays.contains(pDisplay)) {
			mInstructionDisplays.add(pDisplay);
		}
	}

	public void removeAllInstructionDisplays() {
		// Drops the displays without calling release() on them, unlike release().
		mInstructionDisplays.clear();
	}

	public void clearInstructionDisplays() {
		// Keeps the displays registered and only calls clear() on each one.
		for (VgMyInstructionDisplay lDisplay : mInstructionDisplays) {
			lDisplay.clear();
		}
	}

	/** Takes the route off the map and forgets its navigation. */
	public void clearRouteDisplay() {
		for (VgMyRoutingHelper lDisplay : mRouteDisplays) {
			lDisplay.clearRoute();
		}
		// Instruction displays are not touched here; clearInstructionDisplays does that.
		mNavigation.set(new VgINavigationConstRefPtr().get());
	}

	@Override
	public void setRoutePoint(RoutePoint pRoutePoint, String pPlaceID) {
		// Points set before a route creator is given are dropped.
		if (mRouteCreator != null) {
			mRouteCreator.setRoutePoint(pRoutePoint, pPlaceID);
		}
	}

	@Override
	public void setRoutePoint(RoutePoint pRoutePoint, VgPosition pPosition) {
		if (mRouteCreator != null) {
			mRouteCreator.setRoutePoint(pRoutePoint, pPosition);
		}
	}

	/** Shows instruction pIndex of the navigation and brings the camera to where it starts. */
	@Override
	public void goToInstruction(final int pIndex) {
		// Valid indexes run from 0 to getNumInstructions() − 1; with 5 instructions, both 5 and −1
		// return at once.
		if (pIndex < 0 || pIndex >= mNavigation.getNumInstructions()) {
			return;
		}
		// Displays update on the calling thread. The camera work below is queued on the surface
		// view's event thread, so it runs after engine work already waiting there.
		for (VgMyInstructionDisplay lDisplay : mInstructionDisplays) {
			lDisplay.updateWithInstruction(mNavigation, pIndex);
		}
		mSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				VgINavigationInstructionConstRefPtr lInstruction = mNavigation.getInstruction(pIndex);
				VgLayerVector lLayers = mSurfaceView.getApplication().editEngine().editLayerManager().getLayers();
				for (int i = 0; i < lLayers.size(); i++) {
					// Every layer whose name equals the instruction's layer switches the view to
					// detailed and goes to that index; when none matches, the floor stays as it
					// is.
					if (lLayers.get(i).getName().equals(lInstruction.getLayer())) {
						switchToDetailedView(true);
						gotoLayer(i, true);
					}
				}
				VgICamera lCamera = mSurfaceView.getApplication().editEngine().editCamera();
				VgIViewPoint lViewPoint = lCamera.getViewpoint();
				VgPosition lPosition = lInstruction.getPosition();
				// Only x and y are replaced, and the rest of the current viewpoint is kept. A
				// camera at (0, 0) moving to an instruction at (12, 40) ends over (12, 40) with
				// its other values unchanged.
				lViewPoint.getMPosition().setMXOrLongitude(lPosition.getMXOrLongitude());
				lViewPoint.getMPosition().setMYOrLatitude(lPosition.getMYOrLatitude());
				animateCameraToViewPoint(lViewPoint, 1.0f, true);
			}
		});
	}

	public boolean isGlobalView() {
		// False without a handler, as before setLayerAndCameraHandler or after release().
		return mLayerAndCameraHandler != null && mLayerAndCameraHandler.isGlobalView();
	}

	public void switchToGlobalView(boolean pAnimated) {
		// This and the next two calls do nothing without a handler.
		if (mLayerAndCameraHandler != null) {
			mLayerAndCameraHandler.switchToGlobalView(pAnimated);
		}
	}

	public void switchToDetailedView(boolean pAnimated) {
		if (mLayerAndCameraHandler != null) {
			mLayerAndCameraHandler.switchToDetailedView(pAnimated);
		}
	}

	public void gotoLayer(int pLayerIndex, boolean pAnimated) {
		if (mLayerAndCameraHandler != null) {
			mLayerAndCameraHandler.gotoLayer(pLayerIndex, pAnimated);
		}
	}

	/** Moves the camera to pViewPoint; the engine draws nothing, so the move is done at once. */
	public void animateCameraToViewPoint(VgIViewPoint pViewPoint, float pDuration, boolean pAnimated) {
		mSurfaceView.getApplication().editEngine().editCamera().setViewpoint(pViewPoint);
		// Setting the viewpoint alone shows nothing; this queues the frame that draws it, unless
		// rendering is paused.
		mSurfaceView.requestRedraw();
	}

	public VgIViewPoint getCameraStartViewPoint() {
		return mStartViewPoint;
	}

	public boolean isPendingAnimation() {
		return false;
	}

	public void release() {
		mLayerAndCameraListeners.clear();
		// Instruction displays are released before the list is cleared, so each gets release()
		// once; route displays are only dropped from their list.
		for (VgMyInstructionDisplay lDisplay : mInstructionDisplays) {
			lDisplay.release();
		}
		mInstructionDisplays.clear();
		mRouteDisplays.clear();
		if (mAnchoredDisplay != null) {
			mAnchoredDisplay.release();
			mAnchoredDisplay = null;
		}
		mRouteCreator = null;
		mNavigationCreator = null;
		mLayerAndCameraHandler = null;
		// With no activity, currentPlanFragment() returns null, so later route notices reach no
		// fragment.
		mActivity = null;
		// mNavigation and the surface view are left as they are.
		mIsValid = false;
	}

	private PlanFragment currentPlanFragment() {
		// instanceof is false for null, so this also covers a released controller.
		if (mActivity instanceof ContainerActivity && ((ContainerActivity) mActivity).getCurrentFragment() instanceof PlanFragment) {
			return (PlanFragment) ((ContainerActivity) mActivity).getCurrentFragment();
		}
		return null;
	}
}
