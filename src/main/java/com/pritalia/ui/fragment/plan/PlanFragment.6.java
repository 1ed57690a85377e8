package com.pritalia.ui.fragment.plan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import butterknife.InjectView;
import butterknife.OnClick;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.URConfig;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.polestar.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.account.LocalisationSettingsFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyInstructionView;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraHandler;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMyBasicApplicationController;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.utils.ScreenUtils;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgRouteRequestStatus;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener
{

    private static final Logger logger;

    /**
     * Static, so every instance of this fragment and its subclasses reads and writes the same map
     * from layer position to layer name.
     */
    public static HashMap<Integer, String> layerNames;

    protected boolean isMapLoaded;
    protected VgMySurfaceView mSurfaceView = null;
    private HashMap<String, Integer> layerPositions = null;
    protected int currentFloor = -1;
    protected String emplacementDepart = null, emplacementArrivee = null;
    // Le contrôleur applicatif de VisioMove / RenleVex
    protected VgMyBasicApplicationController mBasicAppController = null;
    protected int geolocState;
    private Map<String, ImgTarget> imgTargetMap;
    private VgStringVector selectedEmplacementsIds;
    private List<VgPlaceDescriptor> selectedEmplacements;
    // try to center the map on the user's location if the geolocalisation is on
    private boolean forceCenteringOnUserPosition = true;
    private BroadcastReceiver mReceiver;
    protected Location userCurrentLocation;
    private VgIMapModule lMapModule = null;
    private HashMap<String, Bitmap> mAvatarBitmaps;
    private TextView blinking_notification;
    private SharedPreferences settings;
    @InjectView(R.id.stop_navigation) protected Button stopNavigation;
    private boolean isNavigationMode;
    private boolean canNavigationRefreshed;
    private VgMyInstructionView lInstructionView;
    private double rotationDegree;

    protected void selectEmplacement(String emplacement)
    {
        if (!(this instanceof MeetMeFragment))
        {
            selectedEmplacementsIds = getEmplacementsFromList(emplacement);
            // The floor change and camera move are queued as a second event, so they run after the
            // switch out of the global view. The floor is changed before animating so the camera
            // lands on the selected place's layer.
            mSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    if (mBasicAppController.isGlobalView())
                        mBasicAppController.switchToDetailedView(false);
                    if (selectedEmplacementsIds.size() > 0) {
                        mSurfaceView.queueEvent(new Runnable() {
                            public void run() {
                                VgPlaceDescriptor firstEmplacement = selectedEmplacements.get(0);
                                String layerName = firstEmplacement.getMLayerName();
                                int layerPostionToSelect = layerPositions.get(layerName);
                                changeFloor(layerPostionToSelect, false);
                                VgIViewPoint viewPoint = firstEmplacement.getMViewpoint();
                                // Only the altitude of the place's viewpoint is replaced, with the
                                // configured camera altitude.
                                viewPoint.getMPosition().setMZOrAltitude(getActivity().getResources()
                                        .getInteger(R.integer.conf_camera_altitude));
                                mBasicAppController.animateCameraToViewPoint(viewPoint, 1.0f, true);
                            }
                        });
                    }
                }
            });
        }
    }

    public void notifyRouteComputed(VgRouteRequestStatus pStatus, VgIRouteRefPtr pRoute) {
        // Posted to the UI thread so the colour reset and pin removal run there whatever thread
        // delivers the route.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // permet de remettre les couleurs originelles des emplacements du layer sélectionné
                clearBoutiqueColor();
                // supprime les pins des emplacements
                deletePinMarkers();
            }
        });
    }

    public void notifyRouteFailed() {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScreenUtils.displayAlert(getActivity(),
                        getString(R.string.pritalia_app_name),
                        getString(R.string.map_route_error_request));
            }
        });

    }

    public void stopNavigation() {

        // The route and instruction cleanup is queued to the map's event queue, while the toolbar
        // is restored right away on the calling thread. isNavigationMode is only reset if the
        // controller exists.
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mBasicAppController != null) {

                    mBasicAppController.clearRouteDisplay();

                    mBasicAppController.clearInstructionDisplays();

                    if (emplacementArrivee != null) {
                        clearEmplacementColor(emplacementArrivee);
                    }

                    isNavigationMode = false;
                }
            }

        });
        // geolocState 3 also leaves the map-centering mode when navigation stops.
        if (geolocState == 3) {
            disableMapCenteringOnUserLocation();
        }
        // réinitialise les menus pour revenir à l'état pré-navigation
        ((ContainerActivity) getActivity()).restoreToolBar();
    }

    //## Geolocalisation
    @Override
    public void onAlertChanged(String alert) {
        if (isVisible() && NaoServiceProvider.Alert.contains(alert)) {
            checkGeolocAvailable(true);
        }
    }

    @Override
    public void onStatusChanged(int status) {
        String lastAlert = GeolocationService.getInstance().getLastAlert();
        // The power requirement is raised only while the fragment is resumed, status is 2, and the
        // last alert was entering the site or the car park.
        if (isResumed() && status == 2 && (NaoServiceProvider.Alert.ENTER_SITE.equals(lastAlert) || NaoServiceProvider.Alert.ENTER_PARK.equals(lastAlert))) {
            NaoServiceProvider.getInstance().setPowerRequirement(3);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (location != null) {

            logger.d("ma position : " + location.getLongitude() + " ; " + location.getLatitude() + " ; " + location.getAltitude());

            if (blinking_notification != null && blinking_notification.getVisibility() == View.VISIBLE) {
                hideNotificationGeolocInProgress();
            }
            userCurrentLocation = location;
            if (getUtilisateur() != null) {
                getUtilisateur().setX(location.getLongitude());
                getUtilisateur().setY(location.getLatitude());
                getUtilisateur().setZ(location.getAltitude());
                getUtilisateur().setEtage(getFloor(location.getAltitude()));
            }
            // Navigation
            // première géoloc dans le centre pendant une navigation : on lance la navigation
            if (isNavigationMode() && emplacementArrivee != null && lInstructionView != null) {
                if (!lInstructionView.isNavigationWithPosition()) {
                    lInstructionView.clearView();
                    // on enlève le départ pour calculer la navigation à partir de la géoloc
                    emplacementDepart = null;
                    lInstructionView.setIsNavigationWithPosition(true);
                    launchNavigation();
                }
                // on rafraichit en fonction des nouvelles positions
                else if (canNavigationRefreshed) {
                    lInstructionView.setIsNavigationWithPosition(true);
                    refreshNavigation(getVgPositionFromLocation(location), emplacementArrivee);
                }
            }
            // The marker and camera work is queued to the map's event queue and only runs once the
            // map is loaded. An altitude that matches no configured layer skips it entirely.
            final Integer mLayerPosition = getLayerPositionForAltitude(location.getAltitude());
            if (mLayerPosition == null) {
                logger.w("onLocationChanged : POI non positionné car altitude " + location.getAltitude() + " inconnue");
            } else if (mSurfaceView != null && isMapLoaded) {
                mSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        String lLayer = layerNames.get(currentFloor);
                        if (mLayerPosition.intValue() != -1) {
                            lLayer = layerNames.get(mLayerPosition);
                        }
                        if (getUtilisateur() != null) {
                            getUtilisateur().setEtage(lLayer);
                        }

                        addMarker(lLayer, location, getUtilisateur(), false);
                        // While the map follows the user, geolocState 0 and -2 are raised to 2 on
                        // a fix. Centering passes true so the follow mode stays on.
                        if (forceCenteringOnUserPosition) {
                            if (geolocState == 0 || geolocState == -2) {
                                setGeolocState(2);
                            }
                            centerMapToPosition(location, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns -1.0 when the altitude matches no layer, the map is not loaded, the module is
     * missing or the layer has no height range.
     */
    protected double getLayerAltitudeForLocationZ(double altitude) {
        double layerAltitude = -1.0;
        Integer mLayerPosition = getLayerPositionForAltitude(altitude);
        if (mLayerPosition != null && mSurfaceView != null && isMapLoaded && mLayerPosition.intValue() != -1) {
            String lLayer = layerNames.get(mLayerPosition);
            if (lMapModule != null) {
                float[] lHeightMax = new float[1];
                float[] lHeightMin = new float[1];
                if (lMapModule.getHeightRangeForLayer(lLayer, lHeightMax, lHeightMin)) {
                    // Midpoint of the layer's height range, for example a max of 6 and a min of 2
                    // give 4.
                    layerAltitude = (lHeightMax[0] + lHeightMin[0]) / 2.0f;
                }
            }
        }
        return layerAltitude;
    }

    public void centerMapToPosition(Location location) {
        centerMapToPosition(location, false);
    }

    /**
     * Re-entrant: each branch that must wait for the map registers a one-shot listener that calls
     * back into this method once the floor or view change has finished. While an animation is
     * already running, a call with centerOnCurrentUser true is dropped rather than retried, so
     * automatic user centering never stacks listeners.
     */
    public void centerMapToPosition(final Location location, final boolean centerOnCurrentUser) {
        if (location != null) {
            if (mBasicAppController.isPendingAnimation()) {
                // Wait for the animation to be finished and call centerMapToPosition again !
                if (!centerOnCurrentUser) {
                    // The flag plus the removal make this listener fire once. The retry always
                    // goes through the one-argument overload, so it runs as a manual centering and
                    // turns off automatic centering on the user.
                    VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {
                        boolean animationPending = true;

                        @Override
                        public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {

                        }

                        @Override
                        public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pFloorFrom, String pFloorTo) {
                            if (animationPending) {
                                animationPending = false;
                                mBasicAppController.removeLayerAndCameraListener(this);
                                centerMapToPosition(location);
                            }
                        }

                        @Override
                        public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {

                        }

                        @Override
                        public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
                            if (animationPending) {
                                animationPending = false;
                                mBasicAppController.removeLayerAndCameraListener(this);
                                centerMapToPosition(location);
                            }
                        }
                    };
                    mBasicAppController.addLayerAndCameraListener(cameraListener);
                }
            } else {
                // A manual centering on any other position stops the map from following the user.
                // The call is posted to the UI thread because this method can run from the map's
                // event queue.
                if (!centerOnCurrentUser) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disableMapCenteringOnUserLocation();
                        }
                    });
                }
                Integer mLayerPosition = getLayerPositionForAltitude(location.getAltitude());
                if (mLayerPosition == null) {
                    logger.w("centerMapToPosition : centrage non effectué car altitude " + location.getAltitude() + " inconnue");
                } else {
                    VgPosition position = new VgPosition(location.getLongitude(), location.getLatitude(), location.getAltitude());
                    double lFloorHeight = position.getMZOrAltitude();
                    // On vérifie lors de la géoloc si l'altitude trouvée est différente de celle de notre position
                    // pour changer le marqueur sinon il apparait sur l'étage plus haut car l'altitude est la même
                    if (mLayerPosition != currentFloor && mLayerPosition != -1) {
                        // changement d'étage
                        logger.d("centerMapToPosition : changement d'étage " + currentFloor + " -> " + mLayerPosition);
                        // Registered before changeFloor so the layerChangedTo event from this
                        // floor change cannot be missed. The listener then re-centers on the new
                        // floor with the same centerOnCurrentUser value.
                        VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {
                            boolean layerDidChange = false;

                            @Override
                            public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {

                            }

                            @Override
                            public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pFloorFrom, String pFloorTo) {
                                if (!layerDidChange) {
                                    layerDidChange = true;
                                    mBasicAppController.removeLayerAndCameraListener(this);
                                    centerMapToPosition(location, centerOnCurrentUser);
                                }
                            }

                            @Override
                            public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {

                            }

                            @Override
                            public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {

                            }

                        };
                        mBasicAppController.addLayerAndCameraListener(cameraListener);
                        changeFloor(mLayerPosition);
                    } else if (mBasicAppController.isGlobalView()) {
                        // In the global view the detailed view is shown first, and centering
                        // resumes from viewDidChange.
                        VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {
                            boolean viewDidChange = false;

                            @Override
                            public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {

                            }

                            @Override
                            public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pFloorFrom, String pFloorTo) {

                            }

                            @Override
                            public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {

                            }

                            @Override
                            public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
                                if (!viewDidChange) {
                                    viewDidChange = true;
                                    mBasicAppController.removeLayerAndCameraListener(this);
                                    centerMapToPosition(location, centerOnCurrentUser);
                                }
                            }
                        };
                        mBasicAppController.addLayerAndCameraListener(cameraListener);
                        mBasicAppController.switchToDetailedView(true);
                    } else {
                        VgIApplication lVgApplication = mSurfaceView.getApplication();
                        VgICamera lCamera = lVgApplication.editEngine().editCamera();

                        VgPositionVector lPositions = new VgPositionVector();
                        VgPosition avatarPosition = new VgPosition(position.getMXOrLongitude(), position.getMYOrLatitude(), lFloorHeight);
                        // Second point offset by 0.0001 in longitude and latitude, so the list
                        // given to getViewpointFromPositions covers a small area next to the
                        // avatar rather than a single point.
                        VgPosition closestPosition = new VgPosition(position.getMXOrLongitude() + 0.0001, position.getMYOrLatitude() + 0.0001, lFloorHeight);
                        lPositions.add(avatarPosition);
                        lPositions.add(closestPosition);
                        // The camera keeps its current pitch and uses rotationDegree as heading.
                        // Altitude and pitch are then overridden with fixed values.
                        VgIViewPoint viewPoint = lCamera.getViewpointFromPositions(lPositions, 0, 0, 0, 0, lCamera.getPitch(), rotationDegree);
                        viewPoint.getMPosition().setMZOrAltitude(getActivity().getResources().getInteger(R.integer.conf_camera_altitude));
                        viewPoint.setMPitch(-85);
                        // on anime la caméra pour centrer sur la géoloc
                        mBasicAppController.animateCameraToViewPoint(viewPoint, 1.0f, true);
                    }
                }
            }
        }
    }

    protected VgPosition getVgPositionFromUtilisateur(Utilisateur utilisateur) {
        // A zero longitude or latitude is taken as "no position" and gives null. Z is replaced by
        // the mid-height of the matching layer, which is -1.0 when no layer matches.
        return (utilisateur != null) && (utilisateur.getX() != 0) && (utilisateur.getY() != 0) ?
                new VgPosition(utilisateur.getX(), utilisateur.getY(), getLayerAltitudeForLocationZ(utilisateur.getZ())) : null;
    }

    protected VgPosition getVgPositionFromLocation(Location location) {
        return (location != null) && (location.getLongitude() != 0) && (location.getLatitude() != 0) ?
                new VgPosition(location.getLongitude(), location.getLatitude(), getLayerAltitudeForLocationZ(location.getAltitude())) : null;
    }

    /**
     * Same zero rule as above. Returns null rather than a Location without coordinates.
     */
    protected Location getLocationFromUtilisateur(Utilisateur utilisateur) {
        Location location = new Location("");
        if ((utilisateur != null) && (utilisateur.getX() != 0) && (utilisateur.getY() != 0)) {
            location.setLongitude(utilisateur.getX());
            location.setLatitude(utilisateur.getY());
            location.setAltitude(utilisateur.getZ());
        } else {
            location = null;
        }
        return location;
    }

    public Integer getLayerPositionForAltitude(double locationAltitude) {
        Integer layerPositon = null;

        int[] altitudes = URConfig.getInstance(getActivity()).getCentre().getGeolocPolestarAltitudes();

        int cpt = 0;
        for (int altitude : altitudes) {
            // Matches the first configured altitude within plus or minus 0.2. With altitudes {0,
            // 5, 10}, 4.9 gives position 1, while 4.7 matches nothing and gives null. Callers must
            // handle null.
            if (locationAltitude >= altitude - 0.2 && locationAltitude <= altitude + 0.2) {
                layerPositon = cpt;
                break;
            }
            cpt++;
        }

        return layerPositon;
    }

    public int getLayerPositionForLayerName(String layerName) {
        // Linear search over the shared map. An unknown name returns 0, which cannot be told apart
        // from the layer at position 0.
        for (Integer position : layerNames.keySet()) {
            if (layerNames.get(position).equals(layerName)) {
                return position;
            }
        }
        return 0;
    }

    public double getAltitudeForLayer(int layer) {
        double altitude = -1.0;

        int[] altitudes = URConfig.getInstance(getActivity()).getCentre().getGeolocPolestarAltitudes();
        // Returns -1.0 when layer is past the end of the configured altitudes. layer must not be
        // negative.
        if (altitudes.length > layer) {
            altitude = altitudes[layer];
        }
        return altitude;
    }

    public String getFloor(double locationAltitude) {

        Integer floor = getLayerPositionForAltitude(locationAltitude);
        // Without loaded layer names, only an exact altitude match counts. The floor is found by
        // integer division, for example altitude 10 with a distance of 5 between floors gives "2".
        // With layer names loaded, an altitude that matches no layer gives null.
        if (layerNames == null || layerNames.isEmpty()) {
            int[] floorAltitudes = getActivity().getResources().getIntArray(R.array.conf_centre_geoloc_polestar_altitudes);

            for (int floorAltitude : floorAltitudes) {
                if (locationAltitude == floorAltitude) {
                    int distanceBetweenFloors = getActivity().getResources().getInteger(R.integer.conf_geoloc_polestar_distance_between_floors);
                    return Integer.toString(floorAltitude / distanceBetweenFloors);
                }
            }
            return null;
        } else {
            return layerNames.get(floor);
        }
    }

    public VgStringVector getSelectedEmplacementsIds() {
        return selectedEmplacementsIds;
    }

    @OnClick(R.id.fragment_plan_bt_geoloc)
    void centerClick() {

        // A connected user who has not accepted localisation in settings only gets a dialog
        // pointing to the settings screen. No centering happens.
        if (ContainerActivity.isUserConnected() && !settings.getBoolean("mmLocalisationAccepted", false)) {
            new AlertDialog.Builder(getActivity()).
                    setTitle(R.string.localisation_dialog_title).
                    setMessage(R.string.localisation_dialog_text).
                    setPositiveButton(R.string.localisation_dialog_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((ContainerActivity) getActivity()).changeMainFragment(new LocalisationSettingsFragment(), true);
                        }
                    }).
                    setNeutralButton("OK", null).show();
        } else {
            // States -2 and -1 show a notification and stop the forced centering. State 0 only
            // stops it, and state 3 falls back to 1.
            switch (geolocState) {
                case -2:
                    forceCenteringOnUserPosition = false;
                    showNotif(R.drawable.ico_geoloc_notif, getString(R.string.meetme_geoloc_error_notif_title), getString(R.string.meetme_geoloc_error_notif_subtitle));
                    break;
                case -1:
                    forceCenteringOnUserPosition = false;
                    showNotif(R.drawable.ico_geoloc_bluetooth_notif, getString(R.string.meetme_bluetooth_error_notif_title), getString(R.string.meetme_bluetooth_error_notif_subtitle));
                    break;
                case 0:
                    forceCenteringOnUserPosition = false;
                    break;
                case 1:
                    enableMapCenteringOnUserLocation();
                    break;
                case 2:
                    enableMapCenteringOnUserLocationWithOrientation();
                    break;
                case 3:
                    setGeolocState(1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Avatar bitmaps are recycled and the geolocation listener removed only when both
        // hasPolestar and hasGigya are true.
        if (hasPolestar() && hasGigya()) {
            GeolocationService.getInstance().unregisterListener(this);
            Set<String> keys = mAvatarBitmaps.keySet();
            for (String customerId : keys) {
                mAvatarBitmaps.get(customerId).recycle();
            }
            if (imgTargetMap != null) imgTargetMap.clear();
        }
        releaseMapObjects();
        // Unregistered before super.onDestroy while getActivity() is still used here.
        if (mReceiver != null) getActivity().unregisterReceiver(mReceiver);
        ((ContainerActivity) getActivity()).hideReinitializeButton();
        super.onDestroy();
    }
}
