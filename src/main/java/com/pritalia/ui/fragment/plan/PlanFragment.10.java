package com.pritalia.ui.fragment.plan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.BoutiqueSummary;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyInstructionView;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyMapManagerListParser;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgStoreDialogView;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraHandler;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraListener;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyRemoteMapManager;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyRouteCreator;
import com.pritalia.ui.fragment.plan.visiocore.VgMyBasicApplicationController;
import com.pritalia.ui.fragment.plan.visiocore.VgMyConfigPreferences;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.utils.ImageUtils;
import com.renlevex.libVisioMove.VgPosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Map screen that lists shop locations, plans routes between them or from the user's position, and
 * checks for newer remote map versions. Route and camera work is queued onto the surface view's
 * event thread.
 */
public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {
    private static final Logger logger;
    private ArrayList<BoutiqueSummary> boutiques = new ArrayList();
    private ArrayList<Object> listAllBoutiqueEmplacements;
    @InjectView(R.id.stop_navigation)
    protected Button stopNavigation;
    private EditText startPosition;
    private ListView listViewFilteredBoutiques;
    private ImageView upArrow;
    private VgMyInstructionView lInstructionView;
    private View smartMapNavigationView;
    /**
     * Set as soon as a route is requested, before the queued route computation has run.
     */
    private boolean isNavigationMode;
    /**
     * False while the multi-floor route animation plays and true once it ends; single-floor routes
     * set it at once.
     */
    private boolean canNavigationRefreshed;
    protected Location userCurrentLocation;
    private HashMap<String, Bitmap> mAvatarBitmaps;
    private ArrayList<String> mAvatarsToUpdate;
    protected VgMySurfaceView mSurfaceView = null;
    private VgMyConfigPreferences mConfigPreferences;
    private VgStoreDialogView mStoreDialogView = null;
    /**
     * A null start means the route starts from userCurrentLocation, if there is one.
     */
    protected String emplacementDepart = null;
    protected String emplacementArrivee = null;
    protected VgMyBasicApplicationController mBasicAppController = null;

    /**
     * An empty or blank criteria matches every entry, because every name contains the empty
     * string.
     */
    private ArrayList<Object> filterListBoutiquesByName(String criteria) {
        criteria = criteria.toLowerCase().trim();
        ArrayList<Object> filteredListBoutiques = new ArrayList();
        // The per-location list is built lazily on first use and then reused. Boutiques added
        // later are not included.
        if (this.listAllBoutiqueEmplacements == null) {
            this.filterListBoutiquesByEmplacement();
        }

        for (Object object : this.listAllBoutiqueEmplacements) {
            if (object instanceof BoutiqueSummary && ((BoutiqueSummary)object).getName().toLowerCase().trim().contains(criteria)) {
                filteredListBoutiques.add(object);
            }
        }

        sortCollection(filteredListBoutiques, criteria.toLowerCase());
        return filteredListBoutiques;
    }

    /**
     * Expands each boutique into one copy per location key. Boutiques with no locations are left
     * out of the list.
     */
    private void filterListBoutiquesByEmplacement() {
        this.listAllBoutiqueEmplacements = new ArrayList();

        for (BoutiqueSummary boutique : this.boutiques) {
            HashMap<String, String> mapEmplacementFloor = boutique.getMapEmplacementFloor();
            if (!mapEmplacementFloor.isEmpty()) {
                for (String emplacement : mapEmplacementFloor.keySet()) {
                    BoutiqueSummary boutiqueEmplacement = new BoutiqueSummary(boutique);
                    boutiqueEmplacement.setLocation(emplacement);
                    // Each copy has its level cleared and its floor appended to the name, so
                    // entries for the same shop on different floors can be told apart.
                    if (mapEmplacementFloor.size() > 0) {
                        boutiqueEmplacement.setLevel(null);
                        boutiqueEmplacement.setName(boutique.getName() + " - " + this.getString(R.string.abbr_niveau) + " " + (String)mapEmplacementFloor.get(emplacement));
                    } else {
                        boutiqueEmplacement.setLevel((String)mapEmplacementFloor.get(emplacement));
                    }

                    this.listAllBoutiqueEmplacements.add(boutiqueEmplacement);
                }
            }
        }

    }

    protected void launchNavigation() {
        // A start is needed, either a chosen location or a known user position. The arrival
        // location is always required.
        if (this.emplacementDepart == null && this.userCurrentLocation == null) {
            Toast.makeText(this.getActivity(), this.getString(R.string.map_route_error_shop_start_invalid), Toast.LENGTH_SHORT).show();
        } else if (this.emplacementArrivee == null) {
            Toast.makeText(this.getActivity(), this.getString(R.string.map_route_error_shop_end_invalid), Toast.LENGTH_SHORT).show();
        } else {
            if (this.emplacementDepart != null) {
                this.emplacementDepart = this.getEmplacementFromList(this.emplacementDepart);
            }

            this.emplacementArrivee = this.getEmplacementFromList(this.emplacementArrivee);
            // Route points and instruction reads run on the surface view's event thread, not the
            // caller's.
            this.mSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    PlanFragment.this.colorizeEmplacement(PlanFragment.this.emplacementArrivee);
                    VgMyRouteCreator mRouteCreator = PlanFragment.this.mBasicAppController;
                    if (mRouteCreator != null) {
                        // A chosen start location takes precedence over the user's position.
                        if (PlanFragment.this.emplacementDepart != null) {
                            mRouteCreator.setRoutePoint(VgMyRouteCreator.RoutePoint.eStart, PlanFragment.this.emplacementDepart);
                        } else if (PlanFragment.this.userCurrentLocation != null) {
                            mRouteCreator.setRoutePoint(VgMyRouteCreator.RoutePoint.eStart, PlanFragment.this.getVgPositionFromLocation(PlanFragment.this.userCurrentLocation));
                        }

                        mRouteCreator.setRoutePoint(VgMyRouteCreator.RoutePoint.eEnd, PlanFragment.this.emplacementArrivee);

                        // Distinct floors crossed by the route, in instruction order
                        final Stack<String> floorStack = new Stack<>();
                        final long numInstructions = PlanFragment.this.mBasicAppController.mNavigation.getNumInstructions();

                        for(long i = 0L; i < numInstructions; ++i) {
                            String layerName = PlanFragment.this.mBasicAppController.mNavigation.getInstruction(i).getLayer();
                            // Keeps each floor once, in the order it is first reached. An A, B, A
                            // route gives the stack [A, B].
                            if (!floorStack.contains(layerName)) {
                                floorStack.push(layerName);
                            }
                        }

                        // When the route spans several floors, instruction displays are removed
                        // and refreshing is paused until the floor animation ends.
                        if (floorStack.size() > 1) {
                            PlanFragment.this.mBasicAppController.removeAllInstructionDisplays();
                            PlanFragment.this.canNavigationRefreshed = false;
                            PlanFragment.this.showNavigationFloorsAnimation(floorStack);
                        } else {
                            PlanFragment.this.canNavigationRefreshed = true;
                            if (PlanFragment.this.userCurrentLocation != null) {
                                PlanFragment.this.enableMapCenteringOnUserLocationWithOrientation();
                            }
                        }
                    }

                }
            });
            // These run on the calling thread right after queueing, so they can happen before the
            // route exists.
            this.isNavigationMode = true;
            if (this.mStoreDialogView != null) {
                this.mStoreDialogView.hide();
            }

            // A visibility of 0 is View.VISIBLE.
            if (this.smartMapNavigationView != null && this.smartMapNavigationView.getVisibility() == 0) {
                this.closeSmartMapNavigationView();
            }

        }
    }

    /**
     * Steps through the route's floors one per camera event. It switches to the global view first,
     * then pops one floor per layer change, and when the stack is empty it restores instructions.
     * Pops come in reverse order, so the arrival floor is shown first.
     */
    private void showNavigationFloorsAnimation(final Stack<String> floorStack) {
        if (!this.mBasicAppController.isGlobalView()) {
            this.mSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    PlanFragment.this.mBasicAppController.switchToGlobalView(true);
                }
            });
            VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {
                // One-shot guard. This listener re-enters the animation at most once, then
                // unregisters itself.
                boolean animationPending = true;

                public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {
                }

                public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pFloorFrom, String pFloorTo) {
                }

                public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
                }

                public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
                    if (this.animationPending) {
                        this.animationPending = false;
                        PlanFragment.this.showNavigationFloorsAnimation(floorStack);
                        PlanFragment.this.mBasicAppController.removeLayerAndCameraListener(this);
                    }

                }
            };
            // The view switch is queued on the surface thread. The next step runs only from
            // viewDidChange.
            this.mBasicAppController.addLayerAndCameraListener(cameraListener);
        } else if (!floorStack.isEmpty()) {
            String layerName = (String)floorStack.pop();
            // The next step runs only when layerChangedTo fires for this change.
            this.changeFloor(this.getLayerPositionForLayerName(layerName));
            VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {
                boolean animationPending = true;

                public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {
                }

                public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pFloorFrom, String pFloorTo) {
                    if (this.animationPending) {
                        this.animationPending = false;
                        PlanFragment.this.showNavigationFloorsAnimation(floorStack);
                        PlanFragment.this.mBasicAppController.removeLayerAndCameraListener(this);
                    }

                }

                public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
                }

                public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
                }
            };
            this.mBasicAppController.addLayerAndCameraListener(cameraListener);
        } else {
            // The animation is over, so instructions are shown again and refreshing resumes.
            this.mBasicAppController.addInstructionDisplay(this.lInstructionView);
            this.canNavigationRefreshed = true;
            if (this.userCurrentLocation != null) {
                this.enableMapCenteringOnUserLocationWithOrientation();
            } else {
                // With no user position, the view settles on the start location instead.
                this.selectEmplacement(this.emplacementDepart);
            }
        }

    }

    private void refreshNavigation(final VgPosition start, final String end) {
        this.mSurfaceView.queueEvent(new Runnable() {
            public void run() {
                VgMyRouteCreator mRouteCreator = PlanFragment.this.mBasicAppController;
                if (mRouteCreator != null) {
                    // A missing start or end ends navigation instead of leaving a stale route.
                    if (start != null && end != null) {
                        mRouteCreator.setRoutePoint(VgMyRouteCreator.RoutePoint.eStart, start);
                        mRouteCreator.setRoutePoint(VgMyRouteCreator.RoutePoint.eEnd, end);
                    } else {
                        PlanFragment.this.stopNavigation();
                    }
                }

            }
        });
    }

    public void navigateToEmplacement(Object boutique, String emplacacement) {
        // Without a user position, a start must be picked in the smart-map view before routing.
        // With a position, navigation starts at once from the user's location.
        if (this.userCurrentLocation == null) {
            if (boutique != null && emplacacement != null) {
                this.showSmartMapNavigationView(boutique, emplacacement);
                this.lInstructionView.setIsNavigationWithPosition(false);
            }
        } else {
            this.emplacementArrivee = this.getEmplacementFromList(emplacacement);
            this.lInstructionView.setIsNavigationWithPosition(true);
            this.launchNavigation();
        }

    }

    private void showEditFilter(ListBaseAdapter lvAdapter, boolean clearEditField) {
        if (clearEditField) {
            this.startPosition.getText().clear();
        }

        this.listViewFilteredBoutiques.setVisibility(0);
        // Empty criteria fills the list with every location.
        lvAdapter.setDatas(this.filterListBoutiquesByName(""));
        this.startPosition.setFocusableInTouchMode(true);
        this.startPosition.requestFocus();
        this.startPosition.setVisibility(0);
        this.upArrow.setVisibility(0);
        ((ContainerActivity)this.getActivity()).showSoftKeyboard();
    }

    public boolean isNavigationMode() {
        return this.isNavigationMode;
    }

    /**
     * Picasso target that stores a rounded avatar per customer id and marks the id for redraw.
     */
    private final class ImgTarget implements Target {
        private String customerId;

        public ImgTarget(String customerId) {
            this.customerId = customerId;
        }

        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The previous bitmap for this id is recycled before it is replaced. Ids can be queued
            // more than once in mAvatarsToUpdate.
            Bitmap oldBitmap = (Bitmap) mAvatarBitmaps.get(this.customerId);
            if (oldBitmap != null) {
                oldBitmap.recycle();
            }

            Bitmap bitmap1 = ImageUtils.cutRoundBitmap(bitmap);
            mAvatarBitmaps.put(this.customerId, bitmap1);
            mAvatarsToUpdate.add(this.customerId);
            logger.d("Bitmap Loaded for customerId " + this.customerId);
        }

        /**
         * A failed load leaves any earlier bitmap for this id in place.
         */
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "location" extra takes precedence. An intent carrying both extras only updates the
            // location.
            if (intent.hasExtra("location")) {
                Location location = intent.getParcelableExtra("location");
                onLocationChanged(location);
            } else if (intent.hasExtra("alert")) {
                String alert = intent.getStringExtra("alert");
                onAlertChanged(alert);
            }

        }
    }

    class VgMyControllerRemoteMapManagerCallback implements VgMyRemoteMapManager.VgMyRemoteMapManagerCallback {
        String mMapName;
        VgMyMapManagerListParser.Entry mEntry;

        public VgMyControllerRemoteMapManagerCallback(String pMapName) {
            this.mMapName = pMapName;
        }

        public void listFinished(VgMyRemoteMapManager pRemoteMapManager, ErrorCode pErrorCode, VgMyMapManagerListParser pListParser) {
            PlanFragment.logger.d("liste reçue, resultat : " + (pErrorCode == ErrorCode.eSuccess ? "OK" : "KO"));
            // Cleared first so a failed or empty list leaves no entry behind. mapDownloadFinished
            // reads this field.
            this.mEntry = null;
            if (ErrorCode.eSuccess == pErrorCode && pListParser.isValid()) {
                // Scans the whole list without stopping at a match. If several entries share the
                // name, each may start a download, and the last one stays in mEntry.
                while(true) {
                    if (pListParser.finished()) {
                        return;
                    }

                    VgMyMapManagerListParser.Entry lEntry = pListParser.getNext();
                    if (lEntry.mName.contentEquals(this.mMapName)) {
                        this.mEntry = lEntry;
                        // An empty local version means no map has been stored yet, so the download
                        // always starts.
                        if (PlanFragment.this.mConfigPreferences.mVersion.length() != 0 && !isMapVersionOlderThanVersion(PlanFragment.this.mConfigPreferences.mVersion, lEntry.mVersion)) {
                            PlanFragment.logger.d("on dispose déjà de la map la plus récente : '" + PlanFragment.this.mConfigPreferences.mVersion + "'");
                        } else {
                            PlanFragment.logger.d("une version plus récente de la map est disponible : '" + PlanFragment.this.mConfigPreferences.mVersion + "' -> '" + lEntry.mVersion + "'");
                            pRemoteMapManager.downloadMap(this.mEntry.mID);
                        }
                    }
                }
            }
        }

        public void mapDownloadFinished(VgMyRemoteMapManager pRemoteMapManager, ErrorCode pErrorCode, long pMapID) {
            PlanFragment.logger.d("téléchargement reçu : " + (pErrorCode == ErrorCode.eSuccess ? "OK" : "KO"));
            if (ErrorCode.eSuccess == pErrorCode) {
                VgMyConfigPreferences lPreferences = new VgMyConfigPreferences();
                lPreferences.mConfigurationFile = pRemoteMapManager.getLocalConfigPathForMap(pMapID);
                // The license URL is the configured host with the entry's license id appended
                // directly.
                lPreferences.mLicenseURL = PlanFragment.this.getString(R.string.conf_renlevex_licence_host) + this.mEntry.mLicenseID;
                lPreferences.mSecret = this.mEntry.mSecretCode;
                lPreferences.mVersion = this.mEntry.mVersion;
                // Only a verified download is persisted. Otherwise the current configuration stays
                // unchanged.
                if (PlanFragment.this.verifyMyMap(lPreferences)) {
                    SharedPreferences preferences = PlanFragment.this.getActivity().getSharedPreferences("RenleVex", Context.MODE_PRIVATE);
                    preferences.edit().putString("current_map", lPreferences.mVersion).apply();
                    PlanFragment.logger.d("le téléchargement est valide : on propose à l'utilisateur de l'appliquer.");
                    // Saved and made current before the user answers. Declining only skips the
                    // immediate reload, and the new map is used on the next load.
                    lPreferences.save(PlanFragment.this.getActivity());
                    PlanFragment.this.mConfigPreferences = lPreferences;
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlanFragment.this.getActivity());
                    builder.setMessage(R.string.map_requestDownloadMapConfirmation);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlanFragment.logger.d("L'utilisateur a accepté la nouvelle version : on la charge");
                            PlanFragment.this.loadMap(PlanFragment.this.mConfigPreferences);
                        }
                    });
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlanFragment.logger.d("L'utilisateur a refusé la nouvelle version : elle sera appliquée au prochain chargement du plan");
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            }
        }
    }
}
