package com.pritalia.ui.fragment.plan;
import android.hardware.SensorEventListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.InjectView;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.URConfig;
import com.pritalia.datas.bean.BoutiqueSummary;
import com.pritalia.datas.bean.Boutiques;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyStackedLayerAndCameraHandler;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraHandler;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMyBasicApplicationController;
import com.pritalia.ui.fragment.plan.visiocore.VgMyConfigPreferences;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIModule;
import com.renlevex.libVisioMove.VgIModuleManager;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.libVisioMove;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

    /**
     * Static, so every instance shares it. Keys are layer indexes and values are layer names.
     */
    public static HashMap<Integer, String> layerNames ;
    private static final Logger logger;
    @InjectView(R.id.btn_floor_selector)  protected ImageView btnFloorSelector;
    @InjectView(R.id.floor_selector)      protected RelativeLayout floorSelector;
    @InjectView(R.id.txt_floor_selector)  protected TextView txtFloorSelector;
    private boolean isBoutiquesLoaded, isServicesLoaded, isActusLoaded, btnFloorAnimated, comeFromFicheDetail, comeToSmartPark;

    private ArrayList<BoutiqueSummary> boutiques = new ArrayList<BoutiqueSummary>();
    private List<Service> services = new ArrayList<Service>();
    private Boutiques boutiquesInfo = new Boutiques();    
    private int nbFloors;
    
    protected boolean isMapLoaded;
    

    // **********************************************************
    // Renlevex
    // **********************************************************
    protected VgMySurfaceView mSurfaceView= null;   
    private HashMap<String, Integer> layerPositions = null;
    /**
     * -1 means no floor is known yet.
     */
    protected int currentFloor = -1;
    protected String emplacementToSelect = null;
    
    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler = null;
    protected VgMyBasicApplicationController mBasicAppController = null;
    
    protected boolean mIsStartUp = true;
    private boolean isAnimationInProgress = false ;
    private VgIMapModule lMapModule = null;
    private Boutiques listBoutiquesFid = new Boutiques();
    private Boutiques listBoutiquesClassic = new Boutiques();



    public void loadMap(final VgMyConfigPreferences pConfig) {

        mSurfaceView.addSurfaceViewListener(this);
        mSurfaceView.setVisibility(View.VISIBLE);

        // The setup runs on the GL thread through queueEvent. View updates inside it go through
        // runOnUiThread.
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                //Variables et classes de gestion de l'application
                createLocalObjects(); 
                mBasicAppController.setConfigurationFile(pConfig.mConfigurationFile);
                mBasicAppController.setLicenseUrl(pConfig.mLicenseURL);
                mBasicAppController.setSecretCode(pConfig.mSecret);

                // If setup fails, nothing below runs and isMapLoaded stays false.
                if (mBasicAppController.setup()) {
                    // Renlevex
                    mSurfaceView.resumeRendering();
                    setupAppBlocks();

                    VgIModuleManager lModuleManager = mSurfaceView.getApplication().editModuleManager();
                    if(lModuleManager != null) {
                        VgIModule lModule = lModuleManager.queryModule("Map");
                        if (lModule != null){
                            lMapModule = libVisioMove.castToIMapModule(lModule);
                        }
                    }               
                    
                    //Instanciations de la liste des noms de layers et de la liste des positions
                    VgLayerVector lLayers = mSurfaceView.getApplication().editEngine().editLayerManager().editLayers();
                    // layerNames is static and shared by every instance, so it is cleared rather
                    // than replaced on each load.
                    if(layerNames == null)
                        layerNames = new HashMap<Integer, String>();
                    else
                        layerNames.clear();

                    if(layerPositions == null)
                        layerPositions = new HashMap<String, Integer>();
                    else
                        layerPositions.clear();

                    // With no layers an error is shown and the map is never marked loaded.
                    if (lLayers.size() == 0)
                        displayErrorMessage_OnUiThread(R.string.map_error_load_configuration);
                    else {
                        if (lLayers.size() == 1 && btnFloorSelector != null) {
                            floorSelector.setVisibility(View.GONE);
                        }

                        // Récupération des noms des layers
                        for (int i = 0; i < lLayers.size(); i++) {
                            // Layer index maps to name, and layerPositions holds the reverse
                            // lookup from name to index.
                            layerNames.put(i, lLayers.get(i).getName());
                            layerPositions.put(lLayers.get(i).getName(), i);
                        }

                        nbFloors = (int) lLayers.size();
                        
                        initFloorFooter();

                        // Récupération de la version du SDK de Renlevex
                        if (mIsStartUp) {
                            logger.i("Version du SDK Renlevex (VisioMove) : " + mSurfaceView.getApplication().editEngine().editLicenseManager().getVersion());
                            mIsStartUp = false;
                        }
                        
                        // Default floor and view apply only when not opened from a detail page or
                        // for parking. Those cases force the detailed view.
                        if (!comeFromFicheDetail && !comeToSmartPark) {
                            final int defaultFloor = URConfig.getInstance(getActivity()).getCentre().getMapInitialPosition();
                            changeFloor(defaultFloor, false);
                            currentFloor = defaultFloor;
                            
                            // The stacked global view only makes sense with more than one layer,
                            // and only if the resource flag asks for it.
                            if (mSurfaceView.getApplication().editEngine().editLayerManager().getLayers().size() > 1 && getActivity().getResources().getBoolean(R.bool.stack_view_by_default)) {
                                mLayerAndCameraHandler.switchToGlobalView(false); // Affiche la vue globale (stack view)
                            } else {
                                mLayerAndCameraHandler.switchToDetailedView(false);
                            }
                        }else{
                            mLayerAndCameraHandler.switchToDetailedView(false);
                            
                            if(emplacementToSelect != null){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(PlanFragment.this instanceof SmartParkFragment)
                                            selectEmplacement(emplacementToSelect);
                                        else
                                            selectAndColorizeEmplacement(emplacementToSelect);
                                        // The pending selection is consumed once, so a later load
                                        // does not select it again.
                                        emplacementToSelect = null;
                                    }
                                });
                            }
                            else
                                changeFloor(URConfig.getInstance(getActivity()).getCentre().getMapInitialPosition(), false);
                                
                        }
                        
                        isMapLoaded = true;
                        
                        // Boutique filtering on the map applies only to this plain plan, not to
                        // the SmartPark or MeetMe screens.
                        if (!(PlanFragment.this instanceof SmartParkFragment) && !(PlanFragment.this instanceof  MeetMeFragment)) {
                            ContainerActivity activity = (ContainerActivity) getActivity();
                            if (activity != null && lMapModule != null && boutiquesInfo != null) {
                                activity.filterBoutiques(lMapModule, boutiquesInfo);
                                if (activity.getListBoutiques() != null) {
                                    boutiques = new ArrayList<BoutiqueSummary>(activity.getListBoutiques().getBoutiques().values());
                                    boutiquesInfo = activity.getListBoutiques();
                                    getAllBoutiquesWithOffers();
                                    getCategoriesEmplacements(boutiquesInfo.getCategories());

                                    // This flag lets loadBoutiques reuse the activity's list
                                    // instead of fetching again.
                                    ContainerActivity.isPlanUpdated = true;
                                }
                            }
                        }
                        
                        if(ContainerActivity.contact != null && isMapLoaded){
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    checkGeolocAvailable(false);
                                }
                            });
                            centerMapToPosition(getLocationFromUtilisateur(ContainerActivity.contact));
                            // The contact is consumed once, so the map centres on it only for this
                            // load.
                            ContainerActivity.contact = null;
                        }
                        
                    }
                }

            }
        }); 
    }
    
    /**
     * Charge les boutiques
     */
    private void loadBoutiques( ){

        ContainerActivity activity = (ContainerActivity) getActivity();

        // A fresh fetch happens only until the plan has been updated once. After that, the
        // activity's cached list is used.
        if(!ContainerActivity.isPlanUpdated){


            activity.getBoutiquesList(new DataAndErrorCallback<Boutiques>(){

                @Override
                public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                    // On failure or null data the map still loads, without boutiques.
                    chargementPlanRenlevex() ;
                }

                @Override
                public void dataLoaded( Boutiques data ){
                    if(data != null){
                        boutiquesReceived(new ArrayList<BoutiqueSummary>(data.getBoutiques().values()));
                        boutiquesInfo = data;
                    }else{
                        chargementPlanRenlevex();
                    }

                }


            },true);

        }else{
            if(activity != null && activity.getListBoutiques() != null)	{
                boutiquesReceived(new ArrayList<BoutiqueSummary>(activity.getListBoutiques().getBoutiques().values()));  
                boutiquesInfo = activity.getListBoutiques();
                getCategoriesEmplacements(boutiquesInfo.getCategories());
            } else {
                chargementPlanRenlevex();
            }
        }

        
    }

    private void boutiquesReceived( ArrayList<BoutiqueSummary> boutiques ) {
        logger.d( "boutiquesReceived : " + (boutiques == null ? 0 : boutiques.size()) + " boutiques reçues" );
        this.boutiques = boutiques;
        isBoutiquesLoaded = true;
        // The map loads only once both boutiques and services have arrived. Whichever arrives
        // second triggers it.
        if( isServicesLoaded ) 
            chargementPlanRenlevex() ;

        // Offers are computed only when both category lists are still empty and the news items are
        // already loaded.
        if(listBoutiquesFid.getCategories().isEmpty() && listBoutiquesClassic.getCategories().isEmpty() && isActusLoaded){
            getAllBoutiquesWithOffers();
        }

    }

    /**
     * Charge les services
     */
    private void loadServices( ){
        Datas.getInstance().loadServices( getActivity(), new DataAndErrorCallback<List<Service>>(){

            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                // isAdded guards against callbacks that arrive after the fragment has been
                // detached.
                if( isAdded() )    chargementPlanRenlevex() ;
            }

            @Override
            public void dataLoaded( List<Service> services ) {
                if( isAdded() ) {
                    if( services != null ) servicesReceived( services );
                    else                chargementPlanRenlevex() ;
                }
            }


        }, false);
    }

    private void servicesReceived( List<Service> services ) {
        logger.d( "servicesReceived : " + (services == null ? 0 : services.size()) + " services reçus" );
        this.services = services;
        isServicesLoaded = true;
        if( isBoutiquesLoaded ) chargementPlanRenlevex() ;
    }
    
    // **********************************************************
    // UTILITAIRE - Fondu d'apparition / de disparition d'une vue
    // **********************************************************

    
    protected void toggleViewFading(final View view) {

        // Calls made while a fade is running are ignored, so one view never has two overlapping
        // fades.
        if (!isAnimationInProgress) {
            // Animation
            final Animation anim;
            int animationType = android.R.anim.fade_out;
            long duration = 200;

            // A GONE view is made VISIBLE before fading in, otherwise the fade would not show.
            // Fade in takes 400 ms, fade out 200 ms.
            if (view.getVisibility() == View.GONE) {
                animationType = android.R.anim.fade_in;
                view.setVisibility(View.VISIBLE);
                duration = 400;
            }

            anim = AnimationUtils.loadAnimation(getActivity(), animationType);
            anim.setDuration(duration);

            final int animType = animationType;
            final View v = view;
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Activity-wide interaction stays blocked for the length of the fade.
                    ContainerActivity.blockInterraction = true;
                    isAnimationInProgress = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimationInProgress = false;
                    // Only a fade out ends with the view GONE. A fade in leaves it VISIBLE.
                    if (animType == android.R.anim.fade_out) v.setVisibility(View.GONE);
                    ContainerActivity.blockInterraction = false;
                };

            });
            view.startAnimation(anim);
        }
    }
    
    

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_plans;
    }
    
    
    private void sortCollection(ArrayList<Object> listeFiltree , final String occurence){
        
        // Trier la liste des occurrences : ordre alphabétique
        Collections.sort(listeFiltree, new Comparator<Object>() {
            
            @Override
            public int compare(Object obj1, Object obj2) {
                
                // Every element must be a BoutiqueSummary or a Service, or the cast throws
                // ClassCastException.
                String str1 = obj1 instanceof  BoutiqueSummary ? ((BoutiqueSummary) obj1).getName() : ((Service) obj1).getName();
                String str2 = obj2 instanceof  BoutiqueSummary ? ((BoutiqueSummary) obj2).getName() : ((Service) obj2).getName();
                    
                return str1.compareTo(str2);
            }
        }); 
        
        // Trier selon la position de l'occurence dans le nom
        Collections.sort(listeFiltree, new Comparator<Object>() {
            
            @Override
            public int compare(Object obj1, Object obj2) {
                
                String str1 = obj1 instanceof  BoutiqueSummary ? ((BoutiqueSummary) obj1).getName() : ((Service) obj1).getName();
                String str2 = obj2 instanceof  BoutiqueSummary ? ((BoutiqueSummary) obj2).getName() : ((Service) obj2).getName();
                    
                // Collections.sort is stable, so names with the same match position keep the
                // alphabetical order from the first sort. indexOf returns -1 when the text is
                // absent, so those names come first. With occurence "ca", "Cafe" (0) sorts before
                // "Arcade" (2).
                return  Integer.valueOf(str1.toLowerCase().indexOf(occurence)).compareTo(str2.toLowerCase().indexOf(occurence));
            }
        });
    }

    // **********************************************************
    // Surchage (Listener) des méthodes de VgMySurfaceViewListener
    // Interfaces permettant de controler les évents de rendu OpenGL réalisés par SurfaceView    
    // **********************************************************

    @Override
    public void onSurfaceChanged(GL10 gl, int pWidth, int pHeight) {
        if (mLayerAndCameraHandler != null) {
            // The handler gets the new surface size before the stack parameters are applied again.
            mLayerAndCameraHandler.refreshParameters(pWidth, pHeight);
        }

        configureStackedLayerAndCameraHandler();
    }

    @Override
    public void onSurfaceDestroyed() {
    }

    public void configureStackedLayerAndCameraHandler() {

        if (mLayerAndCameraHandler  != null) {

            String pitch = getString(R.string.conf_centre_map_visio_pitchForGlobalView);
            String layerMaxSize = getString(R.string.conf_centre_map_visio_layerMaxSizeForGlobalView);

            // -1 marks a value that could not be parsed, and the handler keeps its own default. A
            // configured value of exactly -1 is ignored in the same way.
            float mapPitchForGlobalView = -1;
            float mapLayerMaxSizeForGlobalView = -1;

            // Float.parseFloat throws on text that is not a number, and on null. Both are caught
            // here.
            try {
                mapPitchForGlobalView = Float.parseFloat(pitch);
            }catch(Exception ex){
            }

            try{
                mapLayerMaxSizeForGlobalView = Float.parseFloat(layerMaxSize);
            }catch(Exception ex){
            }

            if (mapPitchForGlobalView != -1)
                mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eStackViewPitch, mapPitchForGlobalView);
            if (mapLayerMaxSizeForGlobalView != -1)
                mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eLayerMaxSize, mapLayerMaxSizeForGlobalView);

            mLayerAndCameraHandler.refreshStackView();
        }
    }

    // **********************************************************
    // Surchage (Listener) des méthodes de VgMyLayerAndCameraListener
    // Interfaces permettant d'écouter les évents de passage de calque et les
    // changements de vue globale ou détaillée    
    // **********************************************************

    @Override
    public void layerWillChangeFrom( VgMyLayerAndCameraHandler pSender,  String pLayerFrom, final String pLayerTo) {
        logger.d( "layerWillChangeFrom " + pLayerFrom + " to " + pLayerTo);
    }

    @Override
    public void layerChangedTo( VgMyLayerAndCameraHandler pSender, String pLayerFrom, final String pLayerTo) {
        logger.d( "layerChangedTo " + pLayerFrom + " to " + pLayerTo);
        // Layer names must parse as integers here, or Integer.parseInt throws
        // NumberFormatException on the rendering callback.
        final int from = Integer.parseInt(pLayerFrom);
        final int to = Integer.parseInt(pLayerTo);
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // && binds tighter than ||, so the label updates when no floor is known yet, when
                // moving down to a floor below the current one, or when moving up to a floor at or
                // above it. For example, going from 1 to 2 with currentFloor 1 updates it, while
                // going from 3 to 2 with currentFloor 1 does not.
                if(currentFloor == -1 || to < from && to < currentFloor || to > from && to >= currentFloor){
                    currentFloor = layerPositions.get(pLayerTo);
                    updateFloorLabel();
                }
            }});
    }

    @Override
    public void viewWillChange( VgMyLayerAndCameraHandler pSender, final boolean pDoesChangeFromGlobalToDetailed) {
        logger.d( "viewWillChange " + (pDoesChangeFromGlobalToDetailed ? "from global to detail" : "from detail to global"));
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                btnFloorAnimated = false;
                // Any running label fade is cancelled before the next one starts.
                txtFloorSelector.clearAnimation();
                // Detailed view shows the floor icon and the floor name. Global view shows the
                // stair icon.
                if (pDoesChangeFromGlobalToDetailed) {
                    btnFloorSelector.setImageResource(R.drawable.ico_floor);
                    txtFloorSelector.setText(layerNames.get(currentFloor)); 
                    txtFloorSelector.setVisibility(View.VISIBLE);
                    
                    if (mBasicAppController!=null && mBasicAppController.isGlobalView()){
                        Animation txtAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
                        // setFillAfter keeps the final alpha once the fade ends.
                        txtAnim.setFillAfter(true);
                        txtAnim.setDuration(500);
                        txtAnim.setAnimationListener(new Animation.AnimationListener(){
                            @Override
                            public void onAnimationStart(Animation animation) {
                                btnFloorSelector.setImageResource(R.drawable.ico_floor);
                                txtFloorSelector.setText(layerNames.get(currentFloor)); 
                            }
    
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                txtFloorSelector.setVisibility(View.VISIBLE);
                            }
    
                            @Override
                            public void onAnimationRepeat(Animation animation){}
                            
                        });
                        txtFloorSelector.startAnimation(txtAnim);
                    }
                    
                } else {
                    if(mBasicAppController.isGlobalView()){
                        Animation txtAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                        txtAnim.setFillAfter(true);
                        txtAnim.setDuration(500);
                        txtAnim.setAnimationListener(new Animation.AnimationListener(){
                            @Override
                            public void onAnimationStart(Animation animation){}
                            @Override
                            public void onAnimationRepeat(Animation animation){}
    
                            @Override
                            public void onAnimationEnd(Animation animation){
                                btnFloorSelector.setImageResource(R.drawable.ico_stair);
                                // INVISIBLE hides the label but keeps its space in the layout.
                                txtFloorSelector.setVisibility(View.INVISIBLE);
                            }
                        });
                        txtFloorSelector.startAnimation(txtAnim);
                    }else{
                        btnFloorSelector.setImageResource(R.drawable.ico_stair);
                        txtFloorSelector.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void viewDidChange( VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
        logger.d( "viewDidChange " + (pDoesChangeFromGlobalToDetailed ? "from global to detail" : "from detail to global"));
    }

    static boolean isMapVersionOlderThanVersion(String pVersion1, String pVersion2){
        boolean lResult = false;

        // Comparaison
        Integer lCompareResult =  pVersion1.compareTo( pVersion2);
        if (lCompareResult < 0) {
            // Version1 est plus ancienne que version2
            lResult = true;
        }
        return lResult;
    }


    public String getPathStorage() {
        String lPathStorage = "";
        // getExternalFilesDir returns null when external storage is not available. An empty path
        // is returned in that case.
        File lFile = getActivity().getExternalFilesDir(null);
        if (lFile != null)
            lPathStorage = lFile.toString();
        return lPathStorage;
    }

    public String getPathTemp() {
        String lPathTemp = "";
        // getExternalCacheDir returns null when external storage is not available. An empty path
        // is returned in that case.
        File lFile = getActivity().getExternalCacheDir();
        if (lFile != null)
            lPathTemp = lFile.toString();
        return lPathTemp;
    }
    
}
