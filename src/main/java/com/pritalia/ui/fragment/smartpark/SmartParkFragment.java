/*
 * Shows a map screen where the user finds, confirms and navigates back to the spot where a car is
 * parked, with state kept in the "smartpark" shared preferences. When the view is set up, the
 * stored keys decide what opens: a suggested spot (or the "unknown" marker), a saved spot, or a
 * panel inviting a manual choice. Panels come from ViewStubs that are inflated on first use and
 * slid in or out with 800 ms animations, during which the static
 * ContainerActivity.blockInterraction flag is raised. To edit, the user pans the map under a fixed
 * pin and presses OK, which picks the parking lot nearest the camera. Confirming writes the spot
 * as saved and, after a short delay, switches to the timeline. initOverlayView must run before the
 * methods that use pin, parkedTime or overlayView, since it fetches or inflates them.
 */
package com.pritalia.ui.fragment.smartpark;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.service.polestar.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.LoginIncitationPageBean;
import com.pritalia.ui.fragment.actus.ActusFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.LoginIncitationPageUtils;
import com.pritalia.ui.utils.MapUtils;
import com.pritalia.ui.utils.MenuUtils;
import com.pritalia.ui.utils.ScreenUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.RippleBackground;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartParkFragment extends PlanFragment {

    private static final Logger logger = Logger.getLogger(SmartParkFragment.class);

    /**
     * Name of the shared-preferences file holding the smart-park keys this fragment reads and
     * writes.
     */
    public static final String PREFERENCES = "smartpark";

    /**
     * Only the presence of this key is checked: it marks that the tutorial was already shown from
     * editParkingPlace, and its stored boolean is never read.
     */
    private final static String FIRST_LAUNCH_SMARTPARK = "firstLaunchSmartPark";

    private ArrayList<Location> listLocation;

    /**
     * Host activity, cached in onCreateView; the toolbar calls in onPause and onResume and the
     * tutorial calls rely on it.
     */
    private ContainerActivity activity;

    /**
     * The floor and name are shown together in the confirmation panel; they are loaded from
     * preferences or taken from the nearest-lot search in confirmPlace.
     */
    private String parkingPlaceFloor;

    private String parkingPlaceName;

    private View confirmationView;

    private View noEmplacementView;

    private TextView parkedTime;

    /**
     * Epoch milliseconds when the spot was first saved; 0 means unknown and leaves the
     * elapsed-time label untouched.
     */
    private long parkedTimeValue;

    private ImageView pin;

    private View overlayView;

    /**
     * Identifier of the chosen spot, passed to selectEmplacement and used as the navigation
     * target; the literal "unknown" means a suggestion found no spot.
     */
    private String parkedLocation;

    private SharedPreferences settings;

    /**
     * Drives the panel's texts, colours and pin image, and what its confirm button does.
     * NOT_CONFIRMED only advances to CONFIRMED, CONFIRMED saves and leaves, and NAVIGATION starts
     * routing to the spot.
     */
    public enum ConfirmationViewMode {
        LOCATION_NOT_CONFIRMED,
        LOCATION_CONFIRMED,
        NAVIGATION
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which supplies the info action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (ContainerActivity) getActivity();
        // afterSetContentView and every button handler read settings, so it is set here before the
        // view is built; multi-process mode reloads values written by another process when the
        // file is opened.
        settings = activity.getSharedPreferences(PREFERENCES, Activity.MODE_MULTI_PROCESS);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void afterSetContentView() {
        super.afterSetContentView();

        // No data is loaded here, so the parent's loader is removed at once.
        removeLoader();

        //On n'utilise pas le bouton flottant
        mvisibleBtn.setVisibility(View.GONE);

        // Both branches handle a suggested spot the same way. When opened from a notification,
        // nothing more is shown if no suggestion exists; the normal path falls back to a saved
        // spot or to the no-spot panel.
        if (getArguments() != null && getArguments().containsKey("openFromNotification")) {
            if (settings != null && settings.contains("smartparkSuggestedPosition")) {

                parkedLocation = settings.getString("smartparkSuggestedPosition", "");

                // "unknown" is the stored marker for a suggestion that found no spot.
                if (parkedLocation.equals("unknown")) {
                    showNoEmplacementView();
                } else {
                    parkingPlaceName = settings.getString("parkingName", "");
                    parkingPlaceFloor = settings.getString("parkingFloor", "");
                    // The default of 0 means no timestamp, and the panel then leaves the time
                    // label as it was.
                    parkedTimeValue = settings.getLong("parkedTime", 0);
                    // A stored suggestion opens as confirmed, so the next press on confirm saves
                    // it.
                    initOverlayView(ConfirmationViewMode.LOCATION_CONFIRMED);
                }
            }
        } else {
            if (settings != null && settings.contains("smartparkSuggestedPosition")) {
                parkedLocation = settings.getString("smartparkSuggestedPosition", "");

                if (parkedLocation.equals("unknown")) {
                    showNoEmplacementView();
                } else {
                    parkingPlaceName = settings.getString("parkingName", "");
                    parkingPlaceFloor = settings.getString("parkingFloor", "");
                    parkedTimeValue = settings.getLong("parkedTime", 0);
                    initOverlayView(ConfirmationViewMode.LOCATION_CONFIRMED);
                }
            } else if (settings != null && settings.contains("smartparkSavedPosition")) {
                // A previously saved spot opens in navigation mode, ready for an itinerary.
                parkingPlaceName = settings.getString("parkingName", "");
                parkingPlaceFloor = settings.getString("parkingFloor", "");
                parkedLocation = settings.getString("smartparkSavedPosition", "");
                parkedTimeValue = settings.getLong("parkedTime", 0);
                initOverlayView(ConfirmationViewMode.NAVIGATION);
                // Keeps the map from re-centering on the user, so the pinned spot stays in view.
                disableMapCenteringOnUserLocation();
            } else {
                // With no suggestion and no saved spot, the user is invited to pick one manually.
                showNoEmplacementView();
            }
        }

        //DEBUG
        if ("release".equals(Const.BuildType.DEV.toString())) {
            // parkingLots holds all known lots as one string; each parsed position is pinned in
            // blue with its label.
            String listlotsString = settings.getString("parkingLots", "");
            if (StringUtils.isNotEmpty(listlotsString)) {
                HashMap<VgPosition, String> positions = MapUtils.getListParkingLocationFromString(listlotsString);
                for (VgPosition position : positions.keySet()) {
                    addPinMarker(positions.get(position), position, R.drawable.pin_blue);
                }
            }
        }

    }

    @Override
    public void onPause() {
        // Undoes onResume: the overlay toolbar is removed and the transparency goes back to 255,
        // so the next screen gets an opaque toolbar.
        super.onPause();

        //On enlève le changement de couleur de la toolbar pour la fragment SmartPark
        activity.removeToolbarOverlay();
        activity.getToolbarState().isOverlay = false;
        activity.setToolbarTransparency(255);

    }

    @Override
    public void onResume() {
        // Makes the toolbar an overlay with transparency value 0 over the map while this fragment
        // is visible; it must stay paired with onPause.
        super.onResume();

        //On ajoute le changement de couleur de la toolbar pour la fragment SmartPark
        activity.setToolbarOverlay();
        activity.getToolbarState().isOverlay = true;
        activity.setToolbarTransparency(0);

    }

    @Override
    protected String getCapptainActivityName() {
        return "SmartPark";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by parent fragments so that only the smart-park menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_actionbar_smartpark, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_info:

                // The info action replays the tutorial, and the event still goes on to the parent
                // handler.
                showTutorialView();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The overlay is inflated only once, because a ViewStub leaves the hierarchy after inflating
     * and a second lookup would find nothing. It is then shown, the map is locked and the pin
     * drops in from the top; when that 800 ms animation ends, the confirmation panel appears in
     * the given mode if a spot is known.
     */
    private void initOverlayView(final ConfirmationViewMode mode) {
        if (overlayView == null) {
            overlayView = ((ViewStub) findViewById(R.id.smartpark_overlay_import)).inflate();
        }
        overlayView.setVisibility(View.VISIBLE);

        // The map starts locked; only editParkingPlace and the manual-choice button unlock it.
        toggleInterractionWithPlan(false);

        // The ripple marks an unconfirmed spot; the confirmed modes stop it in
        // showConfirmationView.
        if (mode == ConfirmationViewMode.LOCATION_NOT_CONFIRMED) {
            ((RippleBackground) overlayView).startRippleAnimation();
        }

        // pin and parkedTime are fetched here and reused by later methods, which therefore need
        // this method to have run first.
        pin = (ImageView) findViewById(R.id.pin);
        parkedTime = (TextView) findViewById(R.id.parked_time);

        // Animation for the pin
        final Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_top);
        slideUp.setDuration(800);
        slideUp.setFillAfter(true);
        slideUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // This static flag is shared with ContainerActivity; it is raised for the length
                // of the animation and lowered in onAnimationEnd.
                ContainerActivity.blockInterraction = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is skipped while no spot is known, as in the manual-choice flow; the
                // user then picks a spot with OK.
                if (parkedLocation != null && !parkedLocation.equals("unknown")) {
                    showConfirmationView(mode, true);
                }
                ContainerActivity.blockInterraction = false;
            }
        });
        pin.startAnimation(slideUp);
    }

    /**
     * Inflates the panel on first use and styles it for the mode. It then rebinds the edit and
     * confirm buttons, so that confirm acts on the mode of the latest call. Redrawing with
     * animated set to false only restyles the panel in place.
     */
    public void showConfirmationView(final ConfirmationViewMode mode, boolean animated) {
        if (confirmationView == null) {
            confirmationView = ((ViewStub) findViewById(R.id.smartpark_confirmation_import)).inflate();
        }
        confirmationView.setVisibility(View.VISIBLE);
        findViewById(R.id.edit).setVisibility(View.VISIBLE);
        findViewById(R.id.confirm).setVisibility(View.VISIBLE);
        pin.setVisibility(View.VISIBLE);

        if (animated) {
            // Animation for the confirmation view
            final Animation slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
            slideUpAnimation.setDuration(800);
            slideUpAnimation.setFillAfter(true);
            slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    ContainerActivity.blockInterraction = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ContainerActivity.blockInterraction = false;
                    // Once the panel is in, the OK and cancel pair used for picking on the map is
                    // hidden; editParkingPlace shows it again.
                    btnOk.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            confirmationView.startAnimation(slideUpAnimation);
        }
        TextView parkingPlace = (TextView) findViewById(R.id.parking_place);

        if (parkingPlace != null) {
            // For example, floor "B1" and name "42" give the floor label, then " B1 : 42".
            parkingPlace.setText(getString(R.string.parking_place_floor) + " " + parkingPlaceFloor + " : " + parkingPlaceName);
        }
        switch (mode) {
            case LOCATION_NOT_CONFIRMED:
                ((TextView) findViewById(R.id.confirm)).setText(getString(R.string.confirm));
                // A grey background and grey text mark the place as not yet confirmed.
                parkingPlace.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.disabled_text));
                parkingPlace.setTextColor(getResources().getColor(R.color.PRITALIA_GRAY));
                ((TextView) findViewById(R.id.confirmation_title)).setText(getString(R.string.smartpark_confirmation));
                ((RippleBackground) overlayView).startRippleAnimation();
                pin.setImageDrawable(getResources().getDrawable(R.drawable.pin_white));
                // No saved time applies before confirmation, so the time label is hidden.
                parkedTime.setVisibility(View.GONE);
                break;
            case LOCATION_CONFIRMED:
                ((TextView) findViewById(R.id.confirm)).setText(getString(R.string.confirm));
                parkingPlace.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.white_rounded_button));
                parkingPlace.setTextColor(getResources().getColor(R.color.BLACK));
                ((TextView) findViewById(R.id.confirmation_title)).setText(getString(R.string.smartpark_confirmation));
                if (overlayView != null) {
                    ((RippleBackground) overlayView).stopRippleAnimation();
                }
                pin.setImageDrawable(getResources().getDrawable(R.drawable.pin_blue));
                parkedTime.setVisibility(View.VISIBLE);
                // getTimeInThePast turns the stored epoch milliseconds into a relative label; with
                // 0 this step is skipped and the previous text stays.
                if (parkedTimeValue != 0) {
                    String status = DateUtils.getTimeInThePast(getActivity(), parkedTimeValue);
                    parkedTime.setText(status);
                }
                break;
            case NAVIGATION:
                ((TextView) findViewById(R.id.confirm)).setText(getString(R.string.store_dialog_itinary));
                parkingPlace.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.white_rounded_button));
                parkingPlace.setTextColor(getResources().getColor(R.color.BLACK));
                ((TextView) findViewById(R.id.confirmation_title)).setText(getString(R.string.smartpark_confirmed));
                if (overlayView != null) {
                    ((RippleBackground) overlayView).stopRippleAnimation();
                }
                pin.setImageDrawable(getResources().getDrawable(R.drawable.pin_blue));
                parkedTime.setVisibility(View.VISIBLE);
                if (parkedTimeValue != 0) {
                    String status = DateUtils.getTimeInThePast(getActivity(), parkedTimeValue);
                    parkedTime.setText(status);
                }
                // Navigation mode also highlights the saved spot on the map.
                selectEmplacement(parkedLocation);
                break;
            default:
                break;
        }

        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editParkingPlace();
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (mode) {
                    case LOCATION_NOT_CONFIRMED:
                        // The panel is restyled without animation and nothing is saved yet; the
                        // next press on confirm saves.
                        showConfirmationView(ConfirmationViewMode.LOCATION_CONFIRMED, false);
                        break;
                    case LOCATION_CONFIRMED:
                        confirmParkingPlace();
                        break;
                    case NAVIGATION:
                        startNavigationToParkingPlace();
                        break;
                }

            }
        });

    }

    /**
     * Slides the panel out. The panel and its edit and confirm buttons are hidden only in
     * onAnimationEnd, after the 800 ms slide.
     */
    private void closeConfirmationView() {
        // Animation for the confirmation view
        final Animation slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slideUpAnimation.setDuration(800);
        slideUpAnimation.setFillAfter(true);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                ContainerActivity.blockInterraction = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                confirmationView.setVisibility(View.GONE);
                findViewById(R.id.edit).setVisibility(View.GONE);
                findViewById(R.id.confirm).setVisibility(View.GONE);
                ContainerActivity.blockInterraction = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        confirmationView.startAnimation(slideUpAnimation);
    }

    /**
     * Hands the smart-park tutorial pages to the current container fragment, which must be a
     * URContainerFragment or the cast throws.
     */
    private void showTutorialView() {

        List<LoginIncitationPageBean> listPages = LoginIncitationPageUtils.createSmartParkTutorialPages(activity);

        URContainerFragment fragment = (URContainerFragment) activity.getCurrentFragment();

        fragment.showLoginIncitation(listPages, 3);

    }

    /**
     * Closes the panel and returns to picking mode. The first-launch key is absent only until the
     * first edit, so the tutorial appears on that first edit and not after it, until preferences
     * are cleared.
     */
    private void editParkingPlace() {

        // ferme la confirmation view
        if (!settings.contains(FIRST_LAUNCH_SMARTPARK)) {
            closeConfirmationView();
            showTutorialView();
            settings.edit().putBoolean(FIRST_LAUNCH_SMARTPARK, false).apply();
        } else {
            closeConfirmationView();
        }

        // Brings back OK, cancel and the pulsing white pin, then unlocks the map so the user can
        // pan it under the fixed pin.
        btnOk.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);

        ((RippleBackground) overlayView).startRippleAnimation();
        pin.setImageDrawable(getResources().getDrawable(R.drawable.pin_white));
        parkedTime.setVisibility(View.GONE);

        toggleInterractionWithPlan(true);
    }

    /**
     * Turns the current spot from suggested into saved in a single edit, so the opening logic then
     * takes the saved-spot path.
     */
    private void saveParkingPlace() {
        // enregistre la place de parking sélectionnée
        settings.edit().remove("smartparkSuggestedPosition").putString("smartparkSavedPosition", parkedLocation)
                .putString("parkingName", parkingPlaceName)
                .putString("parkingFloor", parkingPlaceFloor)
                .apply();
        // parkedTime is written only when absent, so saving again after an edit keeps the first
        // parking time.
        if (!settings.contains("parkedTime")) {
            parkedTimeValue = System.currentTimeMillis();
            settings.edit().putLong("parkedTime", parkedTimeValue).apply();
        }
    }

    /**
     * Saves the spot, hides the pin and the time label, then leaves for the timeline after a 500
     * ms delay.
     */
    private void confirmParkingPlace() {
        saveParkingPlace();

        // Redirection vers la page d'accueil
        pin.clearAnimation();
        pin.setVisibility(View.INVISIBLE);
        parkedTime.setVisibility(View.INVISIBLE);
        showLoader();

        //Court délai avant la redirection
        showLoader();
        // A single 500 ms interval: onTick has nothing to do, and onFinish performs the redirect.
        CountDownTimer countDownTimer = new CountDownTimer(500, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The loader is removed before the main fragment is replaced by the news fragment
                // and the timeline menu entry is selected.
                removeLoader();
                ((ContainerActivity) getActivity()).changeMainFragment(new ActusFragment(), false, true);
                ((ContainerActivity) getActivity()).clickAndSelectMenuItem(MenuUtils.getMapMenuItem().get("timeline"));
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void delegateAction() {
        URContainerFragment fragment = (URContainerFragment) activity.getCurrentFragment();
        fragment.hideLoginIncitation();
    }

    /**
     * Runs when OK is pressed. It reads the camera's position, converts it with geoConvert and
     * then reads its X and Y as longitude and latitude, and asks MapUtils for the lot nearest that
     * point on the focused layer.
     */
    @OnClick(R.id.btn_ok)
    void confirmPlace() {

        VgIApplication lVgApplication = mSurfaceView.getApplication();
        VgICamera lCamera = lVgApplication.editEngine().editCamera();
        VgPosition cameraPostion = lCamera.getPosition();
        VgPositionToolbox lPositionToolbox = mSurfaceView.getApplication().editEngine().getPositionToolbox();
        lPositionToolbox.geoConvert(cameraPostion, VgSRSConstRefPtr.getNull());

        // The provider name is empty; this Location only carries coordinates for the distance
        // search.
        Location location = new Location("");
        location.setLongitude(cameraPostion.getMXOrLongitude());
        location.setLatitude(cameraPostion.getMYOrLatitude());

        String parkingLots = settings.getString("parkingLots", "");

        // The result array holds the spot identifier, name and floor at indexes 0, 1 and 2.
        String[] nearestPlace = MapUtils.calculateNearestLocation(getActivity(), parkingLots, location, mLayerAndCameraHandler.getFocusedLayerName());

        parkedLocation = nearestPlace[0];
        parkingPlaceName = nearestPlace[1];
        parkingPlaceFloor = nearestPlace[2];

        toggleInterractionWithPlan(false);

        // Once a spot has been saved, a new pick is saved at once and shown in navigation mode;
        // otherwise it is shown as confirmed and saved only when confirm is pressed.
        if (settings.contains("smartparkSavedPosition")) {
            saveParkingPlace();
            showConfirmationView(ConfirmationViewMode.NAVIGATION, true);
        } else {
            showConfirmationView(ConfirmationViewMode.LOCATION_CONFIRMED, true);
        }

        disableMapCenteringOnUserLocation();

        selectEmplacement(parkedLocation);
    }

    @OnClick(R.id.btn_cancel)
    void cancelPlace() {

        mLayerAndCameraHandler.switchToDetailedView(false);

        // An "unknown" suggestion shows the no-spot panel again; a real one reloads its name and
        // floor from preferences.
        if (settings.contains("smartparkSuggestedPosition")) {
            if (settings.getString("smartparkSuggestedPosition", "").equals("unknown")) {
                showNoEmplacementView();
            } else {
                parkedLocation = settings.getString("smartparkSuggestedPosition", "");
                parkingPlaceName = settings.getString("parkingName", "");
                parkingPlaceFloor = settings.getString("parkingFloor", "");
                showConfirmationView(ConfirmationViewMode.LOCATION_CONFIRMED, true);
                selectEmplacement(settings.getString("smartparkSuggestedPosition", ""));
            }
        } else if (settings.contains("smartparkSavedPosition")) {
            parkedLocation = settings.getString("smartparkSavedPosition", null);
            parkingPlaceName = settings.getString("parkingName", null);
            parkingPlaceFloor = settings.getString("parkingFloor", null);
            //Si l'utilisateur est sur la page de confirmation on le remene sur la page de confirmation
            showConfirmationView(ConfirmationViewMode.NAVIGATION, true);
            selectEmplacement(parkedLocation);
        } else {
            // With nothing stored, a pick made earlier in this session is shown again if there is
            // one.
            if (parkedLocation != null) {
                showConfirmationView(ConfirmationViewMode.LOCATION_CONFIRMED, true);
                selectEmplacement(parkedLocation);
            } else {
                showNoEmplacementView();
            }
        }
        // In every branch the map is locked again under the overlay.
        toggleInterractionWithPlan(false);
    }

    /**
     * Slides the no-spot panel up; its choose-manually button starts the picking flow.
     */
    private void showNoEmplacementView() {
        if (noEmplacementView == null) {
            noEmplacementView = ((ViewStub) findViewById(R.id.smartpark_no_emplacement_import)).inflate();
        }
        noEmplacementView.setVisibility(View.VISIBLE);
        // Registering even a null listener marks the view clickable, so taps on the panel do not
        // reach the map behind it.
        noEmplacementView.setOnClickListener(null);

        // Animation for the no emplacement view
        final Animation slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        slideUpAnimation.setDuration(800);
        slideUpAnimation.setFillAfter(true);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                ContainerActivity.blockInterraction = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ContainerActivity.blockInterraction = false;
            }
        });
        noEmplacementView.startAnimation(slideUpAnimation);

        findViewById(R.id.choose_manually).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Starts location updates and lets the map follow the user, then slides this panel
                // away and shows the pulsing pin in NOT_CONFIRMED mode.
                NaoServiceProvider.getInstance().registerToNaoLocationService();
                enableMapCenteringOnUserLocation();
                closeNoEmlacementView();
                initOverlayView(ConfirmationViewMode.LOCATION_NOT_CONFIRMED);
                // This runs after initOverlayView, which locks the map, so the map ends up
                // unlocked for picking.
                toggleInterractionWithPlan(true);
            }
        });

    }

    /**
     * Unlike the other slides, fill-after is not set, because the panel is set to GONE at the end
     * anyway.
     */
    private void closeNoEmlacementView() {
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slideUpAnimation.setDuration(800);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                ContainerActivity.blockInterraction = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                noEmplacementView.setVisibility(View.GONE);
                ContainerActivity.blockInterraction = false;
                // OK and cancel appear only once the panel is gone, ready to confirm the spot
                // under the pin.
                btnOk.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        noEmplacementView.startAnimation(slideUpAnimation);
    }

    /**
     * Bloque ou autorise les interactions tactiles avec le plan sous l'overlay
     */
    private void toggleInterractionWithPlan(final boolean canPlanBeMoved) {
        // Returning true consumes every touch on the overlay, so the map beneath gets none; false
        // lets touches through. overlayView must already be inflated.
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !canPlanBeMoved;
            }
        });
    }

    @Override
    public void stopNavigation() {
        super.stopNavigation();
        showConfirmationView(ConfirmationViewMode.NAVIGATION, false);
        findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Routing needs the user's current position; without it, an alert is posted on the UI thread
     * and nothing else changes.
     */
    private void startNavigationToParkingPlace() {
        if (userCurrentLocation != null) {
            pin.clearAnimation();
            pin.setVisibility(View.GONE);
            parkedTime.setVisibility(View.GONE);
            toggleInterractionWithPlan(true);
            findViewById(R.id.buttons_layout).setVisibility(View.GONE);
            // The destination field is set to the parked spot before launchNavigation runs.
            emplacementArrivee = parkedLocation;
            launchNavigation();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ScreenUtils.displayAlert(getActivity(), getString(R.string.pritalia_app_name), getString(R.string.navigation_no_position_error));
                }
            });
        }
    }
}
