/*
 * Runs the app's main screen: a navigation drawer whose items swap the main fragment, plus a
 * router that turns in-app links into screens. It also keeps state shared across the process in
 * static fields, read by fragments through static getters: the connected user, contact requests
 * and history, service-space services and the search row list. onCreate wires the Facebook session
 * helper, the drawer header, the toolbar and drawer toggle, opens the timeline, and then loads the
 * static and remote menus. It then registers the geolocation and notification receivers and loads
 * the indoor map module synchronously, so that shops and services can be filtered down to the
 * places that map knows. Fragments call back into it for toolbar transparency and overlay, search,
 * the map filter buttons and the cached shop and restaurant lists.
 */
package com.pritalia.ui.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.instaply.sdk.InstaplySharedAPI;
import com.instaply.sdk.io.InstaplyAuthenticationExpiredCallback;
import com.instaply.sdk.model.User;
import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.bean.BoutiqueSummary;
import com.pritalia.datas.bean.Boutiques;
import com.pritalia.datas.bean.BoutonEspaceService;
import com.pritalia.datas.bean.Categorie;
import com.pritalia.datas.bean.ContactHistory;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.EspaceService;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.Restaurants;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.ServiceEspaceService;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndCacheCallback;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.datas.parser.ContactHistoryParser;
import com.pritalia.datas.parser.ContactRequestParser;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.NotificationService;
import com.pritalia.service.polestar.NaoServiceProvider;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.bean.LoginIncitationPageBean;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.MenuItemView;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.pritalia.ui.fragment.actus.ActuDetailFragment;
import com.pritalia.ui.fragment.actus.ActusFragment;
import com.pritalia.ui.fragment.assistant.AssistantFragment;
import com.pritalia.ui.fragment.boutiques.BoutiqueDetailFragment;
import com.pritalia.ui.fragment.boutiques.BoutiquesAlphabeticalFragment;
import com.pritalia.ui.fragment.boutiques.BoutiquesListFragment;
import com.pritalia.ui.fragment.cartecadeau.CarteAccueilFragment;
import com.pritalia.ui.fragment.cinemas.FilmDetailFragment;
import com.pritalia.ui.fragment.cinemas.FilmListFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.couponing.CouponingFragment;
import com.pritalia.ui.fragment.fidelite.FidMainFragment;
import com.pritalia.ui.fragment.giftfinder.GiftFinderFragment;
import com.pritalia.ui.fragment.goldenTicket.GoldenTicketFragment;
import com.pritalia.ui.fragment.infosPratiques.InfosPratiquesFragment;
import com.pritalia.ui.fragment.infosPratiques.OuEstMaVoitureFragment;
import com.pritalia.ui.fragment.infosPratiques.ParkingFragment;
import com.pritalia.ui.fragment.instaply.InstaplyFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.notifications.NotificationsListFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.fragment.plan.visiocore.VgMyConfigPreferences;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.fragment.recherche.SearchFragment;
import com.pritalia.ui.fragment.recherche.SearchRowList;
import com.pritalia.ui.fragment.restaurants.RestaurantDetailFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantsActusFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantsAlphabeticalFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantsBudgetFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantsCategoriesFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantsListFragment;
import com.pritalia.ui.fragment.services.ServicesFragment;
import com.pritalia.ui.fragment.services.ServicesSpaceButtonsFragment;
import com.pritalia.ui.fragment.services.ServicesSpaceFragment;
import com.pritalia.ui.fragment.services.ServicesSpaceInfoFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.fragment.styling.StylingFragment;
import com.pritalia.ui.fragment.todo.TodoFragment;
import com.pritalia.ui.fragment.urban.UrbanItineraryFragment;
import com.pritalia.ui.fragment.urban.UrbanMapListFragment;
import com.pritalia.ui.fragment.webcams.WebcamsFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.ArcMenuUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.LoginIncitationPageUtils;
import com.pritalia.ui.utils.MenuUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;
import com.pritalia.ui.widget.ArcMenu;
import com.pritalia.ui.widget.CustomSearchView;
import com.renlevex.libVisioMove.VgIDatabase;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIModule;
import com.renlevex.libVisioMove.VgIModuleManager;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.libVisioMove;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location and alert updates reach this activity two ways: by direct registration with
 * GeolocationService and through MyBroadcastReceiver, which forwards broadcast extras to the same
 * callbacks.
 */
public class ContainerActivity extends URActivity implements GeolocationListener {
	private static final Logger logger = Logger.getLogger(ContainerActivity.class);

	static {
		// Loads the native VisioMove library once, when the class is first used, before
		// loadMapModule touches any map class that depends on it.
		System.loadLibrary("VisioMove");
	}

	/**
	 * getCurrentFragment, showSearchView and setBlurredBackground all find the main screen by this
	 * tag.
	 */
	private static final String CURRENT_FRAG_TAG = "CURRENT_FRAG_TAG";
	private static final String CURRENT_SEARCH_FRAG_TAG = "CURRENT_SEARCH_FRAG_TAG";
	/**
	 * The MeetMe screen is looked up under its own tag so that menuClicked can reuse an existing
	 * instance instead of building a new one.
	 */
	private static final String CURRENT_MEETME_FRAG_TAG = "CURRENT_MEETME_FRAG_TAG";
	/**
	 * A null user means signed out: isUserConnected checks nothing else. The field is static, so
	 * it outlives this activity and other classes read it through the static getters.
	 */
	private static Utilisateur user = null;
	/**
	 * Replaced as a whole by updateContactRequests, and only when the newly parsed list differs
	 * from the stored one.
	 */
	private static List<ContactRequest> contactRequests = null;
	/**
	 * Replaced as a whole by updateContactHistory, under the same changed-content rule as
	 * contactRequests.
	 */
	private static List<ContactHistory> contactHistory = null;
	/**
	 * Holds "insite", "outside" or "unknown", and onAlertChanged sets it from each geolocation
	 * alert.
	 */
	private static String userSituation = "unknown";
	private static InstaplySharedAPI instaplySharedAPI;
	/**
	 * Only read and written through getToken and setToken.
	 */
	private static String token = "";

	/**
	 * Indexes in this adapter exclude the ListView header row, so a ListView click position is one
	 * higher than the adapter position.
	 */
	private ListBaseAdapter<MenuItemView, MenuItem> _lvAdapter;
	private ActionBar mActionBar;
	private VgIMapModule mapModule;
	private UiLifecycleHelper uiHelper;
	/**
	 * Shared with fragments through getToolbarState; alpha records the last value given to
	 * setToolbarTransparency.
	 */
	ToolbarState _toolbarState;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private Toolbar toolbar;
	/**
	 * Receives the notification-service broadcasts. It exists only once initNotifService has run,
	 * which is why onDestroy checks it for null.
	 */
	private BroadcastReceiver receiver;
	/**
	 * Receives the geolocation broadcasts. It is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver mReceiver;
	private URAPIManager urapiManager;
	private Intent notifServiceIntent;
	private GigyaManager gigyaManager;
	private TextView notificationText;
	/**
	 * Records which header layout is attached, so that updateMenuHeader swaps in the signed-in
	 * header at most once.
	 */
	private boolean headerConnected;
	private View mHeader;
	/**
	 * Records the shape the drawer toggle icon was last animated toward; animateDrawerIndicator
	 * compares against it to skip redundant animations.
	 */
	private boolean mDrawerIndicatorIsArrow;
	private VgMyConfigPreferences mConfigPreferences;
	private Boutiques listBoutiques;
	/**
	 * Services keyed by id. filterService rebuilds it on every services load.
	 */
	private HashMap<Integer, Service> listServices = new HashMap<>();
	/**
	 * Place ids that the map module resolved, gathered from both shops and services. Screenshot
	 * mode centres the map on the first entry.
	 */
	private List<String> listValidEmplacements = new ArrayList<String>();
	/**
	 * The filtered list last given to the adapter. selectItem walks it, so its indexes match
	 * adapter positions.
	 */
	private List<MenuItem> itemMenuList;
	/**
	 * Set by menu links in goToURL. updateMenu then highlights this item after a reload instead of
	 * the timeline.
	 */
	private MenuItem menuItemToSelect;
	public static boolean isPlanUpdated;
	/**
	 * While true, dispatchTouchEvent swallows every touch on the window.
	 */
	public static boolean blockInterraction;
	/**
	 * Keyed by a String and replaced as a whole by the setter.
	 */
	private HashMap<String, Location> listUserContactsWithLocation = new HashMap<String, Location>();

	public static Utilisateur contact;
	/**
	 * Static, like services, so it can be shared through the static getter and setter.
	 */
	private static EspaceService espaceService;
	/**
	 * Read by espaceservices links in goToURL and filled only through setServices. Until that runs
	 * it is null, and such links do nothing.
	 */
	private static Map<Integer, ServiceEspaceService> services;

	// Smartmap printout
	private int picName;
	/**
	 * Set by the event load in takeAllScreenshots; screenshot step 5 only captures a picture when
	 * it is true.
	 */
	private boolean hasActu = false;
	private static final int NUMBER_OF_PIC = 6;
	/**
	 * Milliseconds between ticks of the screenshot timer, so each screenshot step gets five
	 * seconds to render.
	 */
	private static final int TIME_BETWEEN_PICS = 5000;

	FrameLayout _leftLayout = null;
	RelativeLayout _mainLayout = null;
	private Handler _handler = new Handler();
	/**
	 * Cache behind getBoutiquesList. Only successful loads replace it.
	 */
	private Boutiques _boutiquesList;

	SearchFragment _searchFragment;
	/**
	 * Created lazily by getSearchRowList and shared through the static field.
	 */
	private static SearchRowList _searchRowList;
	/**
	 * Label of the screen now shown, set by menu clicks and the account header, and exposed by
	 * getCurrentMenuLabel.
	 */
	private String currentMenuLabel;

	/**
	 * Cache behind getRestaurantsList. Only loads that complete replace it.
	 */
	private Restaurants _restaurantsList;

