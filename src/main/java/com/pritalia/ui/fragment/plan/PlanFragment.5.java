package com.pritalia.ui.fragment.plan;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.InjectView;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.bean.BoutiqueSummary;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.PuissanceQuatreAdapter;
import com.pritalia.ui.fragment.boutiques.BoutiqueDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMyBasicApplicationController;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.fragment.services.ServicesFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.MapUtils;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {
    private static final Logger logger;
    //Traduction rapide de l'id du layer VG vers le nom de ce layer
    public static HashMap<Integer, String> layerNames = null;
    private ArrayList<BoutiqueSummary> boutiques = new ArrayList<>();
    private List<Service> services = new ArrayList<>();
    private boolean isEmplacementPicto; // Vrai si les emplacements sont affichés avec un pictogramme plutôt que coloriés
    //MapView
    protected VgMySurfaceView mSurfaceView = null;
    @InjectView(R.id.floor_selector)
    protected RelativeLayout floorSelector;
    @InjectView(R.id.txt_floor_selector)
    protected TextView txtFloorSelector;
    @InjectView(R.id.btn_floor_selector)
    protected ImageView btnFloorSelector;
    private boolean btnFloorAnimated;
    @InjectView(R.id.puissance_quatre_layout)
    protected LinearLayout puissanceQuatreLayout;
    @InjectView(R.id.background_translucent)
    protected View puissanceQuatreBackground;
    @InjectView(R.id.map_footer)
    protected LinearLayout mapFooter;
    @InjectView(R.id.map_footer_floors)
    protected LinearLayout mapFooterFloors;
    private ArrayList<Button> mapButtons = null;//Tableau contenant les boutons des étages
    private ArrayList<View> mapUnderline = null;//Tableau contenant les traits verts sous les étages sélectionnés
    private int nbFloors;
    protected int currentFloor = -1;//Numéro du niveau affiché
    protected VgMyBasicApplicationController mBasicAppController = null;
    //Liste des adapter pour le puissance 4 utilisateur
    protected HashMap<String, PuissanceQuatreAdapter> puissanceQuatreAdapters = new HashMap<String, PuissanceQuatreAdapter>();
    private VgIMapModule lMapModule = null;
    //Identifiants des emplacements sélectionnés
    private VgStringVector selectedEmplacementsIds;
    private VgStringVector colorizedPlaceIds; //Liste des emplacements sur le layer Vg coloriés
    private List<VgPlaceDescriptor> selectedEmplacements;

    /**
     * Initialisation du footer contenant les étages
     */
    protected void initFloorFooter() {
        // All views are touched on the UI thread. Each call rebuilds the whole footer and the
        // MeetMe columns from scratch.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Old buttons and columns are removed first so that repeated calls do not
                    // stack duplicates.
                    mapFooterFloors.removeAllViews();
                    puissanceQuatreLayout.removeAllViews();
                    final View.OnClickListener buttonFloorOnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            logger.d("click on button floor");
                            // Si l'on est sur MeetMe
                            if (PlanFragment.this instanceof MeetMeFragment) {
                                animatePuissanceQuatre(false);
                                reinitializePuissanceQuatreAdapters();
                            }
                            if (view.getTag() instanceof Integer) {
                                int touchedFloor = (Integer) view.getTag();
                                //Si on a cliqué sur le bouton de la vue globale
                                if (touchedFloor == -1) {
                                    //On change uniquement si on n'est pas déjà sur la vue globale
                                    if (!mBasicAppController.isGlobalView()) {
                                        // Controller calls are queued on the surface view rather
                                        // than run on the UI thread that handles the click.
                                        mSurfaceView.queueEvent(new Runnable() {
                                            @Override
                                            public void run() {
                                                mBasicAppController.switchToGlobalView(true);
                                            }
                                        });
                                    }
                                } else {
                                    //On change de niveau
                                    //On vérifie que la valeur du numéro de l'étage existe
                                    if (touchedFloor >= 0 && touchedFloor < nbFloors) {
                                        //Passage à la vue détaillée si nécessaire
                                        if (mBasicAppController.isGlobalView()) {
                                            mSurfaceView.queueEvent(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mBasicAppController.switchToDetailedView(true);
                                                }
                                            });
                                        }
                                        //Changement du niveau
                                        changeFloor(touchedFloor, true, true);
                                        // Choosing a floor by hand turns off centring the map on
                                        // the user's position.
                                        disableMapCenteringOnUserLocation();

                                        //on met à jour les boutons pour mettre en surbrillance l'étage sélectionné
                                        int cpt = 0;
                                        // cpt is the position in mapButtons and mapUnderline,
                                        // which are filled together with one underline per button.
                                        // It is compared with the floor index taken from the tag.
                                        for (Button buttonFloor : mapButtons) {
                                            View floorSelector = mapUnderline.get(cpt);
                                            if (cpt == touchedFloor) {
                                                //Etage selectionné, la couleur du texte devient verte

                                                buttonFloor.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
                                                floorSelector.setVisibility(View.VISIBLE);
                                            } else {
                                                //autres étages de couleur gris
                                                buttonFloor.setTextColor(Color.parseColor("#777777"));
                                                floorSelector.setVisibility(View.INVISIBLE);
                                            }
                                            cpt++;
                                        }
                                    }
                                }
                                // This runs for every tagged click, both the global view and
                                // floors, including indices out of range.
                                animateFloorButtons(false, touchedFloor);
                            }
                        }
                    };

                    // These lists are recreated on every call so they only reference the buttons
                    // inflated in this call.
                    mapButtons = new ArrayList<Button>();
                    mapUnderline = new ArrayList<View>();

                    // SmartPark has no global-view button, so its footer holds floor buttons only.
                    if (!(PlanFragment.this instanceof SmartParkFragment)) {
                        //Ajout du bouton de la vue globale
                        final View planButtonStackLayout = getActivity().getLayoutInflater().inflate(R.layout.plan_button_stack, mapFooterFloors, false);
                        final ImageView buttonStack = (ImageView) planButtonStackLayout.findViewById(R.id.stack_button);
                        // Tag -1 tells the shared click listener this is the global-view button.
                        buttonStack.setTag(-1);
                        buttonStack.setOnClickListener(buttonFloorOnClickListener);
                        mapFooterFloors.addView(planButtonStackLayout);
                    }

                    //Bloque les interactions et click sur la map quand la puissance 4 utilisaeur est affichée
                    puissanceQuatreBackground.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });

                    //Calcul la largeur de l'écran afin d'ajuster
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int width = displaymetrics.widthPixels;
                    //Ajustement de la marge
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) puissanceQuatreLayout.getLayoutParams();
                    // A left margin of width / (nbFloors + 1) is reserved, the same width each
                    // column gets below. For example, a 1080 px screen with 5 floors gives 180 px.
                    params.setMargins(width / (nbFloors + 1), 0, 0, 0);
                    puissanceQuatreLayout.requestLayout();

                    //Pour le smartpark, récupération des étages avec parking
                    SharedPreferences prefs = getActivity().getSharedPreferences("smartpark", Context.MODE_MULTI_PROCESS);
                    // This is null when nothing has been stored under this key in the "smartpark"
                    // preferences.
                    String floorsWithParking = prefs.getString("floorsWithParking", null);

                    for (int i = 0; i < nbFloors; i++) {
                        //Ajout des boutons d'étage, si on est sur le SmartPark uniquement si le parking est dans cet étage
                        if ((StringUtils.isNotEmpty(floorsWithParking) && MapUtils.isFloorContainsParking(floorsWithParking, layerNames.get(i))) || !(PlanFragment.this instanceof SmartParkFragment)) {
                            final View planButtonLayout = getActivity().getLayoutInflater().inflate(R.layout.plan_button, mapFooterFloors, false);
                            final Button buttonFloor = (Button) planButtonLayout.findViewById(R.id.floor_button);
                            buttonFloor.setOnClickListener(buttonFloorOnClickListener);
                            buttonFloor.setTag(i);
                            buttonFloor.setText(layerNames.get(i));
                            mapButtons.add(buttonFloor);
                            View floorSelector = planButtonLayout.findViewById(R.id.floor_selector);
                            // Only the floor displayed at build time is highlighted. The other
                            // buttons keep the colour and underline state from the layout.
                            if (currentFloor == i) {
                                buttonFloor.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
                                floorSelector.setVisibility(View.VISIBLE);
                            }
                            mapUnderline.add(floorSelector);
                            mapFooterFloors.addView(planButtonLayout);
                        }

                        //Colonnes des boutons du puissance 4 réseau sociaux
                        if (PlanFragment.this instanceof MeetMeFragment) {
                            final View column = getActivity().getLayoutInflater().inflate(R.layout.plan_puissance_quatre, puissanceQuatreLayout, false);
                            //Ajustement de la largeur
                            LinearLayout.LayoutParams columnParams = (LinearLayout.LayoutParams) column.getLayoutParams();
                            // Each column is as wide as the left margin, so the margin plus
                            // nbFloors columns span the screen. Integer division can leave a few
                            // pixels unused.
                            columnParams.width = width / (nbFloors + 1);
                            column.setLayoutParams(columnParams);

                            ListView columnList = (ListView) column.findViewById(R.id.puissance_quatre_column);

                            List<Utilisateur> listUserFloor = new ArrayList<Utilisateur>();

                            Utilisateur user = new Utilisateur();
                            listUserFloor.add(user);

                            final PuissanceQuatreAdapter adapter = new PuissanceQuatreAdapter(getActivity(), new ArrayList<Utilisateur>(), (MeetMeFragment) PlanFragment.this);
                            columnList.setAdapter(adapter);
                            // Adapters are keyed by layer name, and
                            // reinitializePuissanceQuatreAdapters finds each floor's column
                            // through layerNames.
                            puissanceQuatreAdapters.put(layerNames.get(i), adapter);

                            puissanceQuatreLayout.addView(column);

                        }
                    }
                    mapFooter.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    logger.e("Erreur lors de l'inialisation de la barre d'étage", e);
                }
            }
        });
    }

    /**
     * Reinitialisation de tous les adapters du puissance 4 utilisateur
     */
    protected void reinitializePuissanceQuatreAdapters() {
        // Only MeetMe fills these adapters. For other fragments every lookup is null and is
        // skipped.
        if (puissanceQuatreAdapters != null) {
            for (int i = 0; i < nbFloors; i++) {
                if (puissanceQuatreAdapters.get(layerNames.get(i)) != null) {
                    // Each column is emptied by refreshing it with a new empty list.
                    puissanceQuatreAdapters.get(layerNames.get(i)).refresh(new ArrayList<Utilisateur>());
                }
            }
        }
    }


    /**
     * Changement du niveau du plan
     *
     * @param position
     */
    public void changeFloor(final int position) {
        changeFloor(position, true);
    }

    public void changeFloor(final int position, boolean animated) {
        changeFloor(position, animated, false);
    }

    /**
     * updateCamera sends the camera back to the start view point after the level change. animated
     * applies to the layer switch only.
     */
    public void changeFloor(final int position, final boolean animated, boolean updateCamera) {
        logger.d("appel de changeFloor(" + position + ")");
        // A switch is only queued when the floor differs from currentFloor. This method does not
        // update currentFloor itself.
        if (currentFloor != position) {
            //Effectue le changement de niveau principal
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mBasicAppController.gotoLayer(position, animated);
                }
            });

            // The camera move is queued after gotoLayer, so it follows the layer switch on the
            // same queue.
            if (updateCamera) {
                //On recu le centrage de la caméra afin d'avoir une variation de niveau dans une vue presque globale
                mSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mBasicAppController.animateCameraToViewPoint(mBasicAppController.getCameraStartViewPoint(), 1.0f, true);
                    }
                });
            }
        }
    }

    /**
     * Mise à jour du label du niveau, on s'assure que l'on ai bien le UI thread
     */
    private void updateFloorLabel() {
        // With no activity attached the label is left unchanged.
        if (getActivity() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This is reset before clearAnimation, so an end callback from an earlier fade
                    // sees false and does not swap in the stair icon or hide the label.
                    btnFloorAnimated = false;
                    txtFloorSelector.clearAnimation();
                    // currentFloor is boxed to look up layerNames. A floor with no entry, such as
                    // the initial -1, gives null text.
                    txtFloorSelector.setText(layerNames.get(Integer.valueOf(currentFloor)));

                    btnFloorSelector.setImageResource(R.drawable.ico_floor);
                    txtFloorSelector.setVisibility(View.VISIBLE);
                    // In global view the label fades in over 500 ms, stays for 1000 ms, then fades
                    // out over 500 ms. After that the icon turns to stairs and the text is hidden,
                    // about 2 s in all.
                    if (mBasicAppController.isGlobalView()) {
                        final Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                        fadeOut.setFillAfter(true);
                        fadeOut.setStartOffset(1000);
                        fadeOut.setDuration(500);
                        fadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (btnFloorAnimated) {
                                    btnFloorSelector.setImageResource(R.drawable.ico_stair);
                                    txtFloorSelector.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
                        fadeIn.setFillAfter(true);
                        fadeIn.setDuration(500);
                        fadeIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The chain only continues while this flag stays true. A new label
                                // update sets it to false and stops the fade-out and the icon
                                // swap.
                                btnFloorAnimated = true;
                                btnFloorSelector.setImageResource(R.drawable.ico_floor);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                txtFloorSelector.setVisibility(View.VISIBLE);
                                if (btnFloorAnimated) {
                                    txtFloorSelector.startAnimation(fadeOut);
                                }
                            }
                        });
                        txtFloorSelector.startAnimation(fadeIn);

                    }
                    //On met à jour les boutons pour mettre en surbrillance l'étage sélectionné
                    int cpt = 0;
                    // This uses the same position-to-floor rule as the click handler: cpt indexes
                    // mapButtons and mapUnderline in step and is compared with currentFloor.
                    for (Button buttonFloor : mapButtons) {
                        View floorSelector = mapUnderline.get(cpt);
                        if (cpt == currentFloor) {
                            buttonFloor.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
                            floorSelector.setVisibility(View.VISIBLE);
                        } else {
                            buttonFloor.setTextColor(Color.parseColor("#777777"));
                            floorSelector.setVisibility(View.INVISIBLE);
                        }
                        cpt++;
                    }
                }
            });
        }
    }

    private void displayErrorMessage_OnUiThread(int message) {
        displayErrorMessage_OnUiThread(getString(message));
    }

    private void displayErrorMessage_OnUiThread(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                // error_message and error_view must exist in the current layout or this throws on
                // the UI thread.
                TextView textView = (TextView) findViewById(R.id.error_message);
                textView.setText(message);
                findViewById(R.id.error_view).setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Affichage de la fiche détail de la boutique ou service correspondant
     * à l'emplacement ou au commerce demandé par le plan interactif
     *
     * @param emplacement
     */
    public void afficherFicheDetail(final String emplacement) {
        URContainerFragment f;
        Bundle args;

        // Boutiques are searched first. A service is only looked up when no boutique has that
        // name. If neither matches, the call logs and returns without navigating.
        BoutiqueSummary boutiqueToPush = retrieveBoutique(emplacement);
        if (boutiqueToPush == null) {
            Service serviceToPush = retrieveService(emplacement);
            if (serviceToPush == null) {
                logger.d("aucune boutique/service ne correspond à l'emplacement " + emplacement + " demandé par l'infobulle");
                return;
            } else {
                logger.d("affichage de la fiche détail du service " + serviceToPush.getName());
                Utils.logEvent(getActivity(), "Click / Store/service", "Name", serviceToPush.getName(), "Category", serviceToPush.getCategory());

                f = new ServicesFragment();
                args = new Bundle();
                args.putInt("SERVICE_ID", serviceToPush.getId());
                f.setArguments(args);
                ((ContainerActivity) getActivity()).changeMainFragment(f, true);
            }
        } else {
            logger.d("on va afficher la boutique " + boutiqueToPush.getName());
            // The logged category is the first category's name. It is "N/A" when the list is null,
            // empty, or starts with null.
            if (boutiqueToPush.getCategories() != null && boutiqueToPush.getCategories().size() > 0 && boutiqueToPush.getCategories().get(0) != null) {
                Utils.logEvent(getActivity(), "Click / Store/service", "Name", boutiqueToPush.getName(), "Category", boutiqueToPush.getCategories().get(0).getName());
            } else {
                Utils.logEvent(getActivity(), "Click / Store/service", "Name", boutiqueToPush.getName(), "Category", "N/A");
            }

            f = new BoutiqueDetailFragment();
            args = new Bundle();
            args.putInt("STORE_ID", boutiqueToPush.getId());
            args.putString("STORE_NAME", boutiqueToPush.getName());
            args.putBoolean("STORE_HIDE_LOCATION", true);
            f.setArguments(args);
            ((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
        }
    }

    public boolean hasBoutiqueOrService(final String emplacement) {
        return retrieveBoutique(emplacement) != null || retrieveService(emplacement) != null;
    }

    public BoutiqueSummary retrieveBoutique(String emplacement) {
        if (StringUtils.isNotEmpty(emplacement)) {
            for (BoutiqueSummary boutiqueSummary : boutiques) {
                // Matching is by exact name. The first match in list order wins, and a null or
                // empty emplacement returns null.
                if (emplacement.equals(boutiqueSummary.getName())) {
                    return boutiqueSummary;
                }
            }
        }

        return null;
    }

    public Service retrieveService(String emplacement) {
        if (StringUtils.isNotEmpty(emplacement)) {
            for (Service service : services) {
                // Same rule as for boutiques: exact name, first match, null for a null or empty
                // input.
                if (emplacement.equals(service.getName())) {
                    return service;
                }
            }
        }
        return null;
    }

    public List<Service> retrieveServicesById(String placeId) {
        List<Service> servicesFound = new ArrayList<>();
        if (StringUtils.isNotEmpty(placeId)) {
            for (Service service : services) {
                // Matching is a substring test on the service location, so an id contained in a
                // longer location string also matches. getLocation must not return null.
                if (service.getLocation().contains(placeId)) {
                    servicesFound.add(service);
                }
            }
        }
        // This is never null. It is empty for a null or empty placeId or when nothing matches.
        return servicesFound;
    }

    /**
     * @return le premier emplacement de la liste connu du plan
     */
    private String getEmplacementFromList(String emplacementList) {
        String result = null;

        if (emplacementList != null) {
            // The list is separated by semicolons. The first id the map module knows wins. The
            // result is null when the list is null, the module is not set, or no id is found.
            String[] emplacements = emplacementList.split(";");
            if (lMapModule != null) {
                for (String emp : emplacements) {
                    VgPlaceDescriptor vgIPlaceDescriptor = new VgPlaceDescriptor();
                    boolean lFound = lMapModule.queryPlaceDescriptor(emp, vgIPlaceDescriptor);
                    if (lFound) {
                        result = emp;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * @return tous les emplacements de la liste connus du plan
     */
    private VgStringVector getEmplacementsFromList(String emplacementList) {
        VgStringVector result = new VgStringVector();
        // This replaces selectedEmplacements on every call with the descriptors of the ids found,
        // kept in the same order as the returned vector.
        selectedEmplacements = new ArrayList<>();

        if (emplacementList != null) {
            // Unknown ids are skipped. With no map module the result is empty.
            String[] emplacements = emplacementList.split(";");
            if (lMapModule != null) {
                for (String emp : emplacements) {
                    VgPlaceDescriptor desc = new VgPlaceDescriptor();
                    boolean lFound = lMapModule.queryPlaceDescriptor(emp, desc);
                    if (lFound) {
                        result.add(emp);
                        selectedEmplacements.add(desc);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Coloriage de l'emplacement de la boutique sélectionné
     */
    protected void selectAndColorizeEmplacement(String emplacement) {

        selectedEmplacementsIds = getEmplacementsFromList(emplacement);

        //Liste des emplacement des boutiques responsable de la couleuyr sur la map
        colorizedPlaceIds = getEmplacementsFromList(emplacement);

        // Both vectors and selectedEmplacements are set before the zoom runs.
        zoomToFilterResults();

        if (isEmplacementPicto) {
            // selectedEmplacements holds the descriptors from the last getEmplacementsFromList
            // call above.
            for (VgPlaceDescriptor emp : selectedEmplacements) {
                VgPosition position = emp.getMViewpoint().getMPosition();
                String layer = emp.getMLayerName();

                //Conversion de la position via le moteur Renlevex
                VgIApplication lVgApplication = mSurfaceView.getApplication();
                VgPositionToolbox lPositionToolbox = lVgApplication.editEngine().getPositionToolbox();
                lPositionToolbox.geoConvert(position, VgSRSConstRefPtr.getNull());

                // Each pin is placed on the place's own layer, not on the floor currently shown.
                addPinMarker(layer, position, R.drawable.pin_green);
                logger.d("pin position : " + position.getMXOrLongitude()  + " / "+ position.getMYOrLatitude());
            }
        }  else {
            colorizeEmplacement(selectedEmplacementsIds);
        }
    }
}
