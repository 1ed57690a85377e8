/*
 * Shows the centre's indoor map in a VgMySurfaceView and drives everything drawn on it: the floor
 * footer, shop colouring, pins, user avatars, camera moves and routes. The map package comes from
 * local preferences or is installed from the embedded bundle, then a newer version is looked for
 * on the network. The plain plan starts the map only after both the boutique and service lists
 * have answered; SmartPark and MeetMe start it straight away. Engine work is queued on the surface
 * view's thread and widget changes are posted to the UI thread. Geolocation broadcasts, Bluetooth
 * state and sensor readings update geolocState, the avatar and the camera.
 */
package com.pritalia.ui.fragment.plan;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.InjectView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.URConfig;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.bean.BoutiqueSummary;
import com.pritalia.datas.bean.Boutiques;
import com.pritalia.datas.bean.Categorie;
import com.pritalia.datas.bean.Service;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.polestar.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.PuissanceQuatreAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyInstructionView;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyRemoteMapManagerImpl;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyStackedLayerAndCameraHandler;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgStoreDialogView;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMyBasicApplicationController;
import com.pritalia.ui.fragment.plan.visiocore.VgMyConfigPreferences;
import com.pritalia.ui.fragment.plan.visiocore.VgMyGeometryManager;
import com.pritalia.ui.fragment.plan.visiocore.VgMyPoiListener;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.fragment.plan.visiocore.VgMyTextureLoader;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;
import butterknife.ButterKnife;
import com.pritalia.Utils;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyRemoteMapManager;
import com.pritalia.ui.fragment.plan.visiocore.Utils.InstallHelper;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.datas.Datas;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.libVisioMove.VgIModule;
import com.renlevex.libVisioMove.VgIModuleManager;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.libVisioMove;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import javax.microedition.khronos.opengles.GL10;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import butterknife.OnClick;
import com.pritalia.ui.animation.ResizeAnimation;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyAvatarDisplay;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyNavigationHelper;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyPlaceConfigurationSetter;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyRoutingHelper;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMySimulatedLocationProvider;
import com.pritalia.ui.fragment.plan.visiocore.VgMyLocationManager;
import com.pritalia.ui.utils.SearchUtils;
import com.renlevex.libVisioMove.VgErrorCode;
import com.renlevex.libVisioMove.VgIDatabase;
import java.util.concurrent.FutureTask;
import android.graphics.Color;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.ui.fragment.boutiques.BoutiqueDetailFragment;
import com.pritalia.ui.fragment.services.ServicesFragment;
import com.pritalia.ui.utils.MapUtils;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.pritalia.ui.fragment.account.LocalisationSettingsFragment;
import com.pritalia.ui.utils.ScreenUtils;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgRouteRequestStatus;
import java.util.Set;
import android.graphics.BitmapFactory;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgAnimationChannels;
import com.renlevex.libVisioMove.VgAnimationDescriptor;
import com.renlevex.libVisioMove.VgAnimationDescriptorRefPtr;
import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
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
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptor;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;
import android.hardware.SensorEvent;
import android.os.Build;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewStub;
import android.widget.RadioButton;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.widget.CustomRadioButton;
import com.renlevex.libVisioMove.VgBinaryBuffer;
import com.renlevex.libVisioMove.VgBinaryBufferConstRefPtr;
import java.io.ByteArrayOutputStream;
import java.util.Timer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.PlanFiltreItemView;
import com.renlevex.libVisioMove.VgColor;
import com.renlevex.libVisioMove.VgPlaceColorDescriptor;
import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyMapManagerListParser;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyRouteCreator;
import java.util.Stack;

/**
 * MeetMeFragment and SmartParkFragment extend this class and change its behaviour through
 * instanceof checks spread across the methods, so a change here reaches all three screens. The
 * four interfaces bring in surface size callbacks, floor and view change events from the map
 * controller, geolocation alerts and positions, and accelerometer and magnetometer readings.
 */