	// **************************************************************************
	// Activity
	// **************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base activity setup must run before any view lookup or lifecycle helper call below.
		super.onCreate(savedInstanceState);
		// The Facebook session callback only logs opened and closed states. The helper must then
		// get onCreate with the saved state so that it can restore a session.
		uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (state.isOpened()) {
					logger.i("Logged in...");
				} else if (state.isClosed()) {
					logger.i("Logged out...");
				}
			}
		});
		uiHelper.onCreate(savedInstanceState);

		_mainLayout = (RelativeLayout) findViewById(R.id.container_mainLayout);
		// Every findViewById from here on depends on this layout being set.
		setContentView(R.layout.container_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// add mHeader to the view
		if (hasGigyaKey()) {
			// With a Gigya key the header is the account entry, which the click handler treats as
			// position 0. Connected features such as the arc menu and notifications start only for
			// a signed-in user.
			initMenuHeader();
			if (isUserConnected()) {
				initConnectedFeatures();
			}
		} else {
			// if no header, we add a empty view for the status bar height
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The spacer header keeps the list below the status bar. It also keeps the same
			// one-row offset, so the click handler's position adjustment holds in both cases.
			mHeader = inflater.inflate(R.layout.view_status_bar_height, mDrawerList, false);
			mDrawerList.addHeaderView(mHeader);
			mDrawerList.setHeaderDividersEnabled(false);
		}
		// initInstaply reads the user's names, email and customer id, so it needs a signed-in
		// user.
		if (hasInstaply() && isUserConnected())
			initInstaply();

		// Draws the drawer's edge shadow on the start side, the side the drawer list opens from.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		toolbar = (Toolbar) findViewById(R.id.container_toolbar);
		// The toolbar becomes the support action bar, which getSupportActionBar relies on in the
		// lines below and later in mActionBar.
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_HOME);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		invalidateOptionsMenu();
		
		// The toggle draws its icon from a slide offset: 0 gives the hamburger and 1 gives the
		// arrow. The overrides forward drawer open and close events to the current fragment.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				if (getCurrentFragment() != null) {
					getCurrentFragment().onDrawerMenuClosed();
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if (getCurrentFragment() != null) {
					getCurrentFragment().onDrawerMenuOpened();
				}
			}

			// When the drawer settles fully closed (offset 0) while screens are stacked, the icon
			// is forced back to the arrow (offset 1). Without this, closing the drawer over a
			// pushed screen would show the hamburger.
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				if (slideOffset == 0) {
					if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
						mDrawerToggle.onDrawerSlide(mDrawerLayout, 1);
					}
				}
			}
		};
		// From now on the toggle receives drawer events, which both redraws the icon and reaches
		// the fragment hooks above.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// if the activity was started with a url (pritalia:// or app scheme), open it
		Uri startData = getIntent() != null ? getIntent().getData() : null;
		// Both the built-in scheme and the app's own scheme are accepted. Any other start URI
		// opens the timeline. The link runs once the timeline is laid out, as the links that need
		// a current screen (the sign-in prompt, a choice dialog) expect one.
		currentMenuLabel = getString(R.string.menu_timeline);
		// The timeline is always shown first, whether or not a start link follows, so any link
		// handler has a current fragment to act on.
		changeMainFragment(new ActusFragment(), false);
		if (startData != null && ("pritalia".equals(startData.getScheme()) || getString(R.string.app_scheme).equals(startData.getScheme()))) {
			final String link = startData.toString();
			mDrawerLayout.post(new Runnable() {
				@Override
				public void run() {
					goToURL(link);
				}
			});
		}

		// config du menu
		List<MenuItem> elements = new ArrayList<MenuItem>();
		// The adapter starts empty; updateMenu fills it from the static menu and then from the
		// remote menu.
		_lvAdapter = new ListBaseAdapter<MenuItemView, MenuItem>(elements) {
			@Override
			public MenuItemView buildElementView(Context ctx) {
				return new MenuItemView(ctx);
			}
		};
		mDrawerList.setAdapter(_lvAdapter);

		// Menu listener
		mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the account header only when a Gigya key exists. The selection is
				// cleared (-1) because no menu row matches the account screen.
				if (hasGigyaKey() && position == 0) {
					changeMainFragment(new AccountFragment(), false);
					if (user != null)
						currentMenuLabel = user.getNickname();
					mDrawerLayout.closeDrawer(mDrawerList);
					_lvAdapter.setSelectedPosition(-1);
				} else {
					position -= 1;  // si le menu a un header, la position de l'élément est incrémenté de 1. Il faut la normaliser
					MenuItem menuItem = _lvAdapter.getItem(position);
					_lvAdapter.setSelectedPosition(position);
					menuClicked(menuItem);
					mDrawerList.setItemChecked(position, true);
					mDrawerLayout.closeDrawer(mDrawerList);
				}
			}
		});

		// charge les items du menu
		logger.d("chargement du menu dans le container activity ...");
		// This must come after the adapter is attached, because updateMenu writes into _lvAdapter
		// and checks rows on mDrawerList.
		updateMenu();

		mActionBar = getSupportActionBar();
		// The search box lives in the action bar's custom view and stays hidden until
		// showSearchView.
		mActionBar.setCustomView(new CustomSearchView(this));
		mActionBar.getCustomView().setVisibility(View.GONE);
		// The toolbar starts fully opaque (255) and sits above the content, not over it.
		_toolbarState = new ToolbarState();
		_toolbarState.alpha = 255;
		_toolbarState.isOverlay = false;

		// access to the toolbar notif
		notificationText = (TextView) findViewById(R.id.notification_badge_text);

		// If activity is called from the notification
		Intent smartparkIntent = getIntent();
		// When started from the smart-parking notification, this branch clears that notification
		// and replaces the timeline with the parking screen. The openFromNotification flag is
		// passed on to the fragment as an argument.
		if (smartparkIntent != null && smartparkIntent.hasExtra("openFromNotification")) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(R.id.smartpark_notification);
			SmartParkFragment smartParkFragment = new SmartParkFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("openFromNotification", true);
			smartParkFragment.setArguments(bundle);
			changeMainFragment(smartParkFragment, false, false);
		}

		/*-- Declare listeners --*/
		// Add the current activity as a listener to the geolocation service
		GeolocationService geoloc = GeolocationService.getInstance();
		// This direct registration is undone in onDestroy.
		geoloc.registerListener(this);
		/* onLocationChanged ans onAlertChanged implemented via a Broadcast receiver */
		mReceiver = new MyBroadcastReceiver();
		// Geolocation data arrives as a broadcast with this action, and MyBroadcastReceiver routes
		// its extras.
		IntentFilter geolocFilter = new IntentFilter();
		geolocFilter.addAction("com.pritalia.service.GEOLOCATION_SERVICE_DATA");
		registerReceiver(mReceiver, geolocFilter);

		// Load map module first so we can load boutiques and services possible locations
		loadMapModule();
		// Null callbacks here only fill the filtered lists. Both loads check mapModule, which
		// loadMapModule has already set synchronously on the line above.
		loadBoutiques(null);
		loadServices(null);

		// Screenshot mode is switched on by a boolean resource. It drives the whole app through a
		// fixed sequence and then closes the activity.
		if (getResources().getBoolean(R.bool.take_screenshot))
			takeAllScreenshots();
	}

	/**
	 * Inflates the signed-in or signed-out header and attaches it as the list's single header.
	 * headerConnected records the choice, so updateMenuHeader later swaps the layout only when it
	 * is needed.
	 */
	private void initMenuHeader() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (isUserConnected()) {
			mHeader = inflater.inflate(R.layout.menu_header_connected, mDrawerList, false);
			headerConnected = true;
			updateMenuHeader();
		} else {
			mHeader = inflater.inflate(R.layout.menu_header_not_connected, mDrawerList, false);
			headerConnected = false;
		}
		mDrawerList.addHeaderView(mHeader);
	}

	/**
	 * Sets up the arc menu and then the notification service. initNotifService reads the user's
	 * customer id, so this must only run once a user is set.
	 */
	private void initConnectedFeatures() {
		// init arcmenu
		ArcMenu arcMenu = (ArcMenu) findViewById(R.id.arc_menu);
		View arcMenuLayer = findViewById(R.id.arc_menu_layer);
		ArcMenuUtils.initArcMenu(this, arcMenu, arcMenuLayer);
		initNotifService();
	}

	/**
	 * Builds the chat SDK's user from the connected user, with a bundled placeholder avatar, and
	 * stores the shared API in the static field served by getInstaplySharedAPI. An expired
	 * authentication is only logged.
	 */
	private void initInstaply() {
		instaplySharedAPI = InstaplySharedAPI.sharedAPI(getApplication());
		User instaplyUser = new User();
		instaplyUser.setFirstName(user.getFirstName());
		instaplyUser.setLastName(user.getLastName());
		instaplyUser.setEmail(user.getEmail());
		instaplyUser.setAdditionalField("CustomerId", user.getCustomerId());
		// A fixed drawable is decoded as the profile picture; the user's own photo is not sent.
		instaplyUser.setProfilePicture(BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_avatar_placeholder));
		instaplySharedAPI.getAccountManager().setUser(instaplyUser);

		instaplySharedAPI.setOnAuthenticationExpiredCallback(new InstaplyAuthenticationExpiredCallback() {
			@Override
			public void onDisconnect() {
				logger.e("Authentication Expired");
			}
		});
	}

	/**
	 * Undoes onCreate and initNotifService in reverse: stops the notification service, unregisters
	 * both receivers and the geolocation listener, and only then calls the base class.
	 */
	@Override
	public void onDestroy() {
		if (notifServiceIntent != null)
			stopService(notifServiceIntent);

		if (receiver != null)
			unregisterReceiver(receiver);

		if (mReceiver != null)
			unregisterReceiver(mReceiver);

		GeolocationService.getInstance().unregisterListener(this);
		super.onDestroy();
	}

	/**
	 * Stopping before starting restarts the notification service, so each sign-in, including one
	 * completed through a menu link, begins with a fresh service. The URAPIManager built here uses
	 * the customer id and Gigya session, and is kept for token renewal when the service reports an
	 * error.
	 */
	private void initNotifService() {
		notifServiceIntent = new Intent(this, NotificationService.class);
		stopService(notifServiceIntent);
		startService(notifServiceIntent);
		gigyaManager = GigyaManager.getInstance(this);
		urapiManager = new URAPIManager(this, user.getCustomerId(), gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());

		// Broadcast actions are prefixed with the app scheme resource. For a scheme of "myapp",
		// the request action would be "myapp.service.notification.request".
		String appScheme = getString(R.string.app_scheme);
		// we need a receiver to get the info from the notification broadcast
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// The data extra is parsed as JSON. A parse error is only printed and leaves the
				// stored lists unchanged.
				if (intent.getAction().equals(appScheme + ".service.notification.request")) {
					try {
						JSONObject object = new JSONObject(intent.getStringExtra("data"));
						updateContactRequests(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (intent.getAction().equals(appScheme + ".service.notification.history")) {
					try {
						JSONObject object = new JSONObject(intent.getStringExtra("data"));
						updateContactHistory(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (intent.getAction().equals(appScheme + ".service.notification.error")) {
					logger.e("errror auth not valid anymore");
					// An error broadcast is the service's signal that authentication failed, so a
					// new token is requested.
					urapiManager.getNewToken();
				} else {
					logger.w("NotificationService : " + intent.getAction());
				}
			}
		};

		// The filter lists exactly the three actions the receiver tests; any other action would
		// only reach its warning branch.
		IntentFilter filter = new IntentFilter();
		filter.addAction(appScheme + ".service.notification.request");
		filter.addAction(appScheme + ".service.notification.history");
		filter.addAction(appScheme + ".service.notification.error");
		registerReceiver(receiver, filter);
	}

	/**
	 * Shows the bundled static menu at once, then replaces it with the remote menu when that
	 * arrives. Each replacement runs the full filter and re-selection in updateMenu(List).
	 */
	private void updateMenu() {
		// affiche le menu local (statique)
		updateMenu(Datas.getInstance().loadStaticMenu(this));

		// affiche le menu remote (dynamique)
		Datas.getInstance().loadMenuDynamique(this, new DataAndCacheCallback<List<MenuItem>>() {
			@Override
			public void notInCache() {
			}

			@Override
			public void dataLoaded(List<MenuItem> menuItems) {
				// A null remote list is logged as 0 items and keeps the static menu shown.
				int itemCount = (menuItems == null ? 0 : menuItems.size());
				logger.d("chargement du menu dynamique : " + itemCount + " items reçus");
				if (menuItems != null)
					updateMenu(menuItems);
			}
		});
	}

	/**
	 * Runs the menu pipeline in order: deduplicate, drop features that are not configured, and
	 * drop notifications when signed out. The result goes to both itemMenuList and the adapter, so
	 * their indexes agree. Then the pending menu-link item is highlighted, or the timeline if
	 * there is none.
	 */
	private void updateMenu(List<MenuItem> menuItems) {
		// removeMenuDoublons returns a new list, so the in-place removals that follow never alter
		// the list passed in.
		List<MenuItem> items = removeMenuDoublons(menuItems);
		items = removeUselessItems(items);
		if (!isUserConnected())
			items = removeMenuItem(items, "notifications");
		itemMenuList = items;

		// The adapter and itemMenuList get the same list, so a position found by selectItem is
		// valid in the adapter.
		_lvAdapter.setDatas(items);
		if (menuItemToSelect != null)
			selectItem(menuItemToSelect);
		else
			selectActus();
	}

	/**
	 * Keeps the first item for each idCardiweb and drops items with a null id. Items whose id is
	 * "webview" are instead deduplicated by URL. For example, [stores, webview(a), webview(a),
	 * webview(b), stores] becomes [stores, webview(a), webview(b)].
	 */
	private List<MenuItem> removeMenuDoublons(List<MenuItem> menuItems) {
		List<String> idAlreadyCreated = new ArrayList<>();
		List<String> webviewAlreadyCreated = new ArrayList<>();
		List<MenuItem> createdItems = new ArrayList<>();
		for (MenuItem item : menuItems) {
			if (!idAlreadyCreated.contains(item.getIdCardiweb()) && item.getIdCardiweb() != null) {
				// The "webview" id is never added to idAlreadyCreated, so every webview item
				// reaches the URL check here.
				if (!item.getIdCardiweb().equals("webview")) {
					createdItems.add(item);
					idAlreadyCreated.add(item.getIdCardiweb());
				} else if (!webviewAlreadyCreated.contains(item.getUrlWebview())) {
					createdItems.add(item);
					webviewAlreadyCreated.add(item.getUrlWebview());
				}
			}
		}
		return createdItems;
	}

	/**
	 * Removes features whose keys are not configured: without a Gigya key the notifications and
	 * meetMe items go, and without a Polestar key meetMe goes as well.
	 */
	public List<MenuItem> removeUselessItems(List<MenuItem> menuItems) {
		if (!hasGigyaKey()) {
			menuItems = removeMenuItem(menuItems, "notifications");
			menuItems = removeMenuItem(menuItems, "meetMe");
		}
		if (!hasPolestar()) {
			menuItems = removeMenuItem(menuItems, "meetMe");
		}
		return menuItems;
	}

	/**
	 * Removes the first item with the given id from the list it is given, and returns that same
	 * list. After deduplication each non-webview id occurs at most once, so one removal is enough.
	 */
	public List<MenuItem> removeMenuItem(List<MenuItem> menuItems, String cardiwebItemId) {
		int pos = 0;
		for (MenuItem item : menuItems) {
			if (item.getIdCardiweb() != null && item.getIdCardiweb().equals(cardiwebItemId)) {
				// Breaking right after the removal stops the for-each loop before its iterator
				// would detect the change and throw.
				menuItems.remove(pos);
				break;
			} else
				pos++;
		}
		return menuItems;
	}

	/**
	 * Finds the first menu row that matches the given item, trying in turn the id, the webview
	 * URL, and the object id together with the object type. It then highlights that row. If
	 * nothing matches, the current selection stays as it is.
	 */
	public void selectItem(MenuItem item) {
		int position = -1;
		int cpt = 0;
		for (MenuItem menuItem : itemMenuList) {
			// Only the list item's field is checked for emptiness, so a list row with an empty id
			// never matches by id and falls through to the URL and object tests.
			if (StringUtils.isNotEmpty(menuItem.getIdCardiweb()) && menuItem.getIdCardiweb().equals(item.getIdCardiweb())) {
				position = cpt;
				break;
			} else if (StringUtils.isNotEmpty(menuItem.getUrlWebview()) && menuItem.getUrlWebview().equals(item.getUrlWebview())) {
				position = cpt;
				break;
			} else if (StringUtils.isNotEmpty(menuItem.getIdObject()) && menuItem.getIdObject().equals(item.getIdObject()) && StringUtils.isNotEmpty(menuItem.getTypeObject()) && menuItem.getTypeObject().equals(item.getTypeObject())) {
				position = cpt;
				break;
			}
			cpt++;
		}
		if (position != -1) {
			_lvAdapter.setSelectedPosition(position);
			mDrawerList.setItemChecked(position, true);
		}
	}

	/**
	 * Highlights the timeline row, using the canonical timeline item from MenuUtils' map.
	 */
	public void selectActus() {
		MenuItem item = MenuUtils.getMapMenuItem().get("timeline");
		selectItem(item);
	}

	/**
	 * Ensures the signed-in header is attached, then fills it from the static user: nickname, a
	 * sticker shown only for active users, and the profile picture. It reads user directly, so it
	 * must only be called after setUser.
	 */
	public void updateMenuHeader() {
		// removeHeader and add connected header if not present
		if (!headerConnected) {
			// The old header is removed before the new one is added, so the list keeps exactly one
			// header row and the click offset stays at one.
			if (mHeader != null)
				mDrawerList.removeHeaderView(mHeader);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mHeader = inflater.inflate(R.layout.menu_header_connected, mDrawerList, false);
			mDrawerList.addHeaderView(mHeader);
			headerConnected = true;
		}
		TextView name = (TextView) mHeader.findViewById(R.id.header_name);
		CircleImageView profileImage = (CircleImageView) mHeader.findViewById(R.id.header_image);
		final ImageView noImage = (ImageView) mHeader.findViewById(R.id.header_no_image);
		final ImageView sticker = (ImageView) mHeader.findViewById(R.id.header_sticker);
		name.setText(user.getNickname());
		// The sticker's visibility follows user.isActive on every refresh, so a change in that
		// status is reflected.
		if (user.isActive())
			sticker.setVisibility(View.VISIBLE);
		else
			sticker.setVisibility(View.GONE);
        
		// The profile picture is preferred, and the original picture is the fallback.
		Picture profile = user.getProfilePicture();
        Picture original = user.getOriginalPicture();
		if (profile == null && original == null) {
            noImage.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.INVISIBLE);
        } else {
        	String url = profile != null ? profile.getUrl() : original.getUrl();
            // The placeholder stays visible until the image has loaded; only onSuccess hides it. A
            // failed load leaves the placeholder shown.
            noImage.setVisibility(View.VISIBLE);
            ImageUtils.loadImageIntoView(this, profileImage, url, 0, null, new com.squareup.picasso.Callback() {

					@Override
                public void onSuccess() {
                    noImage.setVisibility(View.INVISIBLE);
                    profileImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * The home button opens the drawer when no screens are stacked, and otherwise acts like Back.
     * The search action opens the search screen.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With an empty back stack the drawer toggle handles the click and its result is
            // returned at once, skipping the base class.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                return mDrawerToggle.onOptionsItemSelected(item);
            else
                onBackPressed();
        } else if (item.getItemId() == R.id.actionbar_search) {
            showSearchView();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // syncState runs after the activity restores its state, so the toggle icon matches whether
        // the drawer is open.
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarding the configuration change lets the toggle refresh its icon after a rotation.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Opens the link with no title and without adding to the back stack.
     */
    public void goToURL(String stringUrl) {
        goToURL(stringUrl, null, false);
    }

    public void goToURL(String stringUrl, String title) {
        goToURL(stringUrl, title, false);
    }

    public void goToURL(String stringUrl, boolean addToBackStack) {
        goToURL(stringUrl, null, addToBackStack);
    }

    /**
     * Routes one link string. Links with an app scheme are dispatched by host: menu, detail or
     * link. A tel link opens the dialer, and any other scheme opens an in-app web view. A string
     * that URI.create rejects is only logged. A recognised scheme with an unknown host or target
     * falls back to the timeline.
     */
    public void goToURL(String stringUrl, String title, final boolean addToBackStack) {
        URI uri = null;
        try {
            uri = URI.create(stringUrl);
        } catch (Exception e) {
            logger.e("Impossible de parser l'url " + stringUrl, e);
        }

        if (uri != null) {
            logger.d("url in app : " + uri);
            String scheme = uri.getScheme();
            String linkType = uri.getHost();
            // Query parameters are copied into a map; if a name repeats, its last value wins.
            List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            for (NameValuePair param : params) {
                paramsMap.put(param.getName(), param.getValue());
            }
            boolean invalidURL = false;
            // The same two schemes are accepted here as in onCreate: the built-in "pritalia"
            // scheme and the app's own.
            if (scheme.equals("pritalia") || scheme.equals(getString(R.string.app_scheme))) {
                if ("menu".equals(linkType)) {
                    final String menuName = paramsMap.get("target");
                    final MenuItem menuItem = MenuUtils.getMapMenuItem().get(menuName);

                    if (menuItem != null) {
                        // Items that need no sign-in open at once, and so does any item when a
                        // user is already signed in.
                        if (!menuItem.isNeedConnection() || isUserConnected()) {
                            // Remembered so that the next menu reload highlights this item instead
                            // of the timeline.
                            menuItemToSelect = menuItem;
                            menuClicked(menuItem);
                        } else {
                            gigyaManager = GigyaManager.getInstance(this);
                            // Without a valid Gigya session the only path is the pre-home screen,
                            // which also finishes this activity.
                            if (!gigyaManager.hasValidSession()) {
                                logger.d("gigyaManager invalid session");
                                startPreHome();
                            } else {
                                logger.d("gigyaManager valid session => checkUserConnection");
                                // With a valid session the user's account is checked remotely, and
                                // the user is loaded before the item opens. Any error code, any
                                // JSON error or a missing numFid sends the user to pre-home.
                                gigyaManager.checkUserConnection(new GSResponseListener() {
                                    @Override
                                    public void onGSResponse(String method, GSResponse response, Object context) {
                                        if (response.getErrorCode() != 0) {
                                            // erreur
                                            logger.d("gigyaManager checkUserConnection : error " + response.getErrorCode());
                                            startPreHome();
                                        } else {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response.getData().toJsonString());
                                                // peut etre niché dans data
                                                if (jsonObject.has("data")) {
                                                    jsonObject = jsonObject.getJSONObject("data");
                                                }
                                                if (!jsonObject.has("numFid")) {
                                                    // pas de numFid => on a pas de CustomerId pour l'API (=> on peut pas aller plus loin)
                                                    startPreHome();
                                                } else {
                                                    // numFid becomes the customer id for the profile
                                                    // request.
                                                    String numFid = jsonObject.optString("numFid");
                                                    logger.d("gigyaManager checkUserConnection : ok (numFid=" + numFid + ")");

                                                    // recharge le profil utilisateur
                                                    final URAPIManager urapiManager = new URAPIManager(ContainerActivity.this,
                                                            numFid, gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
                                                    // If the profile load fails, handling is passed to
                                                    // errorBehavior with the profile error code, and the
                                                    // requested menu item is not opened.
                                                    urapiManager.loadUser(new DataAndErrorCallback<Utilisateur>() {

                                                        @Override
                                                        public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                                            logger.e("GetProfile error : " + errorMessage);
                                                            urapiManager.errorBehavior(Const.UR_WEBSERVICE_ERROR_GET_PROFILE);
                                                        }

                                                        @Override
                                                        public void dataLoaded(Utilisateur user) {
                                                            // setUser must come first, because updateMenuHeader,
                                                            // initConnectedFeatures and initInstaply all read
                                                            // the static user.
                                                            setUser(user);
                                                            updateMenuHeader();
                                                            if (hasGigyaKey())
                                                                initConnectedFeatures();
                                                            if (hasInstaply())
                                                                initInstaply();

                                                            // puis on fait la redirection vers le menu
                                                            menuItemToSelect = menuItem;
                                                            // Rebuilding the menu brings back the notifications
                                                            // item for the now signed-in user and highlights
                                                            // menuItemToSelect. Only then is the item opened.
                                                            updateMenu();
                                                            menuClicked(menuItem);
                                                        }
                                                    });
                                                }
                                            } catch (JSONException e) {
                                                logger.e("error while checkUserConnection", e);
                                                startPreHome();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        invalidURL = true;
                    }
                } else if ("detail".equals(linkType)) {
                    String target = paramsMap.get("target");
                    HashMap<String, MenuItem> mapMenus = MenuUtils.getMapMenuItem();
                    MenuItem menuItem = null;
                    Bundle bundle = new Bundle();
                    // Only the existence of a matching menu item is used. The switch below works
                    // on the raw target, not on the matched item.
                    for (String key : mapMenus.keySet()) {
                        MenuItem myMenu = mapMenus.get(key);
                        if (target != null && myMenu.getIdCardiweb().startsWith(target)) {
                            menuItem = myMenu;
                            break;
                        }
                    }

                    if (menuItem != null) {
                        URContainerFragment fragmentDetail = null;
                        // A target is non-null here, because a menu item was only found when the
                        // target was non-null.
                        switch (target) {
                            case "timeline": {
                            	String eventId = paramsMap.get("eventId");
                            	 if (StringUtils.isNotEmpty(eventId)) {
                            		  fragmentDetail = new ActuDetailFragment();
                                      bundle.putString("ACTU_ID_KEY", eventId);
                                 } else {
                                      invalidURL = true;
                                 }
                            	break;
                            }
                            case "store": {
                                String storeId = paramsMap.get("storeId");
                                String productId = paramsMap.get("productId");
                                // The store id must be a whole number. The product id is optional,
                                // and one that is not numeric is just left out.
                                if (StringUtils.isNotEmpty(storeId) && StringUtils.isInteger(storeId)) {
                                    fragmentDetail = new BoutiqueDetailFragment();
                                    bundle.putInt("STORE_ID", Integer.parseInt(storeId));
                                    if (StringUtils.isNotEmpty(productId) && StringUtils.isInteger(productId))
                                        bundle.putInt("PRODUCT_ID_KEY", Integer.parseInt(productId));
                                } else {
                                    invalidURL = true;
                                }
                                break;
                            }
                            case "restaurant": {
                                String storeId = paramsMap.get("storeId");
                                if (StringUtils.isNotEmpty(storeId) && StringUtils.isInteger(storeId)) {
                                    fragmentDetail = new RestaurantDetailFragment();
                                    bundle.putInt("STORE_ID", Integer.parseInt(storeId));
                                } else {
                                    invalidURL = true;
                                }
                                break;
                            }
                            case "movie": {
                                String filmId = paramsMap.get("movieId");
                                if (StringUtils.isNotEmpty(filmId)) {
                                    fragmentDetail = new FilmDetailFragment();
                                    bundle.putString("MOVIEID_KEY", filmId);
                                } else {
                                    invalidURL = true;
                                }
                                break;
                            }
                            case "map": {
                                String placeId = paramsMap.get("placeId");
                                if (StringUtils.isNotEmpty(placeId)) {
                                    fragmentDetail = new PlanFragment();
                                    bundle.putString("MAP_PLACE_KEY", placeId);
                                } else {
                                    invalidURL = true;
                                }
                                break;
                            }
	                        // With no item parameter this opens the practical-information home.
	                        // "infotrafic" counts as invalid and falls back to the timeline.
	                        case "practicalInformation": {
	                            String item = paramsMap.get("item");
	                            if (StringUtils.isNotEmpty(item)) {
	                                // An item value not listed here leaves fragmentDetail null and
	                                // invalidURL false, so the link opens nothing and does not
	                                // fall back to the timeline.
	                                switch (item) {
	                                    case "transport":
	                                        fragmentDetail = new UrbanMapListFragment();
	                                        break;
	                                    case "itinerary":
	                                        fragmentDetail = new UrbanItineraryFragment();
	                                        break;
	                                    case "findMyCar":
	                                        fragmentDetail = new OuEstMaVoitureFragment();
	                                        break;
	                                    case "parking":
	                                        fragmentDetail = new ParkingFragment();
	                                        break;
	                                    case "infotrafic":
	                                        invalidURL = true;
	                                        break;
	                                }
	                            } else {
	                                // pas d'id, on va sur la page des infos pratiques
	                                fragmentDetail = new InfosPratiquesFragment();
	                            }
	                            break;
	                        	
	                        }
                        }
                        // The same holds for any target the switch does not handle: nothing opens
                        // and there is no redirect, because invalidURL is still false.
                        if (fragmentDetail != null && !invalidURL) {
                            fragmentDetail.setArguments(bundle);
                            changeMainFragment(fragmentDetail, addToBackStack);
                        }
                    } else {
                        invalidURL = true;
                    }
                } else if ("link".equals(linkType)) {
                    // Link-type URLs open features directly. Targets other than the two handled
                    // here do nothing and do not fall back to the timeline.
                    String fragmentName = paramsMap.get("target");
                    if ("instaply".equals(fragmentName)) {
                        if (isUserConnected()) {
                            changeMainFragment(new InstaplyFragment(), addToBackStack);
                        } else {
                            // Signed out, the prompt is drawn by the current main fragment, so
                            // that fragment must be a URContainerFragment.
                            List<LoginIncitationPageBean> pages = LoginIncitationPageUtils.createInstaplyPages(this);
                            URContainerFragment fragment = (URContainerFragment) getCurrentFragment();
                            fragment.showLoginIncitation(pages, 1);
                        }
                    } else if ("espaceservices".equals(fragmentName)) {
                    	// Integer.valueOf throws NumberFormatException for a missing or
                    	// non-numeric serviceid, so such links do nothing, as do links that come before
                    	// setServices has set the static services map.
                    	try {
                    		int serviceId = Integer.valueOf(paramsMap.get("serviceid"));
                    		ServiceEspaceService service = services != null ? services.get(serviceId) : null;
                    		if (service != null) {
                    			// The service type chooses the screen: 0 for the info page, 1 for
                    			// the button page, and 2 for a dialog built from the buttons.
                    			// Other types do nothing.
                    			if (service.getType() == 0) {
                    				changeMainFragment(new ServicesSpaceInfoFragment(service), addToBackStack);
                    			} else if (service.getType() == 1) {
                    				changeMainFragment(new ServicesSpaceButtonsFragment(service), addToBackStack);
                    			} else if (service.getType() == 2) {
                    				// The dialog maps each button title to its URL and takes the
                    				// link's title as its own. If two buttons share a title, the
                    				// later URL wins.
                    				Map<String, String> choices = new HashMap<String, String>();
                    				for (BoutonEspaceService button : service.getButtons()) {
                    					choices.put(button.getTitle(), button.getUrl());
                    				}
                    				((URContainerFragment) getCurrentFragment()).showMultiChoicesDialog(title, choices);
                    			}
                    		}
                    	} catch (NumberFormatException e) {
                    		
                    	}
                    }
                } else {
                    invalidURL = true;
                }
            } else if (scheme.equals("tel")) {
                // ACTION_DIAL fills the dialer with the number; nothing is called until the user
                // confirms.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(stringUrl));
                startActivity(intent);
            } else {
                // Web pages are titled with the app name unless the caller gave a title.
                String webviewTitle = getString(R.string.pritalia_app_name);
                if (StringUtils.isNotEmpty(title))
                    webviewTitle = title;
                changeMainFragment(new WebViewFragment(webviewTitle, stringUrl), addToBackStack);
            }

            // Only invalid links with an app scheme reach this fallback, which opens the timeline
            // through the normal menu path.
            if (invalidURL) {
                // redirect to the timeline
                logger.e("url in app non gérée " + stringUrl + ". On redirige vers les actus");
                menuClicked(MenuUtils.getMapMenuItem().get("timeline"));
            }
        }
    }

    /**
     * Finishing this activity means Back from the pre-home screen does not return to a session
     * that failed its checks.
     */
    private void startPreHome() {
        startActivity(new Intent(this, PreHomeActivity.class));
        finish();
    }

    /**
     * Hides the shared loader whenever the activity leaves the foreground, so it is not left
     * spinning on return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ProgressBar loader = (ProgressBar) findViewById(R.id.loader);
        loader.setVisibility(View.GONE);
    }

	/**
	 * The Facebook helper tracks the session through these lifecycle calls; only onCreate and
	 * onResume are forwarded here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	// **************************************************************************
	// Back press
	// **************************************************************************

	@Override
	public void onBackPressed() {
		// With nothing stacked, the default Back behaviour runs and leaves the activity.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

			super.onBackPressed();
		} else {
			URFragment currentFragment = getCurrentFragment();

			// The fragment may handle Back itself. A null current fragment means Back does
			// nothing.
			if (currentFragment != null && !currentFragment.overrideBackPressed()) {
				// Popping the last stacked screen returns to a root screen, so search mode ends
				// and the icon turns back into the hamburger. Any deeper pop keeps the arrow.
				if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
					if (getActionBarSearchingMode()) {
						setActionBarSearchingMode(false);
					}
					animateDrawerIndicatorToHamburger();
				} else {
					animateDrawerIndicatorToArrow();
				}
				// The pop runs immediately, so the next current fragment is in place by the time
				// this method returns.
				getSupportFragmentManager().popBackStackImmediate();
			}

		}
	}

	/**
	 * Called by the base class on each main-fragment change. Root screens show the hamburger and
	 * stacked screens show the arrow. mDrawerToggle is null until onCreate creates it, so earlier
	 * calls skip the animation.
	 */
	@Override
	public void onChangeMainFragment(boolean addToBackStack) {
		if (!addToBackStack) {
			if (mDrawerToggle != null)
				animateDrawerIndicatorToHamburger();
		} else {
			if (mDrawerToggle != null)
				animateDrawerIndicatorToArrow();
		}
	}

	// **************************************************************************
	// onclick Action
	// **************************************************************************

	public void menuClicked(MenuItem menuItem) {
		// Dispatches on the item's id. Fixed ids are checked first, then a webview URL, then an
		// object type, then smartPark, and anything left opens the placeholder screen. The label
		// is stored before any branch runs, including the ones that end up opening nothing.
		currentMenuLabel = menuItem.getLabel(this);

		// Every screen opened through the menu replaces the main fragment without adding to the
		// back stack.
		if ("timeline".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new ActusFragment(), false);
		} else if ("stores".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new BoutiquesListFragment(), false);
		} else if ("restaurants".equals(menuItem.getIdCardiweb()) || "orderFood".equals(menuItem.getIdCardiweb())) {
			// The news feed is loaded first to decide which restaurant tabs to show. The static
			// tab list is rebuilt on every click with alphabetical, categories and budget tabs,
			// plus a news tab when current restaurant events exist.
			Datas.getInstance().loadActualites(this, new DataCallback<Actualites>() {
				@Override
				public void dataLoaded(Actualites urActualites) {
					// The list is rebuilt before the null check, so when the feed is null the tabs
					// are replaced but no screen opens.
					RestaurantsListFragment.list = new ArrayList<>();
					RestaurantsListFragment.list.add(new RestaurantsAlphabeticalFragment(ContainerActivity.this));
					RestaurantsListFragment.list.add(new RestaurantsCategoriesFragment(ContainerActivity.this));
					RestaurantsListFragment.list.add(new RestaurantsBudgetFragment(ContainerActivity.this));

					// Outdated events are removed first, so only current ones count toward the
					// news tab.
					if (urActualites != null) {
						urActualites.removeOutdatedActus();
						// evenement restaurants = 2052
						List<Actualite> list = urActualites.findEventsWithEventCode("2052");
						if (list.size() > 0)
							RestaurantsListFragment.list.add(new RestaurantsActusFragment(ContainerActivity.this));

						changeMainFragment(new RestaurantsListFragment(), false);
					}
				}
			}, false);
		} else if ("map".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new PlanFragment(), false);
		} else if ("meetMe".equals(menuItem.getIdCardiweb())) {
			if (isUserConnected()) {
				// Reusing the fragment that carries the MeetMe tag keeps its state across menu
				// visits.
				MeetMeFragment meetMeFragment = (MeetMeFragment) getSupportFragmentManager().findFragmentByTag(CURRENT_MEETME_FRAG_TAG);
				if (meetMeFragment == null)
					meetMeFragment = new MeetMeFragment();
				changeMainFragment(meetMeFragment, false, false, CURRENT_MEETME_FRAG_TAG);
			} else {
				List<LoginIncitationPageBean> pages = LoginIncitationPageUtils.createMeetMyFriendsPages(this);
				URContainerFragment fragment = (URContainerFragment) getCurrentFragment();
				fragment.showLoginIncitation(pages, 2);
			}
		} else if ("instaply".equals(menuItem.getIdCardiweb())) {
			if (isUserConnected()) {
				changeMainFragment(new InstaplyFragment(), false);
			} else {
				List<LoginIncitationPageBean> pages = LoginIncitationPageUtils.createInstaplyPages(this);
				URContainerFragment fragment = (URContainerFragment) getCurrentFragment();
				fragment.showLoginIncitation(pages, 1);
			}
		} else if ("notifications".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new NotificationsListFragment(), false);
		} else if ("movies".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new FilmListFragment(), false);
		} else if ("saleCalculator".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new AssistantFragment(), false);
		} else if ("services".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new ServicesFragment(), false);
		} else if ("clickAndServices".equals(menuItem.getIdCardiweb()) || "servicesSpace".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new ServicesSpaceFragment(), false);
		} else if ("giftCard".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new CarteAccueilFragment(), false);
		} else if ("practicalInformation".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new InfosPratiquesFragment(), false);
		} else if ("giftFinder".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new GiftFinderFragment(), false);
		} else if ("couponing".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new CouponingFragment(), false);
		} else if ("goldenTicket".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new GoldenTicketFragment(), false);
		} else if ("styling".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new StylingFragment(), false);
		} else if ("loyaltyCard".equals(menuItem.getIdCardiweb())) {
			// The loyalty screen opens only when its centre id resource is set. Otherwise the
			// click does nothing but change the label.
			boolean hasFidXebia = StringUtils.isNotEmpty(getString(R.string.fid_xebia_centre_id));
			if (hasFidXebia) {
				changeMainFragment(new FidMainFragment(), false);
			}
		}
		else if ("webcams".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new WebcamsFragment(), false);
		}
		else if (StringUtils.isNotEmpty(menuItem.getUrlWebview())) {
			// Webview items go through goToURL, so app-scheme URLs in the menu are routed inside
			// the app and other URLs open in the web view.
			goToURL(menuItem.getUrlWebview(), menuItem.getTitle());		
		}
		else if (StringUtils.isNotEmpty(menuItem.getTypeObject())) {
			// Items that point at a single object open its detail screen. An event id is passed as
			// a string, and shop, restaurant and service ids are passed as ints. MENU_KEY tells
			// the screen it was opened from the menu.
			URFragment frag = null;
			Bundle bundle = new Bundle();
			String paramKey = null;

			if (menuItem.getTypeObject().equals("evenement")) {
				frag = new ActuDetailFragment();
				paramKey = "ACTU_ID_KEY";
			} else if (menuItem.getTypeObject().equals("boutique")) {
				frag = new BoutiqueDetailFragment();
				paramKey = "STORE_ID";
			} else if (menuItem.getTypeObject().equals("restaurant")) {
				frag = new RestaurantDetailFragment();
				paramKey = "STORE_ID";
			} else if (menuItem.getTypeObject().equals("service")) {
				frag = new ServicesFragment();
				paramKey = "SERVICE_ID";
			}

			// Without an object id the screen still opens, with only the MENU_KEY flag.
			if (menuItem.getIdObject() != null) {
				if (menuItem.getTypeObject().equals("evenement")) {
					bundle.putString(paramKey, menuItem.getIdObject());
				} else {
					bundle.putInt(paramKey, Integer.parseInt(menuItem.getIdObject()));
				}
			}

			// An object type not listed above leaves frag null, so nothing opens.
			if (frag != null) {
				bundle.putBoolean("MENU_KEY", true);
				frag.setArguments(bundle);
				changeMainFragment(frag, false);
			}
		} else if ("smartPark".equals(menuItem.getIdCardiweb())) {
			changeMainFragment(new SmartParkFragment(), false);
		} else {
			// Any id not handled above lands on the to-do screen.
			changeMainFragment(new TodoFragment(), false);
		}
	}

	/**
	 * Highlights the row and then navigates, for callers outside the drawer that want both.
	 */
	public void clickAndSelectMenuItem(MenuItem menuItem) {
		selectItem(menuItem);
		menuClicked(menuItem);
	}

	@Override
	public void hideSoftKeyboard() {
		// Hiding the keyboard needs the focused view's window token; with nothing focused, nothing
		// happens.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	// Show keyboard with virtual button (Tablet without keyboard controls)
	public void showSoftKeyboard() {
		// toggleSoftInput flips the keyboard's state, so calling this while it is already shown
		// hides it.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	// **************************************************************************
	// Model acess
	// **************************************************************************

	public static SearchRowList getSearchRowList() {
		// Created on first use and then shared through the static field by every caller.
		if (_searchRowList == null) {
			_searchRowList = new SearchRowList();
		}
		return _searchRowList;
	}


	/**
	 * Returns null when no fragment carries the main tag.
	 */
	public URFragment getCurrentFragment() {
		return (URFragment) getSupportFragmentManager().findFragmentByTag(CURRENT_FRAG_TAG);
	}

	/**
	 * Serves the cached list unless bypassCache is set. A successful load replaces the cache; a
	 * failed one leaves it as it was and passes the error on.
	 */
	public void getBoutiquesList(final DataAndErrorCallback<Boutiques> callback, boolean bypassCache) {
		if (_boutiquesList != null && !bypassCache) {
			callback.dataLoaded(_boutiquesList);
		} else {
			// bypassCache is passed on to the data layer too, so a forced load also skips its
			// cache.
			Datas.getInstance().loadBoutiques(this, new DataAndErrorCallback<Boutiques>() {
				@Override
				public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
					logger.e("Error loading boutiques: " + errorMessage);
					callback.dataLoadingFailed(isInternetConnected, errorMessage);
				}

				@Override
				public void dataLoaded(Boutiques boutiquesList) {
					_boutiquesList = boutiquesList;
					callback.dataLoaded(_boutiquesList);
				}
			}, bypassCache);
		}
	}

	/**
	 * The same cache rule as getBoutiquesList, without an error path.
	 */
	public void getRestaurantsList(final DataCallback<Restaurants> callback, boolean bypassCache) {
		if (_restaurantsList != null && !bypassCache) {
			callback.dataLoaded(_restaurantsList);
		} else {
			Datas.getInstance().loadRestaurants(this, new DataCallback<Restaurants>() {
				@Override
				public void dataLoaded(Restaurants restaurantsList) {
					_restaurantsList = restaurantsList;
					callback.dataLoaded(_restaurantsList);
				}
			}, bypassCache);
		}
	}

	/**
	 * Parses the request list. A parse error is printed and the list stays empty. Work happens
	 * only when the content differs from the stored list, by element-wise List.equals. The stored
	 * list is then replaced, the visible notifications list or timeline refreshes, the badge count
	 * is updated and the drawer adapter is refreshed.
	 */
	public void updateContactRequests(JSONObject object) {
		ContactRequestParser parser = new ContactRequestParser();
		List<ContactRequest> contactRequestList = new ArrayList<ContactRequest>();
		try {
			contactRequestList = parser.parse(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Against a null stored list this test is always true, so the first update always applies,
		// even when it is empty.
		if (!contactRequestList.equals(contactRequests)) {
			setContactRequests(contactRequestList);
			if (getCurrentFragment() instanceof NotificationsListFragment) {
				NotificationsListFragment f = (NotificationsListFragment) getCurrentFragment();
				f.updateList();
			} else if (getCurrentFragment() instanceof ActusFragment) {
				ActusFragment f = (ActusFragment) getCurrentFragment();
				f.loadNotifsActus();
			}
			// The badge shows the number of pending requests, formatted by setToolbarNotification.
			setToolbarNotification(contactRequestList.size());
			// The drawer rows are refreshed too, so they redraw from the new requests.
			_lvAdapter.refresh();
		}
	}

	/**
	 * The same changed-content rule as updateContactRequests. Only an open notifications list is
	 * refreshed, and the badge is left alone.
	 */
	public void updateContactHistory(JSONObject object) {
		ContactHistoryParser parser = new ContactHistoryParser();
		List<ContactHistory> contactHistoryList = new ArrayList<ContactHistory>();
		try {
			contactHistoryList = parser.parse(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Like the request list, the first update always applies while the stored history is null.
		if (!contactHistoryList.equals(contactHistory)) {
			setContactHistory(contactHistoryList);
			if (getCurrentFragment() instanceof NotificationsListFragment) {
				NotificationsListFragment f = (NotificationsListFragment) getCurrentFragment();
				f.updateList();
			}
		}
	}

	public String getCurrentMenuLabel() {
		return currentMenuLabel;
	}

	/**
	 * Sign-in features count as configured when either the development or the production key
	 * resource is set.
	 */
	public boolean hasGigyaKey() {
		return StringUtils.isNotEmpty(getString(R.string.gigya_key)) || StringUtils.isNotEmpty(getString(R.string.gigya_key_production));
	}

	public boolean hasInstaply() {
		return StringUtils.isNotEmpty(getString(R.string.instaply_businessId));
	}

	/**
	 * A non-empty positioning key turns on the features that depend on it, such as meetMe.
	 */
	public boolean hasPolestar() {
		return StringUtils.isNotEmpty(getString(R.string.conf_centre_geoloc_polestar_api_key));
	}

	// **************************************************************************
	// User
	// **************************************************************************

	public static boolean isUserConnected() {
		// Signed-in status is nothing more than a set user; no session is checked here.
		return user != null;
	}

	public static Utilisateur getConnectedUser() {
		return user;
	}

    /**
     * This only stores the user. The header, the connected features and the menu are updated by
     * the caller, as goToURL does after loading a profile.
     */
    public static void setUser(Utilisateur user) {
        ContainerActivity.user = user;
    }

	public static String getUserSituation() {
		return userSituation;
	}

	public static List<ContactRequest> getContactRequests() {
		return contactRequests;
	}

	public static void setContactRequests(List<ContactRequest> contactRequests) {
		ContainerActivity.contactRequests = contactRequests;
	}

	public static List<ContactHistory> getContactHistory() {
		return contactHistory;
	}

	public static void setContactHistory(List<ContactHistory> contactHistory) {
		ContainerActivity.contactHistory = contactHistory;
	}

    public static InstaplySharedAPI getInstaplySharedAPI() {
        return instaplySharedAPI;
    }

	public static String getToken() {
		return token;
	}

	public static void setToken(String token) {
		ContainerActivity.token = token;
	}

	public static EspaceService getEspaceService() {
		return espaceService;
	}

	public static void setEspaceService(EspaceService espaceService) {
		ContainerActivity.espaceService = espaceService;
	}

	public static Map<Integer, ServiceEspaceService> getServices() {
		return services;
	}

	public static void setServices(Map<Integer, ServiceEspaceService> services) {
		ContainerActivity.services = services;
	}
 
	// **************************************************************************
	// Animations
	// **************************************************************************

	private void animateDrawerIndicatorToArrow() {
		// The arrow shape is drawn by the toggle at slide offset 1.
		animateDrawerIndicator(true);
	}

	private void animateDrawerIndicatorToHamburger() {
		animateDrawerIndicator(false);
	}

	/**
	 * Animates the toggle icon by feeding it slide offsets: 0 to 1 gives the arrow and 1 to 0
	 * gives the hamburger. The flag flips as the animation starts, so a second request for the
	 * same shape during the 600 ms run is skipped.
	 */
	private void animateDrawerIndicator(boolean toArrow) {
		if (mDrawerIndicatorIsArrow != toArrow) {
			mDrawerIndicatorIsArrow = !mDrawerIndicatorIsArrow;

			float start = toArrow ? 0 : 1;
			float end = toArrow ? 1 : 0;

			ValueAnimator anim = ValueAnimator.ofFloat(start, end);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@TargetApi(11)
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					float slideOffset = (Float) valueAnimator.getAnimatedValue();
					// Each animated value is fed to the toggle as a drawer slide, which redraws
					// the icon without moving the drawer.
					mDrawerToggle.onDrawerSlide(mDrawerLayout, slideOffset);
				}
			});
			anim.setInterpolator(new DecelerateInterpolator());
			// You can change this duration to more closely match that of the default animation.
			anim.setDuration(600);
			anim.start();
		}
	}

	// **************************************************************************
	// SearchView
	// **************************************************************************

	private void showSearchView() {
		// Captures the current screen as a bitmap for the search background, then pushes the
		// search screen on the back stack and shows the search bar. If the toolbar was overlaying
		// the content, it is put back above the content and made fully opaque.
		hideFilterButton();
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(CURRENT_FRAG_TAG);
		View v = currentFragment.getView();
		Bitmap bmp = ImageUtils.getScreenViewBitmap(v);
		// The capture happens before the change, while the current fragment is still the screen
		// being left.
		_searchFragment = new SearchFragment(bmp);
		changeMainFragment(_searchFragment, true, false);
		showSearchBar();
		setActionBarSearchingMode(true);

		// Remise à zéro de la toolbar en overlay
		if (_toolbarState.isOverlay) {
			// The content goes back below the toolbar, and the opaque background keeps the search
			// bar readable.
			removeToolbarOverlay();
			toolbar.getBackground().setAlpha(255);
		}
	}

	public void showSearchBar() {
		mActionBar.getCustomView().setVisibility(View.VISIBLE);
	}

	/**
	 * Draws the given layout over a blurred copy of the current main fragment's view. If that view
	 * is null, nothing happens.
	 */
	public void setBlurredBackground(View layout) {

		View v = getSupportFragmentManager().findFragmentByTag(CURRENT_FRAG_TAG).getView();

		if (v != null) {
			ImageUtils.showOverlayViewWithBlurredBackground(v, layout, this);
		}
	}

	/**
	 * With the toolbar hidden the drawer is locked closed, so it cannot be swiped open.
	 */
	public void hideToolbar() {
		findViewById(R.id.toolbar_layout).setVisibility(View.GONE);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Undoes hideToolbar: the toolbar is shown again and drawer swipes are unlocked.
	 */
	public void restoreToolBar() {
		findViewById(R.id.toolbar_layout).setVisibility(View.VISIBLE);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Without a BELOW rule the content fills the parent and slides under the toolbar, so screens
	 * can draw behind a transparent toolbar.
	 */
	public void setToolbarOverlay() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (findViewById(R.id.container_content) != null)
			findViewById(R.id.container_content).setLayoutParams(params);
	}

	public void removeToolbarOverlay() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Restores the rule that keeps the content below the toolbar layout.
		params.addRule(RelativeLayout.BELOW, R.id.toolbar_layout);
		if (findViewById(R.id.container_content) != null)
			findViewById(R.id.container_content).setLayoutParams(params);
	}

	/**
	 * Applies one alpha, 0 to 255, to both toolbar backgrounds and to the white title, and records
	 * it in the toolbar state. For example, 128 gives a half-transparent bar and title.
	 */
	public void setToolbarTransparency(int value) {
		if (toolbar != null) {
			findViewById(R.id.toolbar_layout).getBackground().setAlpha(value);
			toolbar.getBackground().setAlpha(value);
			toolbar.setTitleTextColor(Color.argb(value, 0xff, 0xff, 0xff));
			_toolbarState.alpha = value;
		}
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public ToolbarState getToolbarState() {
		return _toolbarState;
	}

	/**
	 * 0 hides the badge, 1 to 9 shows the digit, and anything higher shows "9+". For example, 12
	 * becomes "9+".
	 */
	public void setToolbarNotification(int number) {
		if (number == 0) {
			notificationText.setVisibility(View.INVISIBLE);
		} else if (number <= 9) {
			notificationText.setText(Integer.toString(number));
			notificationText.setVisibility(View.VISIBLE);
		} else {
			notificationText.setText("9+");
			notificationText.setVisibility(View.VISIBLE);
		}
	}

	// **************************************************************************
	// Touch events
	// **************************************************************************

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true reports every touch as consumed without sending it to any view.
		return blockInterraction ? true : super.dispatchTouchEvent(ev);
	}

	// **************************************************************************
	// Geolocation Interface
	// **************************************************************************

	@Override
	public void onStatusChanged(int status) {
	}

	/**
	 * Maps positioning alerts to the user's situation; entering the car park counts as being on
	 * site. The arc menu exists only after initConnectedFeatures, hence the same Gigya-key and
	 * signed-in check before refreshing it.
	 */
	@Override
	public void onAlertChanged(String alert) {
		logger.i("alert changed : " + alert);

		if (NaoServiceProvider.Alert.ENTER_SITE.equals(alert) ||
				NaoServiceProvider.Alert.ENTER_PARK.equals(alert)) {
			userSituation = "insite";
		} else if (NaoServiceProvider.Alert.EXIT_SITE.equals(alert)) {
			userSituation = "outside";
		} else {
			userSituation = "unknown";
		}
		if (hasGigyaKey() && isUserConnected()) {
			ArcMenuUtils.updateArcMenu();
		}
	}

	/**
	 * Broadcast locations still reach this method through MyBroadcastReceiver, but they have no
	 * effect here.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	// **************************************************************************
	// Smartmap
	// **************************************************************************

	public void loadMapModule() {

		// Embedded map configuration: secret and version from the resources
		VgMyConfigPreferences lEmbeddedMapConfig = new VgMyConfigPreferences();
		// The embedded map secret is an integer resource, widened to long for the configuration.
		lEmbeddedMapConfig.mSecret = (long) (getResources().getInteger(R.integer.conf_centre_map_renlevex_secret));
		lEmbeddedMapConfig.mConfigurationFile = "";
		lEmbeddedMapConfig.mVersion = getString(R.string.conf_centre_map_visio_version);


		String configFile = getSharedPreferences("preferenceFile", 0).getString("vg_config_xml", "vg_config.xml");
		// A configuration saved in preferences overrides the embedded one; the embedded one is
		// used only when none is saved.
		mConfigPreferences = VgMyConfigPreferences.getFromPreferences(this);
		if (mConfigPreferences == null) {
			mConfigPreferences = lEmbeddedMapConfig;
		}
		mConfigPreferences.mConfigurationFile = configFile;


		// Define the surface view
		final VgMySurfaceView lSurfaceView = new VgMySurfaceView(this);

		// A single-element array lets the anonymous task hand the module back. The FutureTask
		// returns this same array as its result.
		final VgIMapModule[] vgIMapModules = new VgIMapModule[1];

		// Loads the map configuration into the engine database and asks the module manager for the
		// "Map" module, storing it only if the cast succeeds.
		FutureTask<VgIMapModule[]> task = new FutureTask<VgIMapModule[]>(new Runnable() {
			@Override
			public void run() {

				// Get the database interface
				final VgIDatabase lDatabase = lSurfaceView.getApplication().editEngine().editDatabase();


				// Load This Map with the configuration parameters
				lDatabase.loadConfiguration(mConfigPreferences.mConfigurationFile, mConfigPreferences.mSecret, mConfigPreferences.mLicenseURL);

				// Get the module manager interface
				VgIModuleManager lModuleManager = lSurfaceView.getApplication().editModuleManager();

				if (lModuleManager != null) {

					// Get the custom module
					VgIModule lModule = lModuleManager.queryModule("Map");

					// Check if custom module is valid
							if (lModule != null) {

								// Cast to IMapModule
								VgIMapModule lMapModule = libVisioMove.castToIMapModule(lModule);
								if (lMapModule != null) {
									vgIMapModules[0] = lMapModule;
								}
							}
				}
			}
		}, vgIMapModules);

		// The load is queued to the surface view's own event thread, where the engine calls must
		// run.
		lSurfaceView.queueEvent(task);

		VgIMapModule[] mapModules = new VgIMapModule[1];
		try {
			// get blocks onCreate until the queued task finishes. Any failure is printed, and
			// mapModules then stays a fresh array holding null.
			mapModules = task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null mapModule makes filterBoutiques and filterService skip their place matching.
		mapModule = mapModules[0];
	}

	/**
	 * Always forces a fresh shop load, then matches places against the map before passing the list
	 * on. A null list does not reach the callback.
	 */
	public void loadBoutiques(final DataAndErrorCallback<Boutiques> callback) {
		getBoutiquesList(new DataAndErrorCallback<Boutiques>() {
			@Override
			public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
				if (callback != null)
					callback.dataLoadingFailed(isInternetConnected, errorMessage);
			}

			@Override
			public void dataLoaded(Boutiques boutiquesList) {
				if (boutiquesList != null) {
					filterBoutiques(mapModule, boutiquesList);
					if (callback != null)
						callback.dataLoaded(boutiquesList);
				}
			}
		}, true);
	}

	/**
	 * Splits each shop's location on ";" into place ids and records the floor layer of each id the
	 * map resolves. Shops with no resolved place are removed from every category but kept in the
	 * shop map. For example, "A12;B03" where only A12 resolves gives {A12: its layer}, and the
	 * shop stays listed.
	 */
	public void filterBoutiques(VgIMapModule pMapModule, Boutiques boutiquesList) {
		// Without a map module nothing is matched and listBoutiques is not set, so
		// getListBoutiques keeps its old value or null.
		if (pMapModule != null) {
			List<BoutiqueSummary> list = new ArrayList<BoutiqueSummary>(boutiquesList.getBoutiques().values());
			for (BoutiqueSummary boutiqueSummary : list) {
				if (StringUtils.isNotEmpty(boutiqueSummary.getLocation())) {
					String[] emplacements = boutiqueSummary.getLocation().split(";");
					for (String emplacement : emplacements) {
						VgPlaceDescriptor vgIPlaceDescriptor = new VgPlaceDescriptor();
						// queryPlaceDescriptor fills the descriptor and reports whether the place
						// exists on the map.
						boolean lFound = pMapModule.queryPlaceDescriptor(emplacement, vgIPlaceDescriptor);
						if (lFound) {
							boutiqueSummary.getMapEmplacementFloor().put(emplacement, vgIPlaceDescriptor.getMLayerName());
							listValidEmplacements.add(emplacement);
						}
					}
				}
				// remove the boutique from the categories if no floor was found on the map
				if (boutiqueSummary.getMapEmplacementFloor().size() == 0) {
					// The removal uses the shop object, so categories must hold the same instances
					// for it to take effect.
					for (Categorie categorie : boutiquesList.getCategories()) {
						if (categorie.getBoutiques().contains(boutiqueSummary)) {
							categorie.getBoutiques().remove(boutiqueSummary);
						}
					}
				}
				// The shop is stored again under its id, which keeps the map keyed by id.
				boutiquesList.getBoutiques().put(boutiqueSummary.getId(), boutiqueSummary);
			}
			listBoutiques = boutiquesList;
		}
	}

	/**
	 * Loads services, allowing the data layer's cache, and places them on the map before passing
	 * them on. A null list does not reach the callback.
	 */
	public void loadServices(final DataAndErrorCallback<List<Service>> callback) {
		Datas.getInstance().loadServices(this, new DataAndErrorCallback<List<Service>>() {
			@Override
			public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
				logger.e("Error loading services: " + errorMessage);
				if (callback != null) {
					callback.dataLoadingFailed(isInternetConnected, errorMessage);
				}
			}

			@Override
			public void dataLoaded(List<Service> data) {
				if (data != null) {
					filterService(data);
					if (callback != null) {
						callback.dataLoaded(data);
					}
				}
			}
		}, false);
	}

	private void filterService(List<Service> servicesList) {
		// A fresh map is made first, so without a map module getListServices returns an empty map
		// and not stale data.
		listServices = new HashMap<>();
		if (mapModule != null) {
			for (Service service : servicesList) {
				if (StringUtils.isNotEmpty(service.getLocation())) {
					String[] emplacements = service.getLocation().split(";");
					for (String emplacement : emplacements) {
						VgPlaceDescriptor vgIPlaceDescriptor = new VgPlaceDescriptor();
						boolean lFound = mapModule.queryPlaceDescriptor(emplacement, vgIPlaceDescriptor);
						if (lFound) {
							service.getMapEmplacementFloor().put(emplacement, vgIPlaceDescriptor.getMLayerName());
							listValidEmplacements.add(emplacement);
						}
					}
				}
				// Unlike shops, services with no resolved place are still kept.
				listServices.put(service.getId(), service);
			}
		}
	}

	public Boutiques getListBoutiques() {
		return listBoutiques;
	}

	public HashMap<Integer, Service> getListServices() {
		return listServices;
	}

	/**
	 * Returns the live list; callers see additions from later shop and service loads.
	 */
	public List<String> getListValidEmplacements() {
		return listValidEmplacements;
	}

	/**
	 * Screenshot mode drives the app for 45 seconds, one step per 5-second tick, keyed by picName.
	 * Each file is named "1" followed by picName before it is incremented. Step 3 changes screens
	 * without a capture, so no file "13" is written. onFinish closes the activity.
	 */
	private void takeAllScreenshots() {
		Datas.getInstance().loadActualites(this, new DataCallback<Actualites>() {
			@Override
			public void dataLoaded(Actualites urActualites) {
				if (urActualites != null) {
					//Get current day
					Date today = new Date();
					for (Actualite actu : urActualites) {
						// Only an event with this code whose display window includes today sets
						// hasActu.
						if ("15050".equals(actu.getEventCode()) && actu.getAppearanceDate().before(today) && actu.getDisappearanceDate().after(today)) {
							hasActu = true;
							break;
						}
					}
				}
			}
		}, false);

		// Start the screenshots
		picName = 0;
		// The step counter is reset just before the timer starts, so the first tick runs step 0.
		logger.i("Start taking screenshots");
		new CountDownTimer(45000L, TIME_BETWEEN_PICS) {
			public void onTick(long millisUntilFinished) {
				logger.i(picName + " : " + millisUntilFinished);
				switch (picName) {
					// Step 0 only advances, giving the first screen one tick to render.
					case 0:
						picName++;
						break;
					case 1:
						// Saves "11" of the first screen, then opens the drawer so that step 2 can
						// capture it.
						ImageUtils.takeScreenShot(ContainerActivity.this, ContainerActivity.this.getWindow().getDecorView().getRootView(), "1" + picName++);
						mDrawerLayout.openDrawer(mDrawerList);
						break;
					case 2:
						ImageUtils.takeScreenShot(ContainerActivity.this, ContainerActivity.this.getWindow().getDecorView().getRootView(), "1" + picName++);
						mDrawerLayout.closeDrawer(mDrawerList);
						changeMainFragment(new PlanFragment(), false);
						break;
					// Step 3 opens the map again, centred on the first resolved place when one
					// exists, so that step 4 captures a located map.
					case 3:
						picName++;
						PlanFragment plan = new PlanFragment();
						if (!listValidEmplacements.isEmpty()) {
							String storeLocation = listValidEmplacements.get(0);
							Bundle bundle = new Bundle();
							bundle.putString("MAP_PLACE_KEY", storeLocation);
							plan.setArguments(bundle);
						}
						changeMainFragment(plan, false);
						break;
					case 4:
						Bitmap mapBitmap = null;
						try {
							PlanFragment currentPlan = (PlanFragment) getCurrentFragment();
							// The map renders on its own surface, so it is captured separately,
							// and get blocks until that capture is done. The bitmap is set as a
							// background image so the window capture can include it.
							mapBitmap = currentPlan.getSurfaceView().captureToBitmap().get();
						} catch (InterruptedException | ExecutionException e) {
							e.printStackTrace();
						}  
						if(mapBitmap!=null)
						{
							((ImageView) findViewById(R.id.background_map)).setImageBitmap(mapBitmap);
						}
						// Saves "14", then pushes the loyalty screen for step 5.
						ImageUtils.takeScreenShot(ContainerActivity.this, getWindow().getDecorView().getRootView(), "1" + picName++);
						changeMainFragment(new FidMainFragment(), true);
						break;
					// Step 5 writes "15" only when a current event was found; either way the
					// counter advances and the alphabetical shop list is pushed.
					case 5:
						if (hasActu) {
							ImageUtils.takeScreenShot(ContainerActivity.this, ContainerActivity.this.getWindow().getDecorView().getRootView(), "1" + picName++);
						} else {
							picName++;
						}
						changeMainFragment(new BoutiquesAlphabeticalFragment(ContainerActivity.this), true);
						break;
					case 6:
						ImageUtils.takeScreenShot(ContainerActivity.this, ContainerActivity.this.getWindow().getDecorView().getRootView(), "1" + picName++);
						if (listBoutiques != null && listBoutiques.getBoutiques() != null) {
							int storeId = -1;
							Iterator<Map.Entry<Integer, BoutiqueSummary>> entries = listBoutiques.getBoutiques().entrySet().iterator();
							// Walks the shop map until it reaches the first entry flagged as a
							// shop, whose id then opens the detail screen for step 7.
							while (storeId < 0) {
								BoutiqueSummary boutiqueSummary = entries.next().getValue();
								if (boutiqueSummary.isBoutique()) {
									storeId = boutiqueSummary.getId();
								}
							}
							BoutiqueDetailFragment fragment = new BoutiqueDetailFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("STORE_ID", storeId);
							fragment.setArguments(bundle);
							changeMainFragment(fragment, true);
						}
						break;
					case 7:
						// Saves "17" of the shop detail screen. Later ticks fall to default and do
						// nothing until onFinish.
						ImageUtils.takeScreenShot(ContainerActivity.this, ContainerActivity.this.getWindow().getDecorView().getRootView(), "1" + picName++);
						break;
					default:
						break;
				}
			}

			public void onFinish() {
				logger.i("Finish taking screenshots");
				ContainerActivity.this.finish();
			}
		}.start();
	}

	// **************************************************************************
	// Filters
	// **************************************************************************

	public void showReinitializeButton() {
		// Shows the reset button. On the map screen a click resets the filter criteria, refilters
		// the shops, refreshes the radio buttons, hides the button and rebuilds the options menu.
		// Each call replaces the previous click listener.
		View view = findViewById(R.id.reinitialize_smartmap_filter);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getCurrentFragment() instanceof PlanFragment) {
					PlanFragment fragment = (PlanFragment) getCurrentFragment();
					fragment.reinitializeButtons(true, true);
					fragment.setIsCriteriaInitialized(true);
					fragment.filterShops();
					fragment.updateRadioButtons();
					hideReinitializeButton();
					invalidateOptionsMenu();
				}
			}
		});
	}

	public void hideReinitializeButton() {
		findViewById(R.id.reinitialize_smartmap_filter).setVisibility(View.GONE);
	}

	public void showFilterButton() {
		// The visibility change goes through runOnUiThread, so the button can be shown from any
		// thread; the listener is set straight away.
		final View view = findViewById(R.id.smartmap_filter_button);
    runOnUiThread(new Runnable() {        
       @Override        
       public void run () {
			view.setVisibility(View.VISIBLE);
	    }
    });
		// A click opens the map's filter view only while the map screen is current.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getCurrentFragment() instanceof PlanFragment) {
					PlanFragment fragment = (PlanFragment) getCurrentFragment();
					fragment.showSmartMapFilterView();
				}
			}
		});
	}

	/**
	 * showSearchView calls this so the map filter button does not stay over the search screen.
	 */
	public void hideFilterButton() {
		 findViewById(R.id.smartmap_filter_button).setVisibility(View.GONE);
	}

	// **************************************************************************
	// Classes
	// **************************************************************************

	public class ToolbarState {
		/**
		 * Last toolbar alpha, 0 to 255, as set by setToolbarTransparency; it starts at 255.
		 */
		public int alpha;
		public boolean isOverlay;
	}

	/**
	 * Returns the live map, so changes made by callers are seen here.
	 */
	public HashMap<String, Location> getListUserContactsWithLocation() {
		return listUserContactsWithLocation;
	}

	/**
	 * Replaces the map reference; the old map is not merged.
	 */
	public void setListUserContactsWithLocation(HashMap<String, Location> listUserContactsWithLocation) {
		this.listUserContactsWithLocation = listUserContactsWithLocation;
	}

	/**
	 * Routes geolocation broadcasts: a location extra takes precedence, and an alert is handled
	 * only when no location is present.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("location")) {
				Location location = intent.getParcelableExtra("location");
				onLocationChanged(location);
			} else if (intent.hasExtra("alert")) {
				String alert = intent.getStringExtra("alert");
				onAlertChanged(alert);
			}
		}
	}
}
