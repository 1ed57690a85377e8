package com.pritalia.ui.fragment.plan;

import android.hardware.SensorEventListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.InjectView;
import butterknife.OnClick;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.bean.BoutiqueSummary;
import com.pritalia.datas.bean.Service;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.animation.ResizeAnimation;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyAvatarDisplay;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyInstructionView;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyNavigationHelper;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyPlaceConfigurationSetter;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyRoutingHelper;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMySimulatedLocationProvider;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyStackedLayerAndCameraHandler;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgStoreDialogView;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMyBasicApplicationController;
import com.pritalia.ui.fragment.plan.visiocore.VgMyConfigPreferences;
import com.pritalia.ui.fragment.plan.visiocore.VgMyGeometryManager;
import com.pritalia.ui.fragment.plan.visiocore.VgMyLocationManager;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.fragment.plan.visiocore.VgMyTextureLoader;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.SearchUtils;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.libVisioMove.VgErrorCode;
import com.renlevex.libVisioMove.VgIDatabase;
import com.renlevex.libVisioMove.VgLayerVector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Map fragment: map setup, floor selector animations and the puissance quatre overlay fade.
 */
public class PlanFragment
                extends URContainerFragment
                implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {
    private static final Logger logger;

    /**
     * Floor labels keyed by the same index passed as touchedFloor. A missing key gives a null
     * label.
     */
    public static HashMap<Integer, String> layerNames;

    
	private ArrayList<BoutiqueSummary> boutiques = new ArrayList<BoutiqueSummary>();

	private List<Service> services = new ArrayList<Service>();

	protected VgMySurfaceView mSurfaceView = null;
	private ArrayList<Button> mapButtons = null;
    private VgStoreDialogView  mStoreDialogView   = null;
    private VgMyInstructionView lInstructionView = null;

    /**
     * -1 until a floor is selected.
     */
    protected int               currentFloor = -1;

    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler = null;
    protected VgMyTextureLoader mTextureLoader = null;
    protected VgMyGeometryManager mGeometryManager = null;
    protected VgMyBasicApplicationController mBasicAppController = null;
    
    @InjectView(R.id.btn_cancel)
    protected ImageView btnCancel;
    @InjectView(R.id.btn_ok)
    protected ImageView btnOk;
    @InjectView(R.id.btn_position_center)
    protected ImageView mcenterBtn;
    @InjectView(R.id.btn_visible)
    protected ImageView mvisibleBtn;
    @InjectView(R.id.btn_contact)
    protected ImageView mcontactBtn;
    @InjectView(R.id.floor_selector)
    protected RelativeLayout floorSelector;

    @InjectView(R.id.map_footer_floors)
    protected LinearLayout mapFooterFloors;

    @InjectView(R.id.btn_floor_selector)
    protected ImageView btnFloorSelector;

    @InjectView(R.id.txt_floor_selector)
    protected TextView txtFloorSelector;

    float btnFloorSelectorInitialWidth;
    float btnFloorSelectorInitialHeight;

    private int nbFloors;

    @InjectView(R.id.background_translucent)
    protected View puissanceQuatreBackground;

    @InjectView(R.id.puissance_quatre_layout)
    protected LinearLayout puissanceQuatreLayout;
    /**
     * Create thread to load a map and verify a configuration
     * @param pConfig
     * @return true if the map configuration could be loaded
     */
    public boolean verifyMyMap(final VgMyConfigPreferences pConfig)
    {
        // Nous avons besoin d'une surface en cache
        // pour utiliser un futureTask afin de récupérer le résultat de la fonction thread
        VgMySurfaceView lSurfaceView = new VgMySurfaceView(this.getActivity());
        // tableau stocké sur la heap pour pouvoir le modifier à partir du thread (!!!)
        final boolean[] lResultStore = new boolean[1];
        // Demande d'exécution
        FutureTask<boolean[]> lRetrieveResultFromGLThread = new FutureTask<boolean[]>(new Runnable() {
            @Override
            public void run()
            {
                // on récupère le moniteur global du système VisioMove
                VgIDatabase lDatabase = lSurfaceView.getApplication().editEngine().editDatabase();
                boolean lIsValid = false;
                if (lDatabase.loadConfiguration(pConfig.mConfigurationFile, pConfig.mSecret, pConfig.mLicenseURL))
                {
                    lIsValid = true;
                }
                else
                {
                    // recherche du type d'erreur
                    VgErrorCode lErrorCode = lSurfaceView.getApplication().editEngine().getLastError();
                    String lErrorStr = lSurfaceView.getApplication().editEngine().getErrorString(lErrorCode);
                    // affichage du résultat
                    displayErrorMessage_OnUiThread(R.string.map_error_load_configuration);
                    logger.e("erreur lors de la verification des données du plan : " + lErrorStr);
                }
                // Written on both branches, so a failed load always leaves false in the shared
                // array.
                lResultStore[0] = lIsValid;
            }
        }, lResultStore);
        // Execution du code su le thread du moteur de rendu 3D
        lSurfaceView.queueEvent(lRetrieveResultFromGLThread);
        // récupération du résultat d'exécution
        boolean[] lResultReturn = new boolean[1];
        try
        {
            // get() blocks this thread until the queued task has run. The future returns
            // lResultStore itself, so the value written at 148 is what comes back here.
            lResultReturn = lRetrieveResultFromGLThread.get();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // If get() throws, lResultReturn is still the fresh array, whose only element is false, so
        // any failure to run or wait reports the map as invalid.
        return lResultReturn[0];
    }
    public void createLocalObjects() {
        this.mTextureLoader = new VgMyTextureLoader(this.getActivity(), this.mSurfaceView);
        this.mGeometryManager = new VgMyGeometryManager(this.mSurfaceView);

        this.mBasicAppController = new VgMyBasicApplicationController(this.getActivity(), this.mSurfaceView);
    }
    /**
     * Setup Blocks
     */
    protected void setupAppBlocks() {
        if (!this.mBasicAppController.isVisioMoveValid()) {
            return;
        }
        // Chargement des layers
        VgLayerVector lLayers = this.mSurfaceView.getApplication().editEngine().editLayerManager().editLayers();
        // With no layers, or when VisioMove is invalid, nothing is set up and
        // mLayerAndCameraHandler stays null.
        if (lLayers.size() <= 0) {
            return;
        }

        // The fragment listens to layer and camera changes only when there are several floors.
        if (lLayers.size() > 1) {
            // plusieurs étages : le fragment écoute les changements de couche et de caméra
            this.mBasicAppController.addLayerAndCameraListener(this);
        } // if - nous avons plusieurs etages (et donc plusieurs layers)

        // Gestionnaire des couches et de la caméra
        this.mLayerAndCameraHandler = new VgMyStackedLayerAndCameraHandler(this.mSurfaceView, this.mBasicAppController, this.mSurfaceView.getWidth(), this.mSurfaceView.getHeight());

        // The handler is attached to the controller before it is configured.
        this.mBasicAppController.setLayerAndCameraHandler(this.mLayerAndCameraHandler);
        this.configureStackedLayerAndCameraHandler();

        
        // Gestion des magasins
        if (this.mBasicAppController.hasMapModule())
        {
        	// MeetMe and SmartPark screens get no store dialog, so mStoreDialogView stays null
        	// there.
        	if (!(this instanceof MeetMeFragment) && !(this instanceof SmartParkFragment)) {
                this.mStoreDialogView = new VgStoreDialogView(this, this.mSurfaceView, (ViewGroup) findViewById(R.id.visio_map_frame));
                this.mBasicAppController.setAnchoredDisplay(this.mStoreDialogView);
                this.mBasicAppController.addLayerAndCameraListener(this.mStoreDialogView);
            }
            
            // Affichage avatar position
            new VgMySimulatedLocationProvider(this.getActivity(), this.mSurfaceView, this.mBasicAppController);
            
            // Affichage des magasins
            VgMyPlaceConfigurationSetter lPlaceConfigSetter = new VgMyPlaceConfigurationSetter(this.mSurfaceView, this.mTextureLoader, this.getActivity());
           
            
            // Maps each place id to a display name. Example: location "A1;A2" with name "Shop"
            // gives A1 -> Shop and A2 -> Shop.
            HashMap<String, String> mapPlaces = new HashMap<String, String>();
            if(Utils.isNotEmptyList(boutiques)){
            	for(BoutiqueSummary boutique : boutiques){
            		// Entries with an empty location or name are skipped and get no label.
            		if(StringUtils.isNotEmpty(boutique.getLocation()) && StringUtils.isNotEmpty(boutique.getName())){
            			String[] emplacements = boutique.getLocation().split(";");
            			for(String emplacement : emplacements){
            				mapPlaces.put(emplacement, boutique.getName());
            			}
            		}
            	}
            }
            
            // Services are added after boutiques, so a service sharing a place id replaces the
            // boutique's name. Within one list, the later entry wins.
            if(Utils.isNotEmptyList(services)){
            	for(Service service : services){
            		if(StringUtils.isNotEmpty(service.getLocation()) && StringUtils.isNotEmpty(service.getName())){
            			String[] emplacements = service.getLocation().split(";");
            			for(String emplacement : emplacements){
            				mapPlaces.put(emplacement, service.getName());
            			}
            		}
            	}
            }
            // The setter is released right after it has configured the places. It is not kept for
            // later use.
            lPlaceConfigSetter.configurePlaces(mapPlaces);
            lPlaceConfigSetter.release();

        }

        // Gestion du routing
        if (this.mBasicAppController.hasRoutingModule())
        {
            // Configuration du controle d'itinéraire
            VgMyRoutingHelper lRoutingHelper = new VgMyRoutingHelper(this.mSurfaceView, this.mTextureLoader, this.mGeometryManager, this.mBasicAppController.mRouteCallback, this.mBasicAppController);
            // The same helper builds routes and also draws them.
            this.mBasicAppController.setRouteCreator(lRoutingHelper);
            this.mBasicAppController.addRouteDisplay(lRoutingHelper);
        }

        // Gestion de la navigation
        if (this.mBasicAppController.hasNavigationModule())
        {
            // Configuration de la navigation
            VgMyNavigationHelper lNavigationHelper = new VgMyNavigationHelper(this.getActivity(), this.mSurfaceView);
            this.mBasicAppController.setNavigationCreator(lNavigationHelper);

            // The instruction overlay is added only when the resource flag is set. Otherwise
            // lInstructionView stays null.
            if(getResources().getBoolean(R.bool.conf_centre_map_display_instructions))
            {
            	// Configuration de l'affichage des instructions
            	FrameLayout lInstructionLayoutContainer = (FrameLayout) findViewById(R.id.visio_map_frame);
            	lInstructionView = new VgMyInstructionView(this.getActivity(), this.mBasicAppController, this.mSurfaceView, lInstructionLayoutContainer);
            	this.mBasicAppController.addInstructionDisplay(lInstructionView);
            }
            // Configuration de l'affichage de l'avatar
            VgMyAvatarDisplay lAvatarOnTrackDisplay = new VgMyAvatarDisplay(this.mSurfaceView, this.mTextureLoader, this.mGeometryManager, "AvatarOnRoute", R.drawable.avatar);
            // The route avatar is registered with the location manager under the key "navigation".
            VgMyLocationManager.getInstance().addListener("navigation", lAvatarOnTrackDisplay);
        }
    }

    @OnClick(R.id.btn_floor_selector)
    protected void floorSelectorClick(){
        disableMapCenteringOnUserLocation();
	    // In global view there is no current floor, so -1 sends the selector to the stack button.
	    if (mBasicAppController.isGlobalView()) {
	        animateFloorButtons(true, -1);
	    } else {
	        animateFloorButtons(true, currentFloor);
	    }
    }

    /**
     * initialState true opens the floor footer and false closes it. touchedFloor -1 targets the
     * stack button, and any other value targets the button of that floor index.
     */
    public void animateFloorButtons(final boolean initialState, final int touchedFloor) {
        float alphaStart = (initialState) ? 1.0f : 0.0f;
        float alphaEnd = (initialState) ? 0.0f : 1.0f;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        View buttonFrom;
        View buttonDest;

        buttonFrom = btnFloorSelector;

        int[] btnFromPosition = new int[2];
        int[] btnDestPosition = new int[2];

        if (touchedFloor == -1) {
            buttonDest = findViewById(R.id.stack_button);
            if (buttonDest != null) {
                buttonDest.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            // touchedFloor must be -1 or a valid index into mapButtons. Any other value throws
            // before any animation starts.
            buttonDest = mapButtons.get(touchedFloor);
        }

        buttonFrom.getLocationOnScreen(btnFromPosition);
        buttonDest.getLocationOnScreen(btnDestPosition);

        final float buttonFromHeight = buttonFrom.getMeasuredHeight();
        final float buttonFromWidth = buttonFrom.getMeasuredWidth();

        float buttonDestHeight = buttonDest.getMeasuredHeight();
        float buttonDestWidth = buttonDest.getMeasuredWidth();

        AnimationSet animationSetForFloorSelector = new AnimationSet(true);

        // Horizontal distance between the two button centres. Example: destination at x=100, width
        // 80 (centre 140), and selector at x=300, width 60 (centre 330), give -190, so the
        // selector slides 190 px left.
        float selectorTranslateValue = (btnDestPosition[0] + buttonDestWidth / 2) - (btnFromPosition[0] + buttonFromWidth / 2);
        TranslateAnimation translateAnimationFloorSelector;
        if (initialState) {
            translateAnimationFloorSelector = new TranslateAnimation(0, selectorTranslateValue, 0, 0);
        } else {
            translateAnimationFloorSelector = new TranslateAnimation(selectorTranslateValue, 0, 0, 0);
        }
        AlphaAnimation alphaAnimationFloorSelector = new AlphaAnimation(alphaStart, alphaEnd);

        ResizeAnimation resizeAnimationFloorSelector;
        if (initialState) {
            // Saved only when opening, so closing can restore the original size. If no opening has
            // run yet, both are still 0.
            btnFloorSelectorInitialWidth = buttonFromWidth;
            btnFloorSelectorInitialHeight = buttonFromHeight;
            // Target width uses integer division of the screen width. Example: 1080 px and 4
            // floors give 1080 / 5 = 216 px.
            resizeAnimationFloorSelector = new ResizeAnimation(btnFloorSelector, buttonFromWidth, buttonFromHeight, displayMetrics.widthPixels / (nbFloors + 1), buttonDestHeight);
        } else {
            resizeAnimationFloorSelector = new ResizeAnimation(btnFloorSelector, buttonFromWidth, buttonFromHeight, btnFloorSelectorInitialWidth, btnFloorSelectorInitialHeight);
        }

        animationSetForFloorSelector.addAnimation(translateAnimationFloorSelector);
        animationSetForFloorSelector.addAnimation(alphaAnimationFloorSelector);
        animationSetForFloorSelector.addAnimation(resizeAnimationFloorSelector);
        animationSetForFloorSelector.setDuration(500);
        // Fill-after keeps the selector at its end state: faded out and moved when opening, back
        // in place when closing. Without it, the selector would jump back when the animation ends.
        animationSetForFloorSelector.setFillAfter(true);
        animationSetForFloorSelector.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Interaction is blocked for the 500 ms of the animation and released in
                // onAnimationEnd.
                ContainerActivity.blockInterraction = true;
                if (initialState) {
                    // The selector stays disabled from the start of opening until the end of the
                    // matching closing animation.
                    btnFloorSelector.setEnabled(false);
                } else {
                    if (touchedFloor == -1) {
                        btnFloorSelector.setImageResource(R.drawable.ico_stair);
                        txtFloorSelector.setVisibility(View.GONE);
                    } else {
                        btnFloorSelector.setImageResource(R.drawable.ico_floor);
                        txtFloorSelector.setText(layerNames.get(touchedFloor));
                        txtFloorSelector.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (initialState) {
                    if (touchedFloor == -1) {
                        btnFloorSelector.setImageResource(R.drawable.ico_stair);
                        txtFloorSelector.setVisibility(View.GONE);
                    } else {
                        btnFloorSelector.setImageResource(R.drawable.ico_floor);
                        txtFloorSelector.setText(layerNames.get(touchedFloor));
                        txtFloorSelector.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnFloorSelector.setEnabled(true);
                }
                ContainerActivity.blockInterraction = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        int[] loc = new int[2];
        btnFloorSelector.getLocationOnScreen(loc);

        AnimationSet animationSetForFloorFooter = new AnimationSet(true);

        // The exact negative of selectorTranslateValue (+190 in the example). When opening, the
        // footer starts at the selector's centre and slides back to its own place, so the two move
        // as one.
        float footerTranslateValue = (btnFromPosition[0] + buttonFromWidth / 2) - (btnDestPosition[0] + buttonDestWidth / 2);
        TranslateAnimation translateAnimationFooter;
        if (initialState) {
            translateAnimationFooter = new TranslateAnimation(footerTranslateValue, 0, 0, 0);
        } else {
            translateAnimationFooter = new TranslateAnimation(0, footerTranslateValue, 0, 0);
        }
        AlphaAnimation alphaAnimationFooter = new AlphaAnimation(alphaEnd, alphaStart);

        animationSetForFloorFooter.addAnimation(translateAnimationFooter);
        animationSetForFloorFooter.addAnimation(alphaAnimationFooter);
        animationSetForFloorFooter.setDuration(500);
        animationSetForFloorFooter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The footer has no fill-after, so its visibility is set here instead: shown
                // before it fades in, and hidden only after it has faded out.
                if (initialState)
                    mapFooterFloors.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!initialState)
                    mapFooterFloors.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // One alpha instance fades the side buttons in step with the selector: out when opening,
        // back in when closing.
        AlphaAnimation alphaAnimation = new AlphaAnimation(alphaStart, alphaEnd);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);

        // SmartParkFragment is not a MeetMeFragment, so it also fades mcenterBtn in the else
        // branch below.
        if (this instanceof SmartParkFragment) {
            btnOk.startAnimation(alphaAnimation);
            btnCancel.startAnimation(alphaAnimation);
        }

        if (this instanceof MeetMeFragment) {
            mcenterBtn.startAnimation(alphaAnimation);
            mvisibleBtn.startAnimation(alphaAnimation);
            mcontactBtn.startAnimation(alphaAnimation);
        } else {
            mcenterBtn.startAnimation(alphaAnimation);
        }

        // Both sets last 500 ms and start together, so the selector and footer cross over in sync.
        floorSelector.startAnimation(animationSetForFloorSelector);
        mapFooterFloors.startAnimation(animationSetForFloorFooter);
    }

    /**
     * The overlay layout and its translucent background fade together in the same direction.
     */
    public void animatePuissanceQuatre(boolean fadeIn) {
        SearchUtils.fadeView(getActivity(), puissanceQuatreLayout, fadeIn);
        SearchUtils.fadeView(getActivity(), puissanceQuatreBackground, fadeIn);
    }
}