public class PlanFragment extends URContainerFragment implements
        VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener,
        GeolocationListener, SensorEventListener {

    static {
        // The native VisioMove library is loaded when the class is first loaded, before any
        // surface view or engine object of this class is built. If the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be initialised at
        // all.
        System.loadLibrary("VisioMove");
    }

    /**
     * State codes held in geolocState and shown by the centre button icon. centerClick steps
     * through them: from 1 the button moves to 2, from 2 to 3, and from 3 back to 1, while 0, -1
     * and -2 only stop the forced centering.
     */
    protected static final int ENABLE = 1;

    protected static final int FOLLOW = 2;
    protected static final int ERROR_BLUETOOTH = -1;
    protected static final int ERROR_POSITION = -2;
    protected static final int ORIENTATION = 3;
    private static final int NOT_ENABLE = 0;

    /**
     * Preference key for automatic visibility. updateVisibleButton and toggleUserActiveStatus read
     * the same key as the literal "mmVisibilityAuto", so the constant and those literals must stay
     * equal.
     */
    protected static final String VISIBILITY_AUTO = "mmVisibilityAuto";

    /**
     * Name under which pins are cached in the texture loader. addPinMarker writes the literal
     * "pin", which has the same value.
     */
    protected static final String PIN_POINAME = "pin";

    /**
     * Preference key recording that a connected user accepted localisation. Connecting the
     * geolocation service and using the centre button both depend on it for connected users, and
     * centerClick reads it as the literal "mmLocalisationAccepted".
     */
    protected static final String LOCALISATION_ACCEPTED = "mmLocalisationAccepted";

    public static final int INSTALL_MAP_BUNDLE_REQUEST = 0;

    private static final String SHARED_PREF_CONFIG_FILE = "configFile";
    /**
     * The same text is written as a literal in addMarker and isCurrentUser, where it names the
     * avatar of a user with no customer id.
     */
    private static final String USER_NOT_CONNECTED = "notConnected";

    /**
     * Shared logger for this class; the nested update callback reaches it as PlanFragment.logger.
     */
    private static final Logger logger = Logger
            .getLogger(PlanFragment.class);

    /**
     * Opened in onCreate from the "preferences" file, and only when hasPolestar() is true, so it
     * stays null otherwise. checkGeolocAvailable, initGeoloc, updateVisibleButton,
     * toggleUserActiveStatus, centerClick and addMarker all read it.
     */
    private SharedPreferences settings;

    public VgMySurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public VgMyStackedLayerAndCameraHandler getLayerAndCameraHandler() {
        return mLayerAndCameraHandler;
    }

    // magasins
    private ArrayList<BoutiqueSummary> boutiques = new ArrayList<>();
    // services
    private List<Service> services = new ArrayList<>();

    /**
     * Categories and the full boutique map returned by the server or cached in the activity.
     * loadBoutiques and loadMap replace it, and the filter panel, updateRadioButtons and
     * getAllBoutiquesWithOffers read its categories.
     */
    private Boutiques boutiquesInfo = new Boutiques();

    /**
     * Found in afterSetContentView and set to null by releaseMapObjects. Runnables passed to its
     * queueEvent run on the rendering thread, which is where this class makes its engine calls.
     */
    protected VgMySurfaceView mSurfaceView = null;

    /**
     * Floor buttons in footer order, rebuilt by initFloorFooter. mapUnderline holds the underline
     * of the button at the same index, and both lists are always read together by position.
     */
    private ArrayList<Button> mapButtons = null;

    private ArrayList<View> mapUnderline = null;

    /**
     * Created in setupAppBlocks for the plain plan only. MeetMe and SmartPark leave it null, so
     * every use below checks for null first.
     */
    private VgStoreDialogView mStoreDialogView = null;

    /**
     * Created when the first pin is added and emptied by deletePinMarkers. A pin is kept here only
     * when its point is valid.
     */
    private List<VgPointRefPtr> mPinPoints = null;

    /**
     * Reverse of layerNames for this instance, from layer name to index. Filled in loadMap and
     * read by layerChangedTo and selectEmplacement.
     */
    private HashMap<String, Integer> layerPositions = null;

    /**
     * Set in onCreate only when hasPolestar() is true. BluetoothAdapter.getDefaultAdapter returns
     * null on a device without Bluetooth.
     */
    protected BluetoothAdapter madapter;

    /**
     * Created in setupAppBlocks only when VisioMove is valid and the map has at least one layer,
     * so it can stay null; onSurfaceChanged, configureStackedLayerAndCameraHandler and the debug
     * panel check for that.
     */
    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler = null;

    /**
     * Created on the first update check in loadMapFromNetwork and reused by later checks; released
     * in releaseMapObjects.
     */
    protected VgMyRemoteMapManagerImpl mVgMyRemoteMapManager = null;

    /**
     * Created in createLocalObjects, and again on demand by addMarker and addPinMarker when it is
     * null. It caches images and markers by name, so a name's first image stays until the loader
     * is released.
     */
    protected VgMyTextureLoader mTextureLoader = null;

    protected VgMyGeometryManager mGeometryManager = null;

    /**
     * Built on the rendering thread in loadMap and configured there before setup. Many UI-thread
     * methods call it without a null check, so they rely on the map having started loading.
     */
    protected VgMyBasicApplicationController mBasicAppController = null;

    /**
     * Static, so every instance shares one map and a reload clears it in place. Maps index i to
     * the name of the i-th layer returned by the engine's layer manager.
     */
    public static HashMap<Integer, String> layerNames = null;

    /**
     * True until loadMap has logged the SDK version once for this instance.
     */
    protected boolean mIsStartUp = true;

    /**
     * Rebuilt in onResume and cleared in onPause. The surface touch listener calls it, which is
     * why that listener is removed on pause too.
     */
    private GestureDetector mMyGestureDetector = null;

    /**
     * Last position received. null means no usable fix: checkGeolocAvailable clears it on errors,
     * and launchNavigation, navigateToEmplacement and the centering helpers test it before acting.
     */
    protected Location userCurrentLocation;

    /**
     * Set true at the end of a successful loadMap setup. onLocationChanged and
     * getLayerAltitudeForLocationZ do nothing with the map until it is true.
     */
    protected boolean isMapLoaded;

    /**
     * When true, every position fix recentres the camera on the user. Touching the map, choosing a
     * floor, selecting a place or pressing the centre button in an error state turns it off.
     */
    private boolean forceCenteringOnUserPosition = true;

    /**
     * Map configuration in use. Replaced by chargementPlanRenlevex, by installFinished and by a
     * verified download; listFinished compares its version with the server's entry.
     */
    private VgMyConfigPreferences mConfigPreferences;

    /**
     * Result of the last GeolocationService.connectService call. onPause and onResume change the
     * power requirement only when it is true.
     */
    private boolean initiated;

    /**
     * Built once by getSinusoidalFuncDesc and then shared by every pulse animation of this
     * instance.
     */
    private VgSinusoidalVectorOffsetFunctorDescriptorRefPtr mSinusoidalFuncDescr = null;

    /**
     * One adapter per floor column of the MeetMe overlay, keyed by layer name. Filled by
     * initFloorFooter and emptied by reinitializePuissanceQuatreAdapters.
     */
    protected HashMap<String, PuissanceQuatreAdapter> puissanceQuatreAdapters = new HashMap<String, PuissanceQuatreAdapter>();

    /**
     * Set by the reset button of the filter panel or through setIsCriteriaInitialized, and cleared
     * at the end of filterShops.
     */
    private boolean isCriteriaInitialized;

    /**
     * When true, initGeoloc connects without looking at Bluetooth and checkGeolocAvailable skips
     * the adapter test.
     */
    private boolean emulated = false;

    /**
     * Guard for toggleViewFading, true from the start to the end of a fade.
     */
    private boolean isAnimationInProgress = false;

    /**
     * These three flags record which asynchronous loads have answered. The map waits for boutiques
     * and services, and the offer lists need both news items and boutiques.
     */
    private boolean isActusLoaded;

    private boolean isBoutiquesLoaded;

    private boolean isServicesLoaded;

    /**
     * Inflated once and reused by onCreateView across view recreations; findViewById searches only
     * inside it.
     */
    protected View contentView;

    /**
     * The centre button. setGeolocState changes its icon to match the current state, and
     * centerClick reacts to that state.
     */
    @InjectView(R.id.btn_position_center)
    protected ImageView mcenterBtn;

    @InjectView(R.id.map_footer_contact_actions)
    protected LinearLayout mapFooterContactActions;

    @InjectView(R.id.btn_visible)
    protected ImageView mvisibleBtn;

    @InjectView(R.id.map_footer)
    protected LinearLayout mapFooter;

    @InjectView(R.id.btn_contact)
    protected ImageView mcontactBtn;

    /**
     * Footer with one button per floor, plus the stack button outside SmartPark.
     * animateFloorButtons shows it when the selector opens and hides it when it closes.
     */
    @InjectView(R.id.map_footer_floors)
    protected LinearLayout mapFooterFloors;

    @InjectView(R.id.floor_selector)
    protected RelativeLayout floorSelector;

    /**
     * The floor selector button. Its measured size is saved when the footer opens and is animated
     * back to that size when it closes.
     */
    @InjectView(R.id.btn_floor_selector)
    protected ImageView btnFloorSelector;

    @InjectView(R.id.txt_floor_selector)
    protected TextView txtFloorSelector;

    /**
     * Index of the floor on screen, or -1 before any floor is known. changeFloor compares against
     * it but does not write it; loadMap and layerChangedTo do.
     */
    protected int currentFloor = -1;

    @InjectView(R.id.btn_cancel)
    protected ImageView btnCancel;

    @InjectView(R.id.btn_ok)
    protected ImageView btnOk;

    @InjectView(R.id.stop_navigation)
    protected Button stopNavigation;

    @InjectView(R.id.background_translucent)
    protected View puissanceQuatreBackground;

    /**
     * Overlay holding the MeetMe columns. initFloorFooter gives it a left margin of one column
     * width so the columns line up with the floor buttons.
     */
    @InjectView(R.id.puissance_quatre_layout)
    protected LinearLayout puissanceQuatreLayout;
    /**
     * Place key to select once the map has loaded. loadMap selects it on the UI thread and then
     * sets it to null.
     */
    protected String emplacementToSelect = null;

    /**
     * Start and arrival place keys for navigation. Each may hold several ids joined by ';', and
     * launchNavigation reduces each to the first id the map knows.
     */
    protected String emplacementDepart = null;
    protected String emplacementArrivee = null;

    /**
     * Place name from the arguments, used by chargementPlanRenlevex to find the arrival location
     * by boutique or service name.
     */
    private String emplacementToSelectLabel = null;
    /**
     * True from launchNavigation until stopNavigation's queued cleanup runs. While true, closing a
     * panel keeps the toolbar hidden and position fixes refresh the route.
     */
    private boolean isNavigationMode;

    /**
     * Built on first use by filterListBoutiquesByEmplacement, with one boutique copy per location.
     */
    private ArrayList<Object> listAllBoutiqueEmplacements;

    /**
     * The engine's "Map" module, set in loadMap when that module exists. Colouring, place lookups
     * and layer height queries all go through it.
     */
    private VgIMapModule lMapModule = null;

    /**
     * Number of layers in the loaded map. The footer, the column widths and the floor range checks
     * use it.
     */
    private int nbFloors;

    /**
     * True while updateFloorLabel's fade chain runs. Resetting it makes the next callback of that
     * chain stop without changing the icon.
     */
    private boolean btnFloorAnimated;

    /**
     * Selector size saved when the floor footer opens, used to size the selector back when the
     * footer closes.
     */
    float btnFloorSelectorInitialWidth;
    float btnFloorSelectorInitialHeight;

    /**
     * Static, so it is read from the centre configuration once per process and reused by every
     * later instance.
     */
    private static String geolocIndoorType = null;

    /**
     * One of the state codes above. It is written only inside the runnable that setGeolocState
     * posts to the UI thread.
     */
    protected int geolocState;

    /**
     * From the MAP_PLACE_PICTO argument. When true, selectAndColorizeEmplacement puts a green pin
     * on the place instead of colouring it.
     */
    private boolean isEmplacementPicto;

    /**
     * News items loaded by loadActusBoutiques. The offer lists and getOffers search them by event
     * code.
     */
    private Actualites listOffers;
    /**
     * Bluetooth state receiver, created and registered in onCreate, registered again in onResume,
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Found in onCreate. getDefaultSensor returns null on a device without that sensor.
     */
    private Sensor accelerometer;
    private Sensor magnetometer;

    /**
     * Latest accelerometer and magnetometer values. onSensorChanged computes a heading only once
     * both have been set.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;

    private SensorManager mSensorManager;

    /**
     * Last accepted heading in degrees, in (0, 360], changed only by steps of at least 5 degrees.
     * centerMapToPosition uses it as the camera heading.
     */
    private double rotationDegree;

    private TextView debugText;

    private View debugView;

    /**
     * The task started by acquireDebugInfo; cancelling it stops the panel refresh.
     */
    private TimerTask debugTask;

    /**
     * Receives the geolocation service broadcasts and passes them to onLocationChanged or
     * onAlertChanged.
     */
    private BroadcastReceiver geolocReceiver;

    /**
     * Blinking "locating" message. The view and its animation are looked up on first use and then
     * cached.
     */
    private Animation blinkAnimation;
    private TextView blinking_notification;

    /**
     * False while a multi-floor route animation plays, so position fixes do not recompute the
     * route in the middle of it.
     */
    private boolean canNavigationRefreshed;
    private LinearLayout categoriesLayout;
    private TextView classicButton;
    private TextView fidelityButton;
    /**
     * Place ids coloured by the last filter or selection. filterShops clears their colour before
     * applying a new filter, and onResume shows the reset button while it is not empty.
     */
    private VgStringVector colorizedPlaceIds;
    /**
     * Set when the fragment opens with arguments. loadMap then forces the detailed view, and
     * checkGeolocAvailable does not show the blinking message.
     */
    private boolean comeFromFicheDetail;
    private boolean comeToSmartPark;
    /**
     * Keeps each Picasso target reachable until its image arrives, because Picasso only holds
     * targets through weak references.
     */
    private Map<String, ImgTarget> imgTargetMap;
    /**
     * Navigation instruction overlay. It stays null unless the navigation module exists and
     * conf_centre_map_display_instructions is true.
     */
    private VgMyInstructionView lInstructionView;
    private ListView listViewFilteredBoutiques;

    /**
     * Avatar state per customer id: the round bitmap here, then the click listener per point, the
     * map point per id, the ids waiting for a texture swap and the last requested image URL.
     */
    private HashMap<String, Bitmap> mAvatarBitmaps;
    protected HashMap<VgPointRefPtr, VgMyPoiListener> mAvatarListeners;
    private HashMap<String, VgPointRefPtr> mAvatarPoints;
    private ArrayList<String> mAvatarsToUpdate;
    private HashMap<String, String> mAvatarsUrl;

    /**
     * Place descriptors found by the last getEmplacementsFromList call, in the same order as the
     * ids it returned.
     */
    private List<VgPlaceDescriptor> selectedEmplacements;
    /**
     * Ids of the place selected from the arguments or a search. clearBoutiqueColor resets their
     * colour and empties the vector.
     */
    private VgStringVector selectedEmplacementsIds;
    private View smartMapFilterView;
    private View smartMapNavigationView;
    private EditText startPosition;
    private Animation toBottom;
    private Animation toTop;
    private ImageView upArrow;

    /**
     * Boutiques with fidelity offers, with classic offers, and with either. Each is filled by its
     * getBoutiquesWith method, and their categories feed the filter panel.
     */
    private Boutiques listBoutiquesFid = new Boutiques();
    private Boutiques listBoutiquesClassic = new Boutiques();
    private Boutiques listBoutiquesClassicAndFid = new Boutiques();
    /**
     * Category to the location strings of its boutiques, read by getCheckedCategoriesEmplacements
     * when categories are checked.
     */
    private HashMap<Categorie, List<String>> mapCategoriesEmplacements = new HashMap<>();

    /**
     * Forwards the geolocation service broadcasts to this fragment's listener methods. onCreate
     * registers it for the service's data action.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with a location extra is handled as a position even if it also carries an
            // alert; the alert is then ignored.
            if (intent.hasExtra("location")) {
                Location location = intent
                        .getParcelableExtra("location");
                onLocationChanged(location);
            } else if (intent.hasExtra("alert")) {
                String alert = intent.getStringExtra("alert");
                onAlertChanged(alert);
            }
        }
    }

    // Crops a loaded customer avatar to a circle and queues it for display on the map
    private final class ImgTarget implements Target {
        /**
         * Customer id whose bitmap this target fills.
         */
        private String customerId;

        public ImgTarget(String customerId) {
            this.customerId = customerId;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // One bitmap is kept per customer. The previous one is recycled before the new round
            // copy takes its place.
            Bitmap oldBitmap = mAvatarBitmaps.get(customerId);
            if (oldBitmap != null) {
                oldBitmap.recycle();
            }
            Bitmap roundBitmap = ImageUtils.cutRoundBitmap(bitmap);
            mAvatarBitmaps.put(customerId, roundBitmap);
            // No texture changes here. addMarker swaps the marker's image the next time it runs
            // for this customer, then removes the id from the list.
            mAvatarsToUpdate.add(customerId);
            logger.d("Bitmap Loaded for customerId " + customerId);
        }

        /**
         * A failed load keeps the previous bitmap and queues nothing, so the marker keeps its
         * current image.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything after setHasOptionsMenu runs only when hasPolestar() is true; otherwise the
        // receivers, sensors, preferences and avatar maps are never created.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (hasPolestar()) {

            // MeetMe gets a fully transparent overlay toolbar as soon as it is created.
            if (this instanceof MeetMeFragment) {
                ((ContainerActivity) getActivity()).setToolbarOverlay();
                ((ContainerActivity) getActivity()).setToolbarTransparency(0x00);
            }

            settings = getActivity().getSharedPreferences(
                    "preferences", Context.MODE_PRIVATE);
            // The avatar maps start empty and are filled by addContactImage, ImgTarget and
            // addMarker.
            mAvatarPoints = new HashMap<>(0);
            mAvatarListeners = new HashMap<>(0);
            mAvatarBitmaps = new HashMap<>(0);
            mAvatarsUrl = new HashMap<>(0);
            mAvatarsToUpdate = new ArrayList<>(0);

            madapter = BluetoothAdapter.getDefaultAdapter();
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Turning Bluetooth on hides the notification, rechecks geolocation and
                    // reconnects the service. Turning it off only rechecks, which sets the state
                    // to -1.
                    if (intent.getAction().equals(
                            BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        final int state = intent
                                .getIntExtra(BluetoothAdapter.EXTRA_STATE,
                                        BluetoothAdapter.ERROR);
                        if (state == BluetoothAdapter.STATE_ON) {
                            hideNotif();
                            checkGeolocAvailable(true);
                            if (hasPolestar()) {
                                // An anonymous user connects right away, while a connected user
                                // must first have accepted localisation.
                                if (!ContainerActivity.isUserConnected() || settings.getBoolean(LOCALISATION_ACCEPTED, false)) {
                                    initiated = GeolocationService.getInstance()
                                            .connectService(getActivity(), false);
                                }
                            }
                        } else if (state == BluetoothAdapter.STATE_OFF) {
                            checkGeolocAvailable(true);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED);
            // Listens for Bluetooth being switched on or off while the fragment exists.
            getActivity().registerReceiver(mReceiver, filter);

            geolocReceiver = new MyBroadcastReceiver();
            IntentFilter geolocFilter = new IntentFilter();
            geolocFilter.addAction("com.pritalia.service.GEOLOCATION_SERVICE_DATA");
            // Receives the positions and alerts broadcast by the geolocation service.
            getActivity().registerReceiver(geolocReceiver, geolocFilter);


            // The sensors are only looked up here. onResume registers them and onPause unregisters
            // them.
            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen restores an opaque toolbar without overlay for the next screen.
        super.onPause();
        ((ContainerActivity) getActivity()).restoreToolBar();
        ((ContainerActivity) getActivity()).removeToolbarOverlay();
        ((ContainerActivity) getActivity()).getToolbarState().isOverlay = false;
        ((ContainerActivity) getActivity()).setToolbarTransparency(0xFF);

        String lastAlert = GeolocationService.getInstance().getLastAlert();
        // With initiated true, status 2 and a site or car park entry as last alert, the power
        // requirement goes to 1 here; onResume sets it to 3 under the same conditions.
        if (initiated && (GeolocationService.getInstance().getLastStatus() == 2)) {
            if (NaoServiceProvider.Alert.ENTER_SITE.equals(lastAlert) || NaoServiceProvider.Alert.ENTER_PARK.equals(lastAlert)) {
                NaoServiceProvider.getInstance().setPowerRequirement(1);
            }
        }

        // Rendering and touch handling stop together. onResume installs a new detector and
        // listener, so no old detector is kept.
        if (mSurfaceView != null) {
            mMyGestureDetector = null;
            mSurfaceView.setOnTouchListener(null);
            mSurfaceView.pauseRendering();
            mSurfaceView.onPause();
        }
        ((ContainerActivity) getActivity()).hideReinitializeButton();
        ((ContainerActivity) getActivity()).hideFilterButton();
        // Stops heading updates while the screen is hidden.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While a panel or the instruction view is open the toolbar stays hidden, because those
        // views take its place.
        if (((smartMapFilterView != null && smartMapFilterView.getVisibility() == View.VISIBLE) || (smartMapNavigationView != null && smartMapNavigationView.getVisibility() == View.VISIBLE))
                || (lInstructionView != null && lInstructionView.isVisible())) {
            ((ContainerActivity) getActivity()).hideToolbar();
        }
        ((ContainerActivity) getActivity()).setToolbarOverlay();
        ((ContainerActivity) getActivity()).getToolbarState().isOverlay = true;
        ((ContainerActivity) getActivity()).setToolbarTransparency(0x00);
        // The reset button comes back only while a colouring is active.
        if (colorizedPlaceIds != null && colorizedPlaceIds.size() > 0) {
            ((ContainerActivity) getActivity()).showReinitializeButton();
        }

        // The filter button needs has_smartmap and at least one boutique with an offer or one
        // category.
        if (getResources().getBoolean(R.bool.has_smartmap) && (!listBoutiquesClassicAndFid.getBoutiques().isEmpty() || !boutiquesInfo.getCategories().isEmpty())) {
            ((ContainerActivity) getActivity()).showFilterButton();
        }

        if (geolocIndoorType == null) {
            geolocIndoorType = URConfig.getInstance(getActivity()).getCentre().getGeolocIndoorType();
        }

        // Unregistering first means repeated resumes leave exactly one registration, so each event
        // arrives once.
        if ("polestar".equals(geolocIndoorType)) {
            GeolocationService.getInstance().unregisterListener(this);
            GeolocationService.getInstance().registerListener(this);
        }

        if (hasPolestar()) {
            IntentFilter filter = new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(mReceiver, filter);
        }

        // Gestures are handled only while a surface view exists.
        if (mSurfaceView != null) {
            mMyGestureDetector = new GestureDetector(getActivity(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            // A single tap on the map closes an open floor footer and sends the
                            // selector back onto the current floor.
                            if (mapFooterFloors.getVisibility() == View.VISIBLE) {
                                animateFloorButtons(false, currentFloor);
                            }
                            if (PlanFragment.this instanceof MeetMeFragment) {
                                MeetMeFragment fragment = (MeetMeFragment) PlanFragment.this;
                                String action = fragment.getSelectedContactAction();
                                // In MeetMe a tap hides the user bubbles, unless the selected
                                // action is "suivre" or "rejoindre".
                                if (StringUtils.isEmpty(action) || (!action.equals("suivre") && !action.equals("rejoindre"))) {
                                    hideMeetMeBubble();
                                }
                            }
                            return super.onSingleTapUp(e);
                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                            return super.onScroll(e1, e2, distanceX, distanceY);
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            super.onLongPress(e);
                            // A long press opens the debug panel only when the text of the DEV
                            // build type equals "release".
                            if ("release".equals(Const.BuildType.DEV.toString())) {
                                toggleDebugView();
                            }
                        }
                    });
            // The touch listener is handed to the surface view through addOnCreateRunnable instead
            // of being set directly here.
            Runnable touchSetupRunnable = new Runnable() {
                @Override
                public void run() {
                    mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (v != null && event != null) {
                                mMyGestureDetector.onTouchEvent(event);
                                // Touching the map while it follows the user drops the state to 1
                                // and stops forced centering.
                                if (geolocState == FOLLOW || geolocState == ORIENTATION) {
                                    disableMapCenteringOnUserLocation();
                                }
                            }
                            // Every event still reaches the surface view's own onTouch, so panning
                            // and zooming keep working.
                            return mSurfaceView.onTouch(v, event);
                        }
                    });
                }
            };
            mSurfaceView.addOnCreateRunnable(touchSetupRunnable);
            mSurfaceView.resumeRendering();
            mSurfaceView.onResume();
            if (hasPolestar()) {
                // A heading needs both sensors. onSensorChanged only uses their values in state 3.
                mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
        // Same conditions as in onPause; while the map is visible the power requirement is raised
        // to 3.
        String lastAlert = GeolocationService.getInstance().getLastAlert();
        if (initiated && (GeolocationService.getInstance().getLastStatus() == 2)) {
            if (NaoServiceProvider.Alert.ENTER_SITE.equals(lastAlert) || NaoServiceProvider.Alert.ENTER_PARK.equals(lastAlert)) {
                NaoServiceProvider.getInstance().setPowerRequirement(3);
            }
        }

    }

    /**
     * Connects the geolocation service when Bluetooth is on or emulated and the user may be
     * located, then updates the state icon in every case.
     */
    public void initGeoloc() {
        // A null madapter means no Bluetooth, so without emulation the service is not connected
        // here.
        if (emulated
                || (madapter != null && madapter.isEnabled() && (!ContainerActivity.isUserConnected() || settings.getBoolean(LOCALISATION_ACCEPTED, false)))) {
            initiated = GeolocationService.getInstance()
                    .connectService(getActivity(), false);
        }
        // Also runs when the connection was skipped, so the icon shows why the user cannot be
        // located.
        checkGeolocAvailable(true);
    }

    /**
     * Touches views directly, so callers must be on the UI thread. The view and animation are
     * cached after the first call.
     */
    private void showNotificationGeolocInProgress() {
        if (getActivity() != null) {
            if (blinkAnimation == null) {
                blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
            }
            if (blinking_notification == null) {
                blinking_notification = (TextView) findViewById(R.id.meetme_info_message);
            }
            blinking_notification.setText(getString(R.string.meetme_loading_position));
            blinking_notification.setTextColor(getResources().getColor(R.color.WHITE));
            blinking_notification.setVisibility(View.VISIBLE);
            blinking_notification.startAnimation(blinkAnimation);
        }
    }

    /**
     * Does nothing if the message was never shown, since blinking_notification is then still null.
     */
    private void hideNotificationGeolocInProgress() {
        if (blinking_notification != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blinking_notification.clearAnimation();
                    blinking_notification.setVisibility(View.INVISIBLE);
                }
            });
        }
    }



	/**
	 * loadMap's contact centering passes false, so the blinking message does not appear there.
	 */
	public void checkGeolocAvailable(boolean showLocalizingNotification) {
		// The emulation branch only swaps the icon and may show the notification; it never sets
		// geolocState, and the Bluetooth check below still runs and can overwrite the icon.
		if (settings.getBoolean("locationEmulation", false) && userCurrentLocation == null) {
			mcenterBtn.setImageResource(R.drawable.ico_geoloc_off);
			if (showLocalizingNotification && !comeFromFicheDetail) {
				showNotificationGeolocInProgress();
			}
		}
		// Emulation skips the Bluetooth check. When emulated is false, madapter must be non-null
		// here.
		if (emulated || madapter.isEnabled()) {
			// The last alert stored by the geolocation service selects one of the three cases
			// below.
			String lastAlert = GeolocationService.getInstance().getLastAlert();

			// Leaving the site clears the state: error icon, the user's own marker removed and the
			// user marked inactive, location cleared, and any open instruction view closed.
			if (NaoServiceProvider.Alert.EXIT_SITE.equals(lastAlert)) {
				setGeolocState(ERROR_POSITION);
				hideNotificationGeolocInProgress();

				if (ContainerActivity.getConnectedUser() != null) {
					deleteMarker(ContainerActivity.getConnectedUser().getCustomerId());
					// Marking the user inactive also refreshes the menu header.
					toggleUserActiveStatus(false);
				}

				userCurrentLocation = null;

				if (lInstructionView != null) {
					lInstructionView.closeView();
				}
			} else if (NaoServiceProvider.Alert.ENTER_SITE.equals(lastAlert) ||
					NaoServiceProvider.Alert.ENTER_PARK.equals(lastAlert)) {
				// A user who already has a position keeps the current state. Only a user with no
				// position yet drops to 0 ("in progress").
				if (userCurrentLocation == null) {
					setGeolocState(NOT_ENABLE);
					if (showLocalizingNotification && !comeFromFicheDetail) {
						showNotificationGeolocInProgress();
					}
				}
			} else {
				// Any other alert, including none received yet, counts as an error and clears the
				// known location.
				setGeolocState(ERROR_POSITION);
				hideNotificationGeolocInProgress();
				userCurrentLocation = null;
			}
		} else {
			// Bluetooth off only sets state -1 and hides the notification. The last known location
			// is kept.
			setGeolocState(ERROR_BLUETOOTH);
			hideNotificationGeolocInProgress();
		}

	}


	protected void updateVisibleButton() {
		// A preference that was never set switches auto-visibility off, but only in
		// MeetMeFragment. Other subclasses keep their current eye icon.
		if (!settings.contains("mmVisibilityAuto")) {
			if (this instanceof MeetMeFragment) {
				((MeetMeFragment) this).setVisibilityAutoOn(false);
			}
		} else {
			if (settings.getBoolean("mmVisibilityAuto", false)) {
				mvisibleBtn.setImageResource(R.drawable.ico_eye_on);
			} else {
				mvisibleBtn.setImageResource(R.drawable.ico_eye_off);
			}
		}
	}


	/**
	 * Does nothing without a connected user. Otherwise it updates the user's active flag and
	 * refreshes the menu header on the UI thread.
	 */
	public void toggleUserActiveStatus(boolean isActive) {
		if (ContainerActivity.getConnectedUser() != null) {
			if (isActive) {
				// Activation needs the visibility preference to exist and be true. Deactivation
				// always applies.
				if (settings.contains("mmVisibilityAuto") &&
						settings.getBoolean("mmVisibilityAuto", false)) {
					ContainerActivity.getConnectedUser().setActive(true);
				}
			} else {
				ContainerActivity.getConnectedUser().setActive(false);
			}
			// The header refresh goes through the UI thread so the method works from any thread.
			// The activity may be gone by the time the runnable runs, hence the null check.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						((ContainerActivity) getActivity()).updateMenuHeader();
					}
				}
			});
		}
	}



	/**
	 * Désactive le centrage automatique du plan sur la position de l'utilisateur
	 */
	protected void disableMapCenteringOnUserLocation() {
		// Without a known location the state and icon are left alone; only the centering flag
		// changes.
		if (userCurrentLocation != null) {
			setGeolocState(ENABLE);
		}
		forceCenteringOnUserPosition = false;
	}


	/**
	 * Réactive le centrage automatique du plan sur la position de l'utilisateur
	 */
	protected void enableMapCenteringOnUserLocation() {
		if (userCurrentLocation != null) {
			setGeolocState(FOLLOW);
		}
		forceCenteringOnUserPosition = true;
	}


	/**
	 * Réactive le centrage automatique du plan sur la position de l'utilisateur, en suivant son orientation
	 */
	protected void enableMapCenteringOnUserLocationWithOrientation() {
		if (userCurrentLocation != null) {
			setGeolocState(ORIENTATION);
		}
		forceCenteringOnUserPosition = true;
	}


	/**
	 * Met à jour l'état de géolocalisation et l'icône du bouton de centrage :
	 * -2 erreur, -1 bluetooth désactivé, 0 en cours, 1 manuel, 2 suivi, 3 suivi avec orientation
	 */
	protected void setGeolocState(final int state) {
		// geolocState is written inside the posted runnable, so reading it right after this call
		// can still return the old value. Values outside -2..3 change neither the state nor the
		// icon.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (state) {
					case ERROR_BLUETOOTH:
						geolocState = ERROR_BLUETOOTH;
						mcenterBtn.setImageResource(R.drawable.ico_geoloc_error_bluetooth);
						break;
					case ERROR_POSITION:
						geolocState = ERROR_POSITION;
						mcenterBtn.setImageResource(R.drawable.ico_geoloc_error);
						break;
					case ENABLE:
						geolocState = ENABLE;
						mcenterBtn.setImageResource(R.drawable.ico_geoloc_on);
						break;
					case FOLLOW:
						geolocState = FOLLOW;
						mcenterBtn.setImageResource(R.drawable.ico_geoloc_follow);
						break;
					case ORIENTATION:
						geolocState = ORIENTATION;
						mcenterBtn.setImageResource(R.drawable.ico_geoloc_orientation);
						break;
					case NOT_ENABLE:
						geolocState = NOT_ENABLE;
						mcenterBtn.setImageResource(R.drawable.ico_geoloc_off);
						break;
				}
			}
		});
	}


	/**
	 * Hides the info bubble of every avatar that has a click listener. Only other users' avatars
	 * get one, so the own avatar is not touched.
	 */
	protected void hideMeetMeBubble() {
		for (VgPointRefPtr vgPointRefPtr : mAvatarListeners.keySet()) {

			VgMyPoiListener vgMyPoiListener = mAvatarListeners.get(vgPointRefPtr);
			if (vgMyPoiListener != null && vgMyPoiListener.getBubbleView() != null) {
				vgMyPoiListener.getBubbleView().hide();
			}
		}

	}


	/**
	 * Each open element is closed in turn: filter panel, navigation panel, store dialog and floor
	 * footer. true tells the activity the back press was handled here and must not go further.
	 */
	@Override
	public boolean overrideBackPressed() {
		boolean override = false;

		if (smartMapFilterView != null && smartMapFilterView.getVisibility() == View.VISIBLE) {
			closeSmartMapFilterView();
			override = true;
		}

		if (smartMapNavigationView != null && smartMapNavigationView.getVisibility() == View.VISIBLE) {
			closeSmartMapNavigationView();
			override = true;
		}


		if (mStoreDialogView != null && mStoreDialogView.isVisible()) {
			mStoreDialogView.hide();
			override = true;
		}

		// An open floor footer closes back onto the current floor.
		if (mapFooterFloors.getVisibility() == View.VISIBLE) {
			animateFloorButtons(false, currentFloor);
			override = true;
		}
		return override;
	}


	/**
	 * Fixed screen name "Maps" reported for this fragment.
	 */
	@Override
	protected String getCapptainActivityName() {
		return "Maps";
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept for the fragment's lifetime. Injection and afterSetContentView
		// run only on the first call.
		if (contentView == null) {
			contentView = inflater.inflate(getMainLayoutId(), container, false);
			ButterKnife.inject(this, contentView);
			afterSetContentView();
		} else if (contentView != null && contentView.getParent() != null) {
			// The retained view is still attached to its former parent, so it is detached before being reused.
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}


	@Override
	public View findViewById(int id) {
		// Returns null until onCreateView has inflated the layout.
		return (contentView == null ? null : contentView.findViewById(id));
	}


	@Override
	protected void afterSetContentView() {
		// The user's own picture starts loading now, so a round avatar may be ready when the first
		// position is drawn.
		if (hasPolestar()) {
			if (getUtilisateur() != null && getUtilisateur().getProfilePicture() != null) {
				String url = getUtilisateur().getProfilePicture().getUrl();
				if (url != null) {
					addContactImage(getUtilisateur().getCustomerId(), url);
				}
			}

		} else {
			mcenterBtn.setVisibility(View.GONE);
		}

		// The map view must be found before any load path below, since loadMap and the update
		// check use it.
		mSurfaceView = (VgMySurfaceView) findViewById(R.id.visio_mapview);

		// Any non-empty arguments mark the screen as opened from a detail sheet, even when the
		// place keys are missing. In that case emplacementToSelect can be null.
		if (getArguments() != null && getArguments().size() > 0) {
			emplacementToSelect = getArguments().getString("MAP_PLACE_KEY");
			emplacementToSelectLabel = getArguments().getString("MAP_PLACE_NAME");
			isEmplacementPicto = getArguments().getBoolean("MAP_PLACE_PICTO", false);
			comeFromFicheDetail = true;
			disableMapCenteringOnUserLocation();
		}

		// SmartPark replaces any place from the arguments. A notification opening selects the
		// suggested position; otherwise the saved position is selected, but only if one was
		// stored.
		if (this instanceof SmartParkFragment) {
			comeToSmartPark = true;
			SharedPreferences smartParkPreferences = getActivity().getSharedPreferences("smartpark", getActivity().MODE_MULTI_PROCESS);
			if (getArguments() != null && getArguments().containsKey("openFromNotification")) {
				emplacementToSelect = smartParkPreferences.getString("smartparkSuggestedPosition", null);
			} else if (smartParkPreferences.contains("smartparkSavedPosition")) {
				emplacementToSelect = smartParkPreferences.getString("smartparkSavedPosition", null);
			}
			disableMapCenteringOnUserLocation();
		}

		// The state starts at 1 and initiated is reset before initGeoloc is called.
		if (hasPolestar()) {
			setGeolocState(ENABLE);
			initiated = false;
			initGeoloc();
		} else {
			mcenterBtn.setVisibility(View.GONE);
		}

		// The plain plan waits for the boutique and service callbacks, which then start the map.
		// The two subclasses start the map at once without that data, so their places get no
		// names.
		if (!(this instanceof SmartParkFragment) && !(this instanceof MeetMeFragment)) {
			// chargement des données
			loadBoutiques();
			loadServices();
			loadActusBoutiques();
		} else {
			// chargement du plan
			chargementPlanRenlevex();
		}

		toTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
		// Fill-after keeps the panel at its end position once the slide finishes.
		toTop.setFillAfter(true);
		toTop.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				((ContainerActivity) getActivity()).hideToolbar();
				// Interaction stays blocked while either slide animation runs and is released in
				// onAnimationEnd.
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

		// Closing animation for the filter and navigation panels.
		toBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
		toBottom.setFillAfter(true);
		toBottom.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				ContainerActivity.blockInterraction = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation is cleared before hiding the view, because fill-after would
				// otherwise leave the view in its translated position.
				if (smartMapFilterView != null) {
					smartMapFilterView.clearAnimation();
					smartMapFilterView.setVisibility(View.GONE);
				}
				if (smartMapNavigationView != null) {
					smartMapNavigationView.clearAnimation();
					smartMapNavigationView.setVisibility(View.GONE);
				}
				// In navigation mode the toolbar stays hidden after the panels close.
				if (!isNavigationMode) {
					((ContainerActivity) getActivity()).restoreToolBar();
				}
				ContainerActivity.blockInterraction = false;
			}
		});

	}


	/**
	 * Charge le plan Renlevex (local puis, si possible, mise à jour réseau)
	 */
	protected void chargementPlanRenlevex() {
		// Every data path ends here: the second of the boutique and service callbacks, or any load
		// failure. The map name resource must be set for anything to load.
		String lMapName = getString(R.string.conf_centre_map_visio_name);
		// On vérifie que la config semble valide au niveau des préférences générales
		if (StringUtils.isEmpty(lMapName)) {
			logger.e("Le centre ne semble pas paramétré pour utiliser les plans au format Visio SDK 2.0....");
			displayErrorMessage_OnUiThread(R.string.map_error_load_configuration);
		} else {
			// on crée un objet de configuration à partir des ressources embarquées
			VgMyConfigPreferences lEmbeddedMapConfig = new VgMyConfigPreferences();
			// The embedded configuration takes its secret and version from resources, and its
			// configuration file name is empty.
			lEmbeddedMapConfig.mSecret = getResources().getInteger(R.integer.conf_centre_map_renlevex_secret);
			lEmbeddedMapConfig.mConfigurationFile = "";
			lEmbeddedMapConfig.mVersion = getString(R.string.conf_centre_map_visio_version);

			// on charge les préférences locales
			mConfigPreferences = VgMyConfigPreferences.getFromPreferences(getActivity());
			// The embedded config always has an empty configuration file name. Falling back to it
			// therefore makes loadLocalMap run a fresh install.
			if (mConfigPreferences == null || isMapVersionOlderThanVersion(mConfigPreferences.mVersion, lEmbeddedMapConfig.mVersion)) {
				// cas où on n'a pas encore de préférences locales ou lorsqu'on en a qui sont plus vieilles que celles embarquées
				mConfigPreferences = lEmbeddedMapConfig;
			}

			// lancement du chargement du plan existant en local
			loadLocalMap(mConfigPreferences);
			// et lancement de la méthode qui va vérifier s'il y a une nouvelle mise à jour coté network
			if (Utils.isInternetConnected(getActivity())) {
				// The update check runs off the UI thread, after the local load has been started.
				new Thread(new Runnable() {
					@Override
					public void run() {
						loadMapFromNetwork();
					}
				}).start();
			}

			// recherche de l'emplacement d'arrivée à partir du libellé reçu en paramètre
            if (emplacementToSelectLabel != null) {
                // The match ignores case and the first match wins. Services are searched only when
                // no boutique matched, and only the lists as filled at this moment are searched.
                for (BoutiqueSummary boutique: boutiques) {
                    // Example: a label "cafe" matches a boutique named "Cafe" and takes its
                    // location as arrival.
                    if (boutique.getName().toUpperCase()
                            .equals(emplacementToSelectLabel.toUpperCase())) {
                        emplacementArrivee = boutique.getLocation();
                        break;
                    }
                }
                if (StringUtils.isEmpty(emplacementArrivee)) {
                    for (Service service: services) {
                        if (service.getName().toUpperCase()
                                .equals(emplacementToSelectLabel.toUpperCase())) {
                            emplacementArrivee = service.getLocation();
                            break;
                        }
                    }
                }
            }
		}
	}


	/**
	 * Appeler le manager de la mise à jour de la map pour réaliser un list
	 */
	public void loadMapFromNetwork() {
		// Runs on the worker thread started by chargementPlanRenlevex, so views are only touched
		// through runOnUiThread.
		logger.d("recherche de mise à jour de la map");

		// The manager is created once and reused on later update checks.
		if (mVgMyRemoteMapManager == null) {
			// Server address, account fields and map name come from string resources. The callback
			// handles the list and download answers for that map name.
			VgMyRemoteMapManager.VgMyRemoteMapManagerConfig lConfig = new VgMyRemoteMapManager.VgMyRemoteMapManagerConfig();
			String lMapName = getString(R.string.conf_centre_map_visio_name);
			lConfig.mUsername = getString(R.string.conf_renlevex_update_username);
			lConfig.mPassword = getString(R.string.conf_renlevex_update_password);
			lConfig.mServerURL = getString(R.string.conf_renlevex_update_host);
			lConfig.mCallback = new VgMyControllerRemoteMapManagerCallback(lMapName);

			// Both paths are empty strings when external storage is unavailable.
			String lStoragePath = getPathStorage();
			String lTempPath = getPathTemp();

			// The manager works with the displayed surface view's application.
			mVgMyRemoteMapManager = new VgMyRemoteMapManagerImpl(PlanFragment.this, mSurfaceView.getApplication(),
					lConfig, lStoragePath, lTempPath);
		}
		// A false return means the list request could not be issued. The user sees both a toast
		// and the configuration error.
		if (!mVgMyRemoteMapManager.list()) {
			logger.e("erreur lors de la recherche de mise à jour de la map : pb de conf pour l'appel ws de liste");
			// this method runs on a worker thread, the toast has to be shown on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), getString(R.string.map_list_error_generic), Toast.LENGTH_LONG).show();
				}
			});
			displayErrorMessage_OnUiThread(R.string.map_error_load_configuration);
		}
	}


	/**
	 * Charger la map locale ou l'installer si elle ne l'est pas encore
	 *
	 * @param pConfig la configuration à utiliser pour charger ou installer la map
	 */
	public void loadLocalMap(VgMyConfigPreferences pConfig) {
		// on regarde si les fichiers sont déjà installés
		if (pConfig.mConfigurationFile.length() > 0) {
			// les fichiers semblent disponibles, on les charge
			loadMap(pConfig);
		} else {
			// installer la map pour la premiére fois
			Intent lIntent = new Intent(getActivity(), InstallHelper.class);
			// This name must match the preferences file read back in installFinished.
			lIntent.putExtra("preferenceID", "preferenceFile");
			// A first install happens when no installed configuration file is known yet.
			logger.d("premiere installation de la map....");
			// SmartPark shows no loader, yet removeLoader is still called when the install
			// finishes.
			if (!(this instanceof SmartParkFragment)) {
				showLoader();
			}
			// The listener runs once the install ends, and calls removeLoader first whatever the
			// result.
			InstallHelper installHelper = new InstallHelper(getActivity(), new InstallHelper.MapInstallListener() {
				@Override
				public void installFinished(int resultCode, Intent data) {
					removeLoader();
					if (resultCode == Activity.RESULT_OK) {
						logger.d("installation terminée");
						// If the installer stored no config name, "vg_config.xml" is used.
						SharedPreferences lPrefs = getActivity().getSharedPreferences("preferenceFile", Activity.MODE_PRIVATE);
						// la map a été installée, on récupère le fichier de configuration installé
						mConfigPreferences.mConfigurationFile = lPrefs.getString("vg_config_xml", "vg_config.xml");
						// on vérifie qu'on a bien touts les fichiers de la version
						if (verifyMyMap(mConfigPreferences)) {
							// la map a été vérifiée, on sauve la map dans les préférences
							mConfigPreferences.save(getActivity());
							// et on continue le chargement
							loadMap(mConfigPreferences);
						}
					} else {
						logger.e("erreur lors de l'installation");
						displayErrorMessage_OnUiThread(R.string.map_error_unzip);
					}
				}
			});
			// The install runs asynchronously. Loading continues only from installFinished, and
			// only after verifyMyMap succeeds.
			installHelper.startInstall(lIntent);

		}
	}




    /**
     * Loads the configuration into the displayed surface view and sets up the map, floors, footer
     * and initial view. Called from loadLocalMap, installFinished, and after the user accepts a
     * downloaded map.
     */
    public void loadMap(final VgMyConfigPreferences pConfig) {

        // Parking data is saved from the configuration file before the map starts.
        InstallHelper.saveParkingLots(getActivity(), pConfig.mConfigurationFile);
        // Registers the fragment for surface callbacks such as onSurfaceChanged, then makes the
        // view visible.
        mSurfaceView.addSurfaceViewListener(this);
        mSurfaceView.setVisibility(View.VISIBLE);

        // The setup runs on the GL thread through queueEvent. View updates inside it go through
        // runOnUiThread.
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                //Variables et classes de gestion de l'application
                createLocalObjects(); 
                // The controller gets the configuration file, licence URL and secret from pConfig
                // before setup runs.
                mBasicAppController.setConfigurationFile(pConfig.mConfigurationFile);
                mBasicAppController.setLicenseUrl(pConfig.mLicenseURL);
                mBasicAppController.setSecretCode(pConfig.mSecret);

                // If setup fails, nothing below runs and isMapLoaded stays false.
                if (mBasicAppController.setup()) {
                    // Renlevex
                    mSurfaceView.resumeRendering();
                    setupAppBlocks();

                    // lMapModule stays null when the module manager or the "Map" module is
                    // missing. The colouring and place lookup methods depend on it.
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
                        // A map with a single layer hides the floor selector, since there is no
                        // other floor to switch to.
                        if (lLayers.size() == 1 && btnFloorSelector != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    floorSelector.setVisibility(View.GONE);
                                }
                            });
                        }

                        // Récupération des noms des layers
                        for (int i = 0; i < lLayers.size(); i++) {
                            // Layer index maps to name, and layerPositions holds the reverse
                            // lookup from name to index.
                            layerNames.put(i, lLayers.get(i).getName());
                            layerPositions.put(lLayers.get(i).getName(), i);
                        }

                        // The engine returns the size as a long, cast to int here.
                        nbFloors = (int) lLayers.size();
                        
                        // The footer is built after layerNames is filled, because the button
                        // labels come from it.
                        initFloorFooter();

                        // Récupération de la version du SDK de Renlevex
                        if (mIsStartUp) {
                            logger.i("Version du SDK Renlevex (VisioMove) : " + mSurfaceView.getApplication().editEngine().editLicenseManager().getVersion());
                            mIsStartUp = false;
                        }
                        
                        // Default floor and view apply only when not opened from a detail page or
                        // for parking. Those cases force the detailed view.
                        if (!comeFromFicheDetail && !comeToSmartPark) {
                            // On the first load currentFloor is still -1, so changeFloor queues
                            // the switch to this floor. currentFloor is then set here, because
                            // changeFloor never sets it.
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
                            
                            // The selection runs on the UI thread. SmartPark only moves the camera
                            // to the place; the other screens also colour it.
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
                        
                        // From here on onLocationChanged may draw the avatar.
                        isMapLoaded = true;
                        
                        // Boutique filtering on the map applies only to this plain plan, not to
                        // the SmartPark or MeetMe screens.
                        if (!(PlanFragment.this instanceof SmartParkFragment) && !(PlanFragment.this instanceof  MeetMeFragment)) {
                            // The activity filters its boutique list against the map module, and
                            // its result then replaces this fragment's boutiques and categories.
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
                        
                        // A contact stored on the activity is centred on once the map is ready.
                        if(ContainerActivity.contact != null && isMapLoaded){
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    checkGeolocAvailable(false);
                                }
                            });
                            // Called on the rendering thread with centerOnCurrentUser false, so
                            // this also stops following the user.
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

        // Called from afterSetContentView for the plain plan only.
        ContainerActivity activity = (ContainerActivity) getActivity();

        // A fresh fetch happens until the plan has been updated once, or when this activity holds
        // no list yet (a new activity in the same process). After that, its cached list is used.
        if(!ContainerActivity.isPlanUpdated || activity.getListBoutiques() == null){


            // A successful answer goes to boutiquesReceived, which starts the map once services
            // are loaded.
            activity.getBoutiquesList(new DataAndErrorCallback<Boutiques>(){

                @Override
                public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                    // On failure or null data the map still loads, without boutiques.
                    chargementPlanRenlevex() ;
                }

                @Override
                public void dataLoaded( Boutiques data ){
                    if(data != null){
                        // The list is built from the values of the boutique map, so its order
                        // follows that map's iteration order.
                        boutiquesReceived(new ArrayList<BoutiqueSummary>(data.getBoutiques().values()));
                        boutiquesInfo = data;
                    }else{
                        chargementPlanRenlevex();
                    }

                }


            },true);

        }else{
            // The cached list skips the network, and its categories are mapped to locations right
            // away for the filter.
            if(activity != null && activity.getListBoutiques() != null)	{
                boutiquesReceived(new ArrayList<BoutiqueSummary>(activity.getListBoutiques().getBoutiques().values()));  
                boutiquesInfo = activity.getListBoutiques();
                getCategoriesEmplacements(boutiquesInfo.getCategories());
            } else {
                chargementPlanRenlevex();
            }
        }

        
    }


    /**
     * Stores the list, then may start the map and build the offer lists, depending on which other
     * loads have already answered.
     */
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
        // Answers arriving after the fragment is detached are ignored.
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


    /**
     * The map starts here when boutiques were already received.
     */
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
            // The defaults describe a fade out; a GONE view switches them to a fade in below.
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

    
    

    /**
     * Layout inflated once by onCreateView.
     */
    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_plans;
    }

    
    
    /**
     * Sorts the list in place, first by name and then by where occurence appears in the
     * lower-cased name; occurence is expected in lower case.
     */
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

        // Runs even when the handler is null; configureStackedLayerAndCameraHandler then does
        // nothing.
        configureStackedLayerAndCameraHandler();
    }


    /**
     * Nothing is released here. Map objects are released in onDestroy through releaseMapObjects.
     */
    @Override
    public void onSurfaceDestroyed() {
    }


    /**
     * Applies the configured stack pitch and maximum layer size to the handler, then redraws the
     * stack view. Called right after the handler is created and on each surface size change.
     */
    public void configureStackedLayerAndCameraHandler() {

        if (mLayerAndCameraHandler  != null) {

            // Both values are string resources, parsed as floats below.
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

            // Redraws the stacked view with the parameters now set.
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
        // Only logs. The floor state changes in layerChangedTo.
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
                    // currentFloor takes the index stored for the new layer name in
                    // layerPositions, and the label then follows it.
                    currentFloor = layerPositions.get(pLayerTo);
                    updateFloorLabel();
                }
            }});
    }


    /**
     * Updates the selector icon and label on the UI thread as the map switches between the stacked
     * global view and a single floor.
     */
    @Override
    public void viewWillChange( VgMyLayerAndCameraHandler pSender, final boolean pDoesChangeFromGlobalToDetailed) {
        logger.d( "viewWillChange " + (pDoesChangeFromGlobalToDetailed ? "from global to detail" : "from detail to global"));
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Stops updateFloorLabel's fade chain so it cannot swap the icon after this
                // change.
                btnFloorAnimated = false;
                // Any running label fade is cancelled before the next one starts.
                txtFloorSelector.clearAnimation();
                // Detailed view shows the floor icon and the floor name. Global view shows the
                // stair icon.
                if (pDoesChangeFromGlobalToDetailed) {
                    btnFloorSelector.setImageResource(R.drawable.ico_floor);
                    txtFloorSelector.setText(layerNames.get(currentFloor)); 
                    txtFloorSelector.setVisibility(View.VISIBLE);
                    
                    // The label fades in only if the controller still reports the global view at
                    // this moment.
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
                    // Leaving the detailed view fades the label out when the controller already
                    // reports the global view; otherwise the icon and label change at once.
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


    /**
     * Only logs.
     */
    @Override
    public void viewDidChange( VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
        logger.d( "viewDidChange " + (pDoesChangeFromGlobalToDetailed ? "from global to detail" : "from detail to global"));
    }


    /**
     * Uses String.compareTo, so versions are compared character by character. For example "1.2"
     * against "1.3" returns true and equal versions return false. pVersion1 must not be null.
     */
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
            // Runs on the new surface view's rendering thread and loads the configuration from
            // pConfig's file, secret and licence URL.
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

    /**
     * Builds the texture loader, geometry manager and controller for the current surface view.
     * loadMap calls it on the rendering thread and configures the controller right after.
     */
    public void createLocalObjects() {
        this.mTextureLoader = new VgMyTextureLoader(this.getActivity(), this.mSurfaceView);
        this.mGeometryManager = new VgMyGeometryManager(this.mSurfaceView);

        this.mBasicAppController = new VgMyBasicApplicationController(this.getActivity(), this.mSurfaceView);
    }

    /**
     * Setup Blocks
     */
    protected void setupAppBlocks() {
        // VisioMove must be valid, otherwise no block is set up and the handler stays null.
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
                // The store dialog lives inside visio_map_frame, is anchored to the map and is
                // told of floor and view changes.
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
            // boutiques and services must already be loaded for places to get names. SmartPark and
            // MeetMe start the map without loading them, so their places get none.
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


    /**
     * Opens the floor footer from the selector. Choosing floors by hand also stops centering on
     * the user.
     */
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
        // Opening fades the selector out, from 1 to 0, and closing fades it back in. The footer
        // below uses the reverse pair.
        float alphaStart = (initialState) ? 1.0f : 0.0f;
        float alphaEnd = (initialState) ? 0.0f : 1.0f;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        View buttonFrom;
        View buttonDest;

        // The selector is always the start point of the move.
        buttonFrom = btnFloorSelector;

        int[] btnFromPosition = new int[2];
        int[] btnDestPosition = new int[2];

        if (touchedFloor == -1) {
            buttonDest = findViewById(R.id.stack_button);
            if (buttonDest != null) {
                // The stack button is measured so its size is known even before it has been laid
                // out.
                buttonDest.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            // The destination is the button tagged with touchedFloor. SmartPark skips floors without
            // parking, so with no such button the selector stays in place.
            buttonDest = null;
            // Floor buttons carry their floor index as tag, set in initFloorFooter.
            for (Button b : mapButtons) {
                if (Integer.valueOf(touchedFloor).equals(b.getTag())) {
                    buttonDest = b;
                    break;
                }
            }
            if (buttonDest == null) {
                buttonDest = buttonFrom;
            }
        }

        // Screen positions of both buttons, used for the horizontal distances below.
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
            // Closing resizes from the current measured size back to the saved one.
            resizeAnimationFloorSelector = new ResizeAnimation(btnFloorSelector, buttonFromWidth, buttonFromHeight, btnFloorSelectorInitialWidth, btnFloorSelectorInitialHeight);
        }

        animationSetForFloorSelector.addAnimation(translateAnimationFloorSelector);
        animationSetForFloorSelector.addAnimation(alphaAnimationFloorSelector);
        animationSetForFloorSelector.addAnimation(resizeAnimationFloorSelector);
        // Every part of the set runs for 500 ms.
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
        // The footer fades in while the selector fades out, and the other way round.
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
            // SmartPark's confirm and cancel buttons fade together with the selector.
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
                    // One listener serves every footer button and tells them apart by their tag.
                    final View.OnClickListener buttonFloorOnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            logger.d("click on button floor");
                            // Si l'on est sur MeetMe
                            if (PlanFragment.this instanceof MeetMeFragment) {
                                // In MeetMe any footer click closes the columns and empties them.
                                animatePuissanceQuatre(false);
                                reinitializePuissanceQuatreAdapters();
                            }
                            // Buttons without an Integer tag are ignored.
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
                                        // Each button's floor index is its tag.
                                        for (Button buttonFloor : mapButtons) {
                                            View floorSelector = mapUnderline.get(cpt);
                                            if (buttonFloor.getTag().equals(touchedFloor)) {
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
                    // Screen width in pixels, shared by the margin and the column widths below.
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
                            // One column is added per floor, as wide as a floor button slot.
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

                            // Each column starts with an empty list.
                            final PuissanceQuatreAdapter adapter = new PuissanceQuatreAdapter(getActivity(), new ArrayList<Utilisateur>(), (MeetMeFragment) PlanFragment.this);
                            columnList.setAdapter(adapter);
                            // Adapters are keyed by layer name, and
                            // reinitializePuissanceQuatreAdapters finds each floor's column
                            // through layerNames.
                            puissanceQuatreAdapters.put(layerNames.get(i), adapter);

                            puissanceQuatreLayout.addView(column);

                        }
                    }
                    // An exception stops the build before this line, so a failed build does not
                    // make the footer visible.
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
            // Runs over every floor index and skips floors without an adapter.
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
        // Animated layer switch without camera reset.
        changeFloor(position, true);
    }


    public void changeFloor(final int position, boolean animated) {
        // No camera reset after the floor change.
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
                    // The layer switch runs on the rendering thread, after any events queued
                    // before it.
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
                        // The fade out starts 1000 ms after it is launched, which is what keeps
                        // the label on screen.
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
                    // This uses the same rule as the click handler: cpt indexes mapButtons and
                    // mapUnderline in step, and each button's tag is compared with currentFloor.
                    for (Button buttonFloor : mapButtons) {
                        View floorSelector = mapUnderline.get(cpt);
                        if (buttonFloor.getTag().equals(currentFloor)) {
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


    /**
     * Looks up the string on the calling thread, then shows it as the overload below does.
     */
    private void displayErrorMessage_OnUiThread(int message) {
        displayErrorMessage_OnUiThread(getString(message));
    }


    /**
     * Shows the error panel over the map with the given text.
     */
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
                // The service screen receives only the service id.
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
            // The boutique screen receives the id, the name and STORE_HIDE_LOCATION true.
            args.putInt("STORE_ID", boutiqueToPush.getId());
            args.putString("STORE_NAME", boutiqueToPush.getName());
            args.putBoolean("STORE_HIDE_LOCATION", true);
            f.setArguments(args);
            ((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
        }
    }


    /**
     * True when a boutique or a service has exactly this name.
     */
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


    /**
     * Returns every service whose location contains the id, for example "A1" matches "A1;B2".
     */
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
                    // A fresh descriptor for each id, filled in by the query.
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
                // geoConvert changes position in place before it is used for the pin.
                lPositionToolbox.geoConvert(position, VgSRSConstRefPtr.getNull());

                // Each pin is placed on the place's own layer, not on the floor currently shown.
                addPinMarker(layer, position, R.drawable.pin_green);
                logger.d("pin position : " + position.getMXOrLongitude()  + " / "+ position.getMYOrLatitude());
            }
        }  else {
            colorizeEmplacement(selectedEmplacementsIds);
        }
    }


    /**
     * Switches to the detailed view, moves to the floor of the first found place and flies the
     * camera to it. MeetMe ignores the call.
     */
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
                                // The layer name must be in layerPositions, or unboxing the
                                // missing value fails.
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


    /**
     * Every route result, whatever its status, clears the selection colours and pins.
     */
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


    /**
     * Shows an alert on the UI thread with the app name and a route error message.
     */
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

                    // The arrival place loses its colour when navigation stops.
                    if (emplacementArrivee != null) {
                        clearEmplacementColor(emplacementArrivee);
                    }

                    isNavigationMode = false;
                }
            }

        });
        // geolocState 3 also leaves the map-centering mode when navigation stops.
        if (geolocState == ORIENTATION) {
            disableMapCenteringOnUserLocation();
        }
        // réinitialise les menus pour revenir à l'état pré-navigation
        ((ContainerActivity) getActivity()).restoreToolBar();
    }


    //## Geolocalisation
    @Override
    public void onAlertChanged(String alert) {
        // Only alerts known to NaoServiceProvider.Alert, and only while the fragment is visible,
        // update the state.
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

            // The first fix ends the blinking message.
            if (blinking_notification != null && blinking_notification.getVisibility() == View.VISIBLE) {
                hideNotificationGeolocInProgress();
            }
            userCurrentLocation = location;
            if (getUtilisateur() != null) {
                getUtilisateur().setX(location.getLongitude());
                getUtilisateur().setY(location.getLatitude());
                getUtilisateur().setZ(location.getAltitude());
                // getFloor gives a layer name for this altitude; the queued block below sets the
                // floor again from the matched layer.
                getUtilisateur().setEtage(getFloor(location.getAltitude()));
            }
            // Navigation
            // première géoloc dans le centre pendant une navigation : on lance la navigation
            if (isNavigationMode() && emplacementArrivee != null && lInstructionView != null) {
                // First position during a navigation that started without one: the route is
                // rebuilt from the user's position.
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
                        // Falls back to the floor on screen when the matched position is -1.
                        String lLayer = layerNames.get(currentFloor);
                        if (mLayerPosition.intValue() != -1) {
                            lLayer = layerNames.get(mLayerPosition);
                        }
                        if (getUtilisateur() != null) {
                            getUtilisateur().setEtage(lLayer);
                        }

                        // addMarker queues again, so the avatar is drawn in a later event on the
                        // same queue.
                        addMarker(lLayer, location, getUtilisateur(), false);
                        // While the map follows the user, geolocState 0 and -2 are raised to 2 on
                        // a fix. Centering passes true so the follow mode stays on.
                        if (forceCenteringOnUserPosition) {
                            if (geolocState == NOT_ENABLE || geolocState == ERROR_POSITION) {
                                setGeolocState(FOLLOW);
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
                // Fills the max and min arrays for the layer. false leaves the result at -1.0.
                if (lMapModule.getHeightRangeForLayer(lLayer, lHeightMax, lHeightMin)) {
                    // Midpoint of the layer's height range, for example a max of 6 and a min of 2
                    // give 4.
                    layerAltitude = (lHeightMax[0] + lHeightMin[0]) / 2.0f;
                }
            }
        }
        return layerAltitude;
    }


    /**
     * Manual centering, which also stops following the user.
     */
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
            // While the controller animates, a manual call waits for the end and an automatic call
            // is dropped.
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
                    // The raw altitude is kept as the floor height of both points below.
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
                        // Same floor and detailed view: the camera animates straight to the
                        // position.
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
                        // The pitch is fixed to -85 whatever the computed value was.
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

        // Altitudes come from the centre configuration, one per layer index.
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
            // When floor is null, HashMap.get(null) returns null.
            return layerNames.get(floor);
        }
    }


    public VgStringVector getSelectedEmplacementsIds() {
        return selectedEmplacementsIds;
    }


    @OnClick(R.id.btn_position_center)
    void centerClick() {

        // A connected user who has not accepted localisation in settings only gets a dialog
        // pointing to the settings screen. No centering happens.
        if (ContainerActivity.isUserConnected() && !settings.getBoolean("mmLocalisationAccepted", false)) {
            // The positive button opens the localisation settings; "OK" only closes the dialog.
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
                case ERROR_POSITION:
                    forceCenteringOnUserPosition = false;
                    showNotif(R.drawable.ico_geoloc_notif, getString(R.string.meetme_geoloc_error_notif_title), getString(R.string.meetme_geoloc_error_notif_subtitle));
                    break;
                case ERROR_BLUETOOTH:
                    forceCenteringOnUserPosition = false;
                    showNotif(R.drawable.ico_geoloc_bluetooth_notif, getString(R.string.meetme_bluetooth_error_notif_title), getString(R.string.meetme_bluetooth_error_notif_subtitle));
                    break;
                case NOT_ENABLE:
                    forceCenteringOnUserPosition = false;
                    break;
                case ENABLE:
                    enableMapCenteringOnUserLocation();
                    break;
                case FOLLOW:
                    enableMapCenteringOnUserLocationWithOrientation();
                    break;
                case ORIENTATION:
                    setGeolocState(ENABLE);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onDestroy() {
        // Releases listeners, avatar bitmaps, map objects and receivers before the fragment goes.
        // Unregistration happens whatever the geolocation type.
        GeolocationService.getInstance().unregisterListener(this);
        // Avatar bitmaps are recycled only when both hasPolestar and hasGigya are true.
        if (hasPolestar() && hasGigya()) {
            Set<String> keys = mAvatarBitmaps.keySet();
            for (String customerId : keys) {
                mAvatarBitmaps.get(customerId).recycle();
            }
            if (imgTargetMap != null) imgTargetMap.clear();
        }
        // Also removes the surface view from its parent.
        releaseMapObjects();
        // Unregistered before super.onDestroy while getActivity() is still used here.
        if (mReceiver != null) getActivity().unregisterReceiver(mReceiver);
        if (geolocReceiver != null) getActivity().unregisterReceiver(geolocReceiver);
        ((ContainerActivity) getActivity()).hideReinitializeButton();
        super.onDestroy();
    }

	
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
			// The loaded configuration is unloaded before the surface view leaves its parent.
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

				// POIName stays null for a null user and becomes "notConnected" below.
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
					// An empty layer name leaves lLayer null, so the point is created but never
					// placed.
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
									// mAvatarBitmaps is filled by ImgTarget once the picture has
									// loaded.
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
							// The default image is fixed by the first avatar drawn, whether ghost,
							// own or another user's.
							if(isFantome)
							{
								mTextureLoader.setImage(mPOIDefault, R.drawable.avatar_fantome);
							}
							else if(utilisateur == getUtilisateur())

							{
								if(PlanFragment.this instanceof SmartParkFragment)
									mTextureLoader.setImage(mPOIDefault, R.drawable.my_position);
								else
									mTextureLoader.setImage(mPOIDefault, R.drawable.my_position_smartmap);
							}
							else
							{
								mTextureLoader.setImage(mPOIDefault, R.drawable.menu_avatar_placeholder);
							}
						}

						// The default marker is registered once and used below when the named
						// marker's icon is not valid.
						if(!mTextureLoader.isMarkerSet(mPOIDefault)){
							mTextureLoader.setMarker(mPOIDefault, mPOIDefault);
						}

						// One second, the length of one pulse.
						float lDuration = 1.0f;
						// Create the point descriptor and set the selected marker

						VgPointDescriptorRefPtr lDescriptor = VgPointDescriptor.create();
						// Absolute altitude mode, so the 1.0 and 1.5 altitudes set above are used
						// as given.
						lDescriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
						// Do not fade the point
						lDescriptor.setMVisibilityRampStartVisible(0.0);
						lDescriptor.setMVisibilityRampFullyVisible(0.0);	
						// Past this distance the marker keeps a constant on-screen size.
						lDescriptor.setMGeometryConstantSizeDistance(100.0f);
						VgMarkerDescriptorRefPtr lMarkerDescr = mTextureLoader.getMarker(mPOIName);


						VgIconMarkerDescriptor lIconMarkerDescr =  libVisioMove.castToIconMarkerDescriptor(lMarkerDescr.get());
						// An image that failed to load leaves the icon invalid, and the default
						// marker is used instead.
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
						// The engine's factory builds the point from the descriptor.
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
							// The listener is wrapped in a callback pointer so the engine can call
							// it.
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
						// The layer is set on every update, so the avatar follows its user between
						// floors.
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

									// Example: a distance of 10 gives log(11) times 0.05, about
									// 0.12 s; a distance of 100 gives about 0.23 s, so long moves
									// stay short.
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
									// The listener receives the new user data and position, so an
									// open bubble shows current values.
									poiListener.setUtilisateur(utilisateur);
									 // MeetMe passes its selected contact action to the dialog;
									 // other fragments pass null.
									 if (PlanFragment.this instanceof MeetMeFragment)  poiListener.updatePosition(lPointAvatarPosition,lLayer,((MeetMeFragment)PlanFragment.this).getSelectedContactAction());
									 else poiListener.updatePosition(lPointAvatarPosition,lLayer, null);
								}
						}
						else
						{
							// An invalid point is taken off its layer.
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

						// The pin image is decoded from the resource into a bitmap for the loader.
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
					// A new point is built on every call.
					VgPointRefPtr mMyPinMarker = mVgApplication.editEngine().editInstanceFactory().instantiate(lPointDescriptor);

					// A missing or invalid layer leaves the point without a layer.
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
			// Unknown names do nothing.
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



   /**
    * Encodes the bitmap as PNG and hands the bytes to the engine's texture manager. PNG is
    * lossless, so the quality value 100 has no effect. Returns null when the engine rejects the
    * buffer.
    */
   private VgITextureRefPtr createTextureFromBitmap(Bitmap bitmap){

	   VgBinaryBufferConstRefPtr lImageBuffer = new VgBinaryBufferConstRefPtr();

	   ByteArrayOutputStream stream = new ByteArrayOutputStream();
	   // The whole PNG is held in memory as a byte array for the engine buffer.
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
	   if(geolocState == ORIENTATION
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
	            // getRotationMatrix fills 9-element arrays as 3 by 3 matrices; only R is used
	            // afterwards.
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
				   // Images are downscaled to 300 by 300 before the round crop in ImgTarget.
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
	   // Each call creates a new Timer; stopAcquiringDebugInfo cancels only the task.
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
			   			   // The altitude is the configured altitude of the floor on screen, or
			   			   // -1.0 when none is configured.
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


   /**
    * Cancels the pending and future ticks.
    */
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
	   // The stub is inflated once and later calls reuse the view.
	   if (smartMapFilterView == null) {
		   smartMapFilterView = ((ViewStub) findViewById(R.id.smartmap_filter_import)).inflate();
	   }
	   smartMapFilterView.setVisibility(View.VISIBLE);

	   // The panel's views are looked up again on every call.
	   fidelityButton = (TextView)findViewById(R.id.fidelity);
	   classicButton = (TextView)findViewById(R.id.classic);
	   categoriesLayout = (LinearLayout)findViewById(R.id.categories_list);

	   findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   closeSmartMapFilterView();
		   }
	   });
		   
	   // The reset clears the offer buttons and categories, then rebuilds the category rows from
	   // all shops.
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
		   
		// Applying closes the panel, colours the result and shows the reset button only when
		// something was coloured.
		findViewById(R.id.filter_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSmartMapFilterView();
				filterShops();
				if (colorizedPlaceIds != null && !colorizedPlaceIds.isEmpty()) {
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
			// The rows come from all shops' categories, skipping categories without boutiques.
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

		
	/**
	 * Lets callers mark the next filterShops call as a reset.
	 */
	public void setIsCriteriaInitialized(boolean isCriteriaInitialized) {
		this.isCriteriaInitialized = isCriteriaInitialized;
	}

	
	/**
	 * The slide-down end hides the panel and, outside navigation, restores the toolbar.
	 */
	private void closeSmartMapFilterView() {
		smartMapFilterView.startAnimation(toBottom);
	}

	
	/**
	 * Deselects the offer buttons and unchecks every category row as asked. Views not yet created
	 * are skipped.
	 */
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
					// Every row must hold a radio_button view.
					radioButton = (RadioButton)categoriesLayout.getChildAt(i).findViewById(R.id.radio_button);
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
		// Example: with only the fidelity button selected, the rows come from listBoutiquesFid's
		// categories.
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
		
		// The category to locations map is refreshed for the categories now shown.
		getCategoriesEmplacements(listCategories);
	}

	
	/**
	 * Adds one category row with its shop count; withLine false removes the divider.
	 */
	private void addRadioButton(String categoryName, int categoryNumber, boolean withLine) {
		final CustomRadioButton radioButton = new CustomRadioButton(getActivity());
		radioButton.setName(categoryName);
		radioButton.setNumber(categoryNumber);
		if (!withLine) {
			radioButton.removeDivider();
		}
		View v = radioButton.getView();
		// A click anywhere on the row goes to the radio button's own click handling.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioButton.onClick(v);
			}
		});
		categoriesLayout.addView(v);
	}

	
	/**
	 * Loads the news items that hold the offers.
	 */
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
				// The joined string is split again, so a location holding several ids counts each
				// one. Example: "A1;A2" and "B1" give "A1;A2;B1;" and three ids.
				colorizedPlaceIds = getEmplacementsFromList(allBoutiquesIds);
				colorizeEmplacement(colorizedPlaceIds);
				zoomToFilterResults();
			}
			isCriteriaInitialized = false;
		}
	}

	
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
			// The same descriptor is reused and refilled by each query.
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
					// Fallback floor read from an integer resource.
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
			// Events with code "15050" are matched to boutiques by store id.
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
				// The categories of the list are sorted, so Categorie must be Comparable.
				Collections.sort(listBoutiquesFid.getCategories());
			}
		}
	}

	
	private void getBoutiquesWithClassicOffers() {
		if (listOffers != null) {
			// Same matching, with events of code "1100".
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

	
	/**
	 * Same matching with both codes together.
	 */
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
				// Each location is stored as the boutique gives it, possibly several ids joined by
				// ';'.
				listIds.add(b.getLocation());
			}
			mapCategoriesEmplacements.put(c, listIds);
		}
	}

	
	/**
	 * Rows are built only for categories with shops, so child i of categoriesLayout belongs to the
	 * i-th such category in the given list, and each child must hold an R.id.radio_button. Every
	 * checked category must already be a key in mapCategoriesEmplacements, because a missing key
	 * makes addAll fail. A location in several checked categories appears once per category.
	 */
	private List<String> getCheckedCategoriesEmplacements(List<Categorie> categories) {
		
		List<String> selectedBoutiquesIds = new ArrayList<String>();
		List<Categorie> checkedCategories = new ArrayList<Categorie>();
		if (categoriesLayout != null) {
			int childCount = categoriesLayout.getChildCount();
			List<Categorie> shownCategories = new ArrayList<Categorie>();
			for (Categorie c : categories) {
				if (c.getBoutiques().size() > 0) {
					shownCategories.add(c);
				}
			}
			RadioButton checkbox;
			for (int i = 0; i < childCount; i++) {
				checkbox = (RadioButton) categoriesLayout.getChildAt(i).findViewById(R.id.radio_button);
				if (checkbox.isChecked()) {
					checkedCategories.add(shownCategories.get(i));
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

	
	/**
	 * Needs lMapModule to be set.
	 */
	private void clearEmplacementColor(VgStringVector placeIds) {
		lMapModule.resetPlaceColor(placeIds);
	}

	
	private void clearEmplacementColor(String placeId) {
		lMapModule.resetPlaceColor(placeId);
	}

	
	/**
	 * Opens the route panel, sets the arrival from emplacementEnd and wires the start search, go
	 * and cancel buttons.
	 */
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
		// The list and arrow start hidden until the user types or taps the field.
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
		// The raw alias lets the inner listeners call setDatas with a list of Object.
		final ListBaseAdapter _lvAdapter = lvAdapter;
		
		final ImageView clearFilterButton = (ImageView) findViewById(R.id.clear_filter);
		// The clear button empties the field and shows the full list.
		clearFilterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEditFilter(_lvAdapter, true);
			}
		});
		
		
		if (startPosition == null) {
			startPosition = (EditText) findViewById(R.id.start_position);
		}
		// A tap on the field keeps its text and shows the list.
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
		// Picking an item fixes the start place, hides the field and list, and fills the start
		// labels.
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
		
		// The start label area reopens the search with an empty field.
		findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEditFilter(_lvAdapter, true);
			}
		});
		
		// Go builds the route from the chosen start and arrival.
		findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchNavigation();
			}
		});
		
		
		// Cancel closes the panel and keeps the chosen places.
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


    /**
     * An empty or blank criteria matches every entry, because every name contains the empty
     * string.
     */
    private ArrayList<Object> filterListBoutiquesByName(String criteria) {
        // Example: " Caf " becomes "caf".
        criteria = criteria.toLowerCase().trim();
        ArrayList<Object> filteredListBoutiques = new ArrayList();
        // The per-location list is built lazily on first use and then reused. Boutiques added
        // later are not included.
        if (this.listAllBoutiqueEmplacements == null) {
            this.filterListBoutiquesByEmplacement();
        }

        // Only BoutiqueSummary entries are searched; the list holds nothing else.
        for (Object object : this.listAllBoutiqueEmplacements) {
            if (object instanceof BoutiqueSummary && ((BoutiqueSummary)object).getName().toLowerCase().trim().contains(criteria)) {
                filteredListBoutiques.add(object);
            }
        }

        // criteria is already lower case here.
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
                    // One copy per location. Example: "Shop" with locations A1 on floor "0" and B2
                    // on floor "1" gives two entries, each named with its floor after the
                    // abbreviation text.
                    BoutiqueSummary boutiqueEmplacement = new BoutiqueSummary(boutique);
                    boutiqueEmplacement.setLocation(emplacement);
                    // Each copy has its level cleared and its floor appended to the name, so
                    // entries for the same shop on different floors can be told apart.
                    if (mapEmplacementFloor.size() > 0) {
                        boutiqueEmplacement.setLevel(null);
                        boutiqueEmplacement.setName(boutique.getName() + " - " + this.getString(R.string.abbr_niveau) + " " + mapEmplacementFloor.get(emplacement));
                    } else {
                        boutiqueEmplacement.setLevel(mapEmplacementFloor.get(emplacement));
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
                // The start becomes the first id the map knows, or null if none is known.
                this.emplacementDepart = this.getEmplacementFromList(this.emplacementDepart);
            }

            this.emplacementArrivee = this.getEmplacementFromList(this.emplacementArrivee);
            // Route points and instruction reads run on the surface view's event thread, not the
            // caller's.
            this.mSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    // The arrival is coloured before the route points are set.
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
                        // The instruction count is read right after the route points are set.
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

            if (this.smartMapNavigationView != null && this.smartMapNavigationView.getVisibility() == View.VISIBLE) {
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
            // The listener is added before the view switch is queued on the surface thread. The
            // next step runs only from viewDidChange.
            this.mBasicAppController.addLayerAndCameraListener(cameraListener);
            this.mSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    PlanFragment.this.mBasicAppController.switchToGlobalView(true);
                }
            });
        } else if (!floorStack.isEmpty() && this.getLayerPositionForLayerName(floorStack.peek()) == currentFloor) {
            // A floor already shown changes nothing, so no layerChangedTo would come: next floor.
            floorStack.pop();
            this.showNavigationFloorsAnimation(floorStack);
        } else if (!floorStack.isEmpty()) {
            String layerName = floorStack.pop();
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
            // The next step runs only when layerChangedTo fires for this change.
            this.changeFloor(this.getLayerPositionForLayerName(layerName));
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


    /**
     * Queues new route points so the route is replaced from the user's new position.
     */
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
                if (this.lInstructionView != null) {
                    this.lInstructionView.setIsNavigationWithPosition(false);
                }
            }
        } else {
            this.emplacementArrivee = this.getEmplacementFromList(emplacacement);
            if (this.lInstructionView != null) {
                this.lInstructionView.setIsNavigationWithPosition(true);
            }
            this.launchNavigation();
        }

    }


    /**
     * Shows the full list, focuses the field and opens the keyboard.
     */
    private void showEditFilter(ListBaseAdapter lvAdapter, boolean clearEditField) {
        if (clearEditField) {
            this.startPosition.getText().clear();
        }

        this.listViewFilteredBoutiques.setVisibility(View.VISIBLE);
        // Empty criteria fills the list with every location.
        lvAdapter.setDatas(this.filterListBoutiquesByName(""));
        this.startPosition.setFocusableInTouchMode(true);
        this.startPosition.requestFocus();
        this.startPosition.setVisibility(View.VISIBLE);
        this.upArrow.setVisibility(View.VISIBLE);
        ((ContainerActivity)this.getActivity()).showSoftKeyboard();
    }


    public boolean isNavigationMode() {
        return this.isNavigationMode;
    }


    /**
     * Handles the update server's answers for one map name.
     */
    class VgMyControllerRemoteMapManagerCallback implements VgMyRemoteMapManager.VgMyRemoteMapManagerCallback {
        String mMapName;
        VgMyMapManagerListParser.Entry mEntry;

        public VgMyControllerRemoteMapManagerCallback(String pMapName) {
            this.mMapName = pMapName;
        }

        /**
         * The parser yields entries until finished(); each entry with this map name is compared
         * with the local version.
         */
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

        /**
         * Builds a configuration for the downloaded map, verifies it on a separate surface and
         * offers to load it.
         */
        public void mapDownloadFinished(VgMyRemoteMapManager pRemoteMapManager, ErrorCode pErrorCode, long pMapID) {
            PlanFragment.logger.d("téléchargement reçu : " + (pErrorCode == ErrorCode.eSuccess ? "OK" : "KO"));
            if (ErrorCode.eSuccess == pErrorCode) {
                VgMyConfigPreferences lPreferences = new VgMyConfigPreferences();
                // The configuration path comes from the manager for this map id.
                lPreferences.mConfigurationFile = pRemoteMapManager.getLocalConfigPathForMap(pMapID);
                // The license URL is the configured host with the entry's license id appended
                // directly.
                lPreferences.mLicenseURL = PlanFragment.this.getString(R.string.conf_renlevex_licence_host) + this.mEntry.mLicenseID;
                // Secret and version come from the entry saved in listFinished.
                lPreferences.mSecret = this.mEntry.mSecretCode;
                lPreferences.mVersion = this.mEntry.mVersion;
                // Only a verified download is persisted. Otherwise the current configuration stays
                // unchanged.
                if (PlanFragment.this.verifyMyMap(lPreferences)) {
                    SharedPreferences preferences = PlanFragment.this.getActivity().getSharedPreferences("RenleVex", Context.MODE_PRIVATE);
                    // The version is also recorded as "current_map" in the "RenleVex" preferences.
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
                            // Accepting reloads the map right away from the saved configuration.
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
