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

public class PlanFragment extends URContainerFragment implements
        VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener,
        GeolocationListener, SensorEventListener {

    static {
        System.loadLibrary("VisioMove");
    }

    protected static final int ENABLE = 1;

    protected static final int FOLLOW = 2;
    protected static final int ERROR_BLUETOOTH = -1;
    protected static final int ERROR_POSITION = -2;
    protected static final int ORIENTATION = 3;
    private static final int NOT_ENABLE = 0;

    protected static final String VISIBILITY_AUTO = "mmVisibilityAuto";

    protected static final String PIN_POINAME = "pin";

    protected static final String LOCALISATION_ACCEPTED = "mmLocalisationAccepted";

    public static final int INSTALL_MAP_BUNDLE_REQUEST = 0;

    private static final String SHARED_PREF_CONFIG_FILE = "configFile";
    private static final String USER_NOT_CONNECTED = "notConnected";

    private static final Logger logger = Logger
            .getLogger(PlanFragment.class);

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

    private Boutiques boutiquesInfo = new Boutiques();

    protected VgMySurfaceView mSurfaceView = null;

    private ArrayList<Button> mapButtons = null;

    private ArrayList<View> mapUnderline = null;

    private VgStoreDialogView mStoreDialogView = null;

    private List<VgPointRefPtr> mPinPoints = null;

    private HashMap<String, Integer> layerPositions = null;

    protected BluetoothAdapter madapter;

    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler = null;

    protected VgMyRemoteMapManagerImpl mVgMyRemoteMapManager = null;

    protected VgMyTextureLoader mTextureLoader = null;

    protected VgMyGeometryManager mGeometryManager = null;

    protected VgMyBasicApplicationController mBasicAppController = null;

    public static HashMap<Integer, String> layerNames = null;

    protected boolean mIsStartUp = true;

    private GestureDetector mMyGestureDetector = null;

    protected Location userCurrentLocation;

    protected boolean isMapLoaded;

    private boolean forceCenteringOnUserPosition = true;

    private VgMyConfigPreferences mConfigPreferences;

    private boolean initiated;

    private VgSinusoidalVectorOffsetFunctorDescriptorRefPtr mSinusoidalFuncDescr = null;

    protected HashMap<String, PuissanceQuatreAdapter> puissanceQuatreAdapters = new HashMap<String, PuissanceQuatreAdapter>();

    private boolean isCriteriaInitialized;

    private boolean emulated = false;

    private boolean isAnimationInProgress = false;

    private boolean isActusLoaded;

    private boolean isBoutiquesLoaded;

    private boolean isServicesLoaded;

    protected View contentView;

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

    @InjectView(R.id.map_footer_floors)
    protected LinearLayout mapFooterFloors;

    @InjectView(R.id.floor_selector)
    protected RelativeLayout floorSelector;

    @InjectView(R.id.btn_floor_selector)
    protected ImageView btnFloorSelector;

    @InjectView(R.id.txt_floor_selector)
    protected TextView txtFloorSelector;

    protected int currentFloor = -1;

    @InjectView(R.id.btn_cancel)
    protected ImageView btnCancel;

    @InjectView(R.id.btn_ok)
    protected ImageView btnOk;

    @InjectView(R.id.stop_navigation)
    protected Button stopNavigation;

    @InjectView(R.id.background_translucent)
    protected View puissanceQuatreBackground;

    @InjectView(R.id.puissance_quatre_layout)
    protected LinearLayout puissanceQuatreLayout;
    protected String emplacementToSelect = null;

    protected String emplacementDepart = null;
    protected String emplacementArrivee = null;

    private String emplacementToSelectLabel = null;
    private boolean isNavigationMode;

    private ArrayList<Object> listAllBoutiqueEmplacements;

    private VgIMapModule lMapModule = null;

    private int nbFloors;

    private boolean btnFloorAnimated;

    float btnFloorSelectorInitialWidth;
    float btnFloorSelectorInitialHeight;

    private static String geolocIndoorType = null;

    protected int geolocState;

    private boolean isEmplacementPicto;

    private Actualites listOffers;
    private BroadcastReceiver mReceiver;

    private Sensor accelerometer;
    private Sensor magnetometer;

    private float[] mGravity;
    private float[] mGeomagnetic;

    private SensorManager mSensorManager;

    private double rotationDegree;

    private TextView debugText;

    private View debugView;

    private TimerTask debugTask;

    private BroadcastReceiver geolocReceiver;

    private Animation blinkAnimation;
    private TextView blinking_notification;

    private boolean canNavigationRefreshed;
    private LinearLayout categoriesLayout;
    private TextView classicButton;
    private TextView fidelityButton;
    private VgStringVector colorizedPlaceIds;
    private boolean comeFromFicheDetail;
    private boolean comeToSmartPark;
    private Map<String, ImgTarget> imgTargetMap;
    private VgMyInstructionView lInstructionView;
    private ListView listViewFilteredBoutiques;

    private HashMap<String, Bitmap> mAvatarBitmaps;
    protected HashMap<VgPointRefPtr, VgMyPoiListener> mAvatarListeners;
    private HashMap<String, VgPointRefPtr> mAvatarPoints;
    private ArrayList<String> mAvatarsToUpdate;
    private HashMap<String, String> mAvatarsUrl;

    private List<VgPlaceDescriptor> selectedEmplacements;
    private VgStringVector selectedEmplacementsIds;
    private View smartMapFilterView;
    private View smartMapNavigationView;
    private EditText startPosition;
    private Animation toBottom;
    private Animation toTop;
    private ImageView upArrow;

    private Boutiques listBoutiquesFid = new Boutiques();
    private Boutiques listBoutiquesClassic = new Boutiques();
    private Boutiques listBoutiquesClassicAndFid = new Boutiques();
    private HashMap<Categorie, List<String>> mapCategoriesEmplacements = new HashMap<>();

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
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
        private String customerId;

        public ImgTarget(String customerId) {
            this.customerId = customerId;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Bitmap oldBitmap = mAvatarBitmaps.get(customerId);
            if (oldBitmap != null) {
                oldBitmap.recycle();
            }
            Bitmap roundBitmap = ImageUtils.cutRoundBitmap(bitmap);
            mAvatarBitmaps.put(customerId, roundBitmap);
            mAvatarsToUpdate.add(customerId);
            logger.d("Bitmap Loaded for customerId " + customerId);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (hasPolestar()) {

            if (this instanceof MeetMeFragment) {
                ((ContainerActivity) getActivity()).setToolbarOverlay();
                ((ContainerActivity) getActivity()).setToolbarTransparency(0x00);
            }

            settings = getActivity().getSharedPreferences(
                    "preferences", Context.MODE_PRIVATE);
            mAvatarPoints = new HashMap<>(0);
            mAvatarListeners = new HashMap<>(0);
            mAvatarBitmaps = new HashMap<>(0);
            mAvatarsUrl = new HashMap<>(0);
            mAvatarsToUpdate = new ArrayList<>(0);

            madapter = BluetoothAdapter.getDefaultAdapter();
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(
                            BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        final int state = intent
                                .getIntExtra(BluetoothAdapter.EXTRA_STATE,
                                        BluetoothAdapter.ERROR);
                        if (state == BluetoothAdapter.STATE_ON) {
                            hideNotif();
                            checkGeolocAvailable(true);
                            if (hasPolestar()) {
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
            getActivity().registerReceiver(mReceiver, filter);

            geolocReceiver = new MyBroadcastReceiver();
            IntentFilter geolocFilter = new IntentFilter();
            geolocFilter.addAction("com.pritalia.service.GEOLOCATION_SERVICE_DATA");
            getActivity().registerReceiver(geolocReceiver, geolocFilter);


            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((ContainerActivity) getActivity()).restoreToolBar();
        ((ContainerActivity) getActivity()).removeToolbarOverlay();
        ((ContainerActivity) getActivity()).getToolbarState().isOverlay = false;
        ((ContainerActivity) getActivity()).setToolbarTransparency(0xFF);

        String lastAlert = GeolocationService.getInstance().getLastAlert();
        if (initiated && (GeolocationService.getInstance().getLastStatus() == 2)) {
            if (NaoServiceProvider.Alert.ENTER_SITE.equals(lastAlert) || NaoServiceProvider.Alert.ENTER_PARK.equals(lastAlert)) {
                NaoServiceProvider.getInstance().setPowerRequirement(1);
            }
        }

        if (mSurfaceView != null) {
            mMyGestureDetector = null;
            mSurfaceView.setOnTouchListener(null);
            mSurfaceView.pauseRendering();
            mSurfaceView.onPause();
        }
        ((ContainerActivity) getActivity()).hideReinitializeButton();
        ((ContainerActivity) getActivity()).hideFilterButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (((smartMapFilterView != null && smartMapFilterView.getVisibility() == View.VISIBLE) || (smartMapNavigationView != null && smartMapNavigationView.getVisibility() == View.VISIBLE))
                || (lInstructionView != null && lInstructionView.isVisible())) {
            ((ContainerActivity) getActivity()).hideToolbar();
        }
        ((ContainerActivity) getActivity()).setToolbarOverlay();
        ((ContainerActivity) getActivity()).getToolbarState().isOverlay = true;
        ((ContainerActivity) getActivity()).setToolbarTransparency(0x00);
        if (colorizedPlaceIds != null && colorizedPlaceIds.size() > 0) {
            ((ContainerActivity) getActivity()).showReinitializeButton();
        }

        if (getResources().getBoolean(R.bool.has_smartmap) && (!listBoutiquesClassicAndFid.getBoutiques().isEmpty() || !boutiquesInfo.getCategories().isEmpty())) {
            ((ContainerActivity) getActivity()).showFilterButton();
        }

        if (geolocIndoorType == null) {
            geolocIndoorType = URConfig.getInstance(getActivity()).getCentre().getGeolocIndoorType();
        }

        if ("polestar".equals(geolocIndoorType)) {
            GeolocationService.getInstance().registerListener(this);
        }

        if (hasPolestar()) {
            IntentFilter filter = new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(mReceiver, filter);
        }

        if (mSurfaceView != null) {
            mMyGestureDetector = new GestureDetector(getActivity(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            if (mapFooterFloors.getVisibility() == View.VISIBLE) {
                                animateFloorButtons(false, currentFloor);
                            }
                            if (PlanFragment.this instanceof MeetMeFragment) {
                                MeetMeFragment fragment = (MeetMeFragment) PlanFragment.this;
                                String action = fragment.getSelectedContactAction();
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
                            if ("release".equals(Const.BuildType.DEV.toString())) {
                                toggleDebugView();
                            }
                        }
                    });
            Runnable touchSetupRunnable = new Runnable() {
                @Override
                public void run() {
                    mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (v != null && event != null) {
                                mMyGestureDetector.onTouchEvent(event);
                                if (geolocState == FOLLOW || geolocState == ORIENTATION) {
                                    disableMapCenteringOnUserLocation();
                                }
                            }
                            return mSurfaceView.onTouch(v, event);
                        }
                    });
                }
            };
            mSurfaceView.addOnCreateRunnable(touchSetupRunnable);
            mSurfaceView.resumeRendering();
            mSurfaceView.onResume();
            if (hasPolestar()) {
                mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
        String lastAlert = GeolocationService.getInstance().getLastAlert();
        if (initiated && (GeolocationService.getInstance().getLastStatus() == 2)) {
            if (NaoServiceProvider.Alert.ENTER_SITE.equals(lastAlert) || NaoServiceProvider.Alert.ENTER_PARK.equals(lastAlert)) {
                NaoServiceProvider.getInstance().setPowerRequirement(3);
            }
        }

    }

    public void initGeoloc() {
        if (emulated
                || (madapter != null && madapter.isEnabled() && (!ContainerActivity.isUserConnected() || settings.getBoolean(LOCALISATION_ACCEPTED, false)))) {
            initiated = GeolocationService.getInstance()
                    .connectService(getActivity(), false);
        }
        checkGeolocAvailable(true);
    }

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

}
