/*
 * Drives the MeetMe screen on top of the PlanFragment map. It shows contacts and other users as
 * map markers and in a contact list, lets the user switch their own visibility, and offers actions
 * to follow a contact, route to them or open their profile. onCreate redirects to an acceptance
 * fragment unless two stored acceptance flags are set. Only with acceptance does
 * afterSetContentView bind views, start geolocation, a one-minute contact fetch and the
 * pending-request fetch, and, after a one-second delay, the incitation panel that prompts the user
 * to link Facebook, Twitter or Google through Gigya. Contact lists from URAPIManager callbacks and
 * pushed position JSON land in listUserContacts and positions, and refreshContactAndPositionInfos
 * rebuilds the rows, counters and shared locations from them. selectedContact,
 * selectedContactAction and listContactRequests are shared between the footer buttons, list
 * rendering and navigation.
 */
package com.pritalia.ui.fragment.meetme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.Preferences;
import com.pritalia.datas.bean.UserPositions;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.datas.parser.UserPositionParser;
import com.pritalia.service.GeolocationService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.AccountAdapter;
import com.pritalia.ui.bean.AccountRowBean;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyRouteCreator;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;
import com.viewpagerindicator.CirclePageIndicator;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgRouteRequestStatus;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reuses PlanFragment's map surface, markers, floor footers and route controller; fields such as
 * mSurfaceView, mBasicAppController, mapFooter, mvisibleBtn and userCurrentLocation are inherited
 * from it.
 */
public class MeetMeFragment extends PlanFragment {

    /**
     * Tags identify the three footer action buttons and their underlines. The same strings are
     * stored in selectedContactAction: TAG_REJOINDRE means a route to the contact is active,
     * TAG_SUIVRE means the map follows the contact, and TAG_VOIR_PROFIL opens the profile without
     * becoming an active action.
     */
    public static final String TAG_REJOINDRE = "rejoindre";
    public static final String TAG_SUIVRE = "suivre";
    static final String TAG_VOIR_PROFIL = "profil";

    private static final Logger logger = Logger.getLogger(MeetMeFragment.class);

    /**
     * Sentinel for showIncitationViewPager meaning there is no leading message. The pager then
     * holds a single research page and hides its circle indicator. -1 cannot match an app resource
     * id, because those are positive.
     */
    private static int NO_RESOURCE_ID = -1;

    /**
     * accountAdapter backs the contact overlay list. mincitationListAdapter stays null until
     * updateFriendsList first runs, and createListenerForSocialNetwork tests it to choose between
     * building the list and only notifying it.
     */
    private AccountAdapter accountAdapter;
    private BaseAdapter mincitationListAdapter;

    /**
     * Replaced as a whole by each successful getUserContacts fetch; refreshContactAndPositionInfos
     * merges it into positions on every rebuild.
     */
    private List<Utilisateur> listUserContacts = new ArrayList<>();
    /**
     * Replaced by each parsed push in onContactsPositionReceived; list rows, markers, counters and
     * the floor panels all read from it.
     */
    private UserPositions positions = new UserPositions();
    /**
     * Customer ids that already have a pending contact request. It is filled from the server's
     * list, from ContainerActivity's list and from each successful addPeopleToContact. Entries are
     * only appended, and every reader uses contains, so a repeated id changes no result.
     */
    private List<String> listContactRequests = new ArrayList<>();
    /**
     * A non-empty searchString switches addUserToList to build its rows from listSearchUserResult,
     * split into contact and non-contact sections; an empty one lists every contact.
     */
    private List<Utilisateur> listSearchUserResult = new ArrayList<>();
    private String searchString = "";
    /**
     * Set once the views are bound. If acceptance was missing, binding is skipped and the view
     * fields stay null, so code reached from onResume or position pushes checks this flag first.
     */
    private boolean contentViewSet = false;
    /**
     * One entry per footer action, filled by addContactButton in the same order as
     * listUnderlineContactAction. Both stay null until initContactFooter runs.
     */
    private ArrayList<Button> listButtonsContactAction = null;
    private ArrayList<View> listUnderlineContactAction = null;
    private boolean hasAccepted;
    private SharedPreferences settings;
    /**
     * The periodic contact fetch. It is cancelled in both onDestroy and onDetach, and
     * getListContactsPeriodically cancels any earlier timer before creating a new one.
     */
    private TimerTask taskContacts;
    private Timer timerContacts;

    private URAPIManager urapiManager;
    /**
     * Set from outside through setSelectedContact and cleared by hideContactFooter. Navigation,
     * following and profile opening all act on this user.
     */
    private Utilisateur selectedContact = null;
    /**
     * Holds TAG_REJOINDRE, TAG_SUIVRE or null. Tapping the button of the action already stored
     * here turns that action off.
     */
    private String selectedContactAction = null;
    /**
     * Records whether the map footer and floor footer were showing when showContactFooter faded
     * them out, so hideContactFooter brings back only those.
     */
    private boolean mapFooterWasVisible = false;
    private boolean mapFooterFloorWasVisible = false;

    @InjectView(R.id.layout_contact)
    RelativeLayout mcontactLayout;
    @InjectView(R.id.btn_contact_text)
    TextView mContactBtnText;
    @InjectView(R.id.meetme_info_message)
    TextView minfoText;
    @InjectView(R.id.incitation)
    View incitationLayout;
    @InjectView(R.id.contacts)
    View contactLayout;
    @InjectView(R.id.meetme_contacts)
    ListView listContacts;
    @InjectView(R.id.toggle_other_users_text)
    TextView otherUsers;
    @InjectView(R.id.toggle_other_users)
    CompoundButton toggleOtherUsers;
    @InjectView(R.id.blurred_background)
    ImageView contactBlurredBackground;


    /* the modal layout for incitation */
    @InjectView(R.id.incitation_list)
    ListView mlist;
    @InjectView(R.id.incitation_pager)
    ViewPager mpager;
    @InjectView(R.id.incitation_circles)
    CirclePageIndicator mcircles;
    @InjectView(R.id.incitation_slidingDrawer)
    SlidingDrawer mdrawer;
    @InjectView(R.id.incitation_text)
    TextView mtext;
    @InjectView(R.id.facebook)
    ImageView mfacebook;
    @InjectView(R.id.facebook_off)
    ImageView mfacebookState;
    @InjectView(R.id.progressbar_facebook)
    ProgressBar mfacebookProgress;
    @InjectView(R.id.twitter)
    ImageView mtwitter;
    @InjectView(R.id.twitter_off)
    ImageView mtwitterState;
    @InjectView(R.id.progressbar_twitter)
    ProgressBar mtwitterProgress;
    @InjectView(R.id.google_plus)
    ImageView mgooglePlus;
    @InjectView(R.id.google_off)
    ImageView mgoogleState;
    @InjectView(R.id.progressbar_google)
    ProgressBar mgoogleProgress;

    /**
     * Shared by both overlays. toTop slides an overlay in and hides the toolbar. toBottom slides
     * it out and, when it ends, hides both incitationLayout and contactLayout, whichever one was
     * animating.
     */
    private Animation toBottom;
    private Animation toTop;


    @Override
    protected String getCapptainActivityName() {
        return "MeetMe";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
        // Built once from the connected user's customer id and the Gigya session token and secret,
        // so ContainerActivity.getConnectedUser() must be non-null when the fragment is created.
        urapiManager = new URAPIManager(getActivity(), ContainerActivity.getConnectedUser().getCustomerId(), gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
        // check acceptation
        settings = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Both the disclaimer flag and the localisation flag must be true, and a missing key reads
        // as false. A first visit therefore goes to MeetMeAcceptationFragment, and
        // afterSetContentView sets nothing up.
        hasAccepted = settings.getBoolean("mmDisclaimerAccepted", false) && settings.getBoolean("mmLocalisationAccepted", false);
        if (!hasAccepted) {
            ((ContainerActivity) getActivity()).changeMainFragment(new MeetMeAcceptationFragment(), false);
        }
    }

    @Override
    protected void afterSetContentView() {
        // Without acceptance nothing is bound, contentViewSet stays false and the methods guarded
        // by it skip their work.
        if (hasAccepted) {
            super.afterSetContentView();
            // Injection runs after the parent has built contentView, so every view id bound here
            // must exist in that layout.
            ButterKnife.inject(this, contentView);

            contentViewSet = true;

            // The geolocation service is initialised with the activity before its web socket is
            // opened.
            GeolocationService.getInstance().initialize(getActivity());

            GeolocationService.getInstance().initWebSocket();

            mvisibleBtn.setVisibility(View.VISIBLE);
            mcontactLayout.setVisibility(View.VISIBLE);
            updateVisibleButton();

            toTop = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_up);
            // setFillAfter keeps the overlay at its end position after the slide, because the
            // animation moves only the drawing and not the layout.
            toTop.setFillAfter(true);
            toTop.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // ContainerActivity.blockInterraction is a static flag. It is raised at the
                    // start of each slide and cleared in each onAnimationEnd.
                    ContainerActivity.blockInterraction = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ((ContainerActivity) getActivity()).hideToolbar();
                    ContainerActivity.blockInterraction = false;
                }
            });

            toBottom = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_down);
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
                    // clearAnimation removes the fill-after transform before GONE; a view that
                    // still holds a fill-after animation keeps being drawn.
                    contactLayout.clearAnimation();
                    contactLayout.setVisibility(View.GONE);

                    incitationLayout.clearAnimation();
                    incitationLayout.setVisibility(View.GONE);
                    ContainerActivity.blockInterraction = false;
                }
            });
            // The adapter starts with no rows. Every later change goes through
            // accountAdapter.refresh in addUserToList.
            accountAdapter = new AccountAdapter(getActivity(), new ArrayList<AccountRowBean>(), this);
            listContacts.setAdapter(accountAdapter);

            // Placeholder until the first refresh writes the number of active users.
            mContactBtnText.setText("0");

            // Fetches contacts after 100 ms and then every 60 seconds.
            getListContactsPeriodically(60);

            initToggle();

            initContactFooter();

            getMyFriendRequests();

            // CountDownTimer(1000, 500) serves as a one-second delay. The ticks do nothing, and
            // onFinish starts the incitation flow.
            new CountDownTimer(1000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    initIncitation();
                }
            }.start();
        }
    }

    @Override
    public void onPause() {
        // Reverses the three toolbar changes made in onResume: the overlay is removed and the
        // toolbar is made opaque again (alpha 255).
        super.onPause();

        ((ContainerActivity) getActivity()).restoreToolBar();
        ((ContainerActivity) getActivity()).removeToolbarOverlay();
        ((ContainerActivity) getActivity()).getToolbarState().isOverlay = false;
        ((ContainerActivity) getActivity()).setToolbarTransparency(255);
    }

    @Override
    public void onResume() {
        super.onResume();

        // contentViewSet is checked first because contactLayout is null when binding was skipped.
        // The toolbar stays hidden while the contact overlay is open.
        if (contentViewSet && contactLayout.getVisibility() == View.VISIBLE) {
            ((ContainerActivity) getActivity()).hideToolbar();
        }


        ((ContainerActivity) getActivity()).setToolbarOverlay();
        ((ContainerActivity) getActivity()).getToolbarState().isOverlay = true;
        ((ContainerActivity) getActivity()).setToolbarTransparency(0);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the periodic fetch. onDetach repeats these cancels, and cancelling an already
        // cancelled Timer or TimerTask has no further effect.
        if (taskContacts != null) {
            taskContacts.cancel();
        }
        if (timerContacts != null) {
            timerContacts.cancel();
        }

        // Only when hasPolestar and hasGigya both return true are the current route stopped and
        // the meet-me bubble hidden.
        if (hasPolestar() && hasGigya()) {
            stopCurrentNavigation();
            hideMeetMeBubble();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (taskContacts != null) {
            taskContacts.cancel();
        }
        if (timerContacts != null) {
            timerContacts.cancel();
        }
    }

    /**
     * Acts only for a user whose contact list comes back empty; a null or non-empty list does
     * nothing. From the provider flags stored in the "gigya" preferences it chooses between a
     * pager message and a list of social friends without a pending request. It then wires the
     * three social buttons and slides the panel in.
     */
    public void initIncitation() {
        urapiManager.getUserContacts(new DataAndErrorCallback<List<Utilisateur>>() {
            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                logger.e("Impossible de charger la liste des contacts dans MeetMe: " + errorMessage);
            }

            @Override
            public void dataLoaded(List<Utilisateur> data) {
                // Any existing contact skips the whole incitation, and data != null protects the
                // size check.
                if (data != null && data.size() == 0) {

                    final GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
                    final SharedPreferences preferences = getActivity().getSharedPreferences("gigya", getActivity().MODE_PRIVATE);

                    // When none of the four provider keys exists yet, the linked providers are
                    // requested from Gigya. Each name in the returned comma-separated "providers"
                    // value is saved as true; for example, the value "a,b" saves keys a and b.
                    if (!preferences.contains(GigyaManager.Provider.FACEBOOK.getName()) &&
                            !preferences.contains(GigyaManager.Provider.TWITTER.getName()) &&
                            !preferences.contains(GigyaManager.Provider.GOOGLE.getName()) &&
                            !preferences.contains(GigyaManager.Provider.SITE.getName())) {
                        gigyaManager.getUserInfo(new GSResponseListener() {
                            @Override
                            public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                                logger.d("gsResponse initSocialServices = " + gsResponse.getResponseText());

                                if (gsResponse.getErrorCode() != 0) {
                                    logger.e("Requête échouée : getUserInfo" + gsResponse);
                                } else {
                                    String[] providers = gsResponse.getString("providers", "").split(",");
                                    for (String provider : providers) {
                                        preferences.edit().putBoolean(provider, true).apply();
                                    }
                                }
                            }
                        });
                    }

                    // A missing key reads as false.
                    final boolean hasFacebook = preferences.getBoolean(GigyaManager.Provider.FACEBOOK.getName(), false);
                    final boolean hasTwitter = preferences.getBoolean(GigyaManager.Provider.TWITTER.getName(), false);
                    final boolean hasGoogle = preferences.getBoolean(GigyaManager.Provider.GOOGLE.getName(), false);


                    updateIncitationText(hasFacebook, hasTwitter, hasGoogle);

                    // If user doesn't have any Gigya provider
                    if (!hasFacebook && !hasTwitter && !hasGoogle) {
                        showIncitationViewPager(R.string.incitation_viewpager_no_provider);
                    }

                    // User has some providers
                    else {
                        // Check friends from Gigya providers
                        urapiManager.getUserFriends(getString(R.string.conf_centre_id), new DataAndErrorCallback<List<Utilisateur>>() {
                            @Override
                            public void dataLoadingFailed(boolean isInternetConnected, String globalError) {
                                logger.e("Requête échouée : getUserFriends\n" + globalError);
                            }

                            @Override
                            public void dataLoaded(List<Utilisateur> friends) {

                                // If those providers have no friends registered
                                if (friends.size() == 0) {

                                    // If user already has every providers
                                    if (hasFacebook && hasTwitter && hasGoogle) {
                                        // Every network is linked but there are no friends, so the
                                        // pager shows only the research page.
                                        showIncitationViewPager(NO_RESOURCE_ID);
                                    }

                                    // User should have other providers but has no friends
                                    else {
                                        showIncitationViewPager(R.string.incitation_viewpager_some_providers);
                                    }
                                }

                                // Show results of friends
                                else {

                                    // Pending requests are requested when none are known yet. The
                                    // filter below uses whatever listContactRequests holds at this
                                    // moment.
                                    if (listContactRequests == null || listContactRequests.size() == 0)
                                        getMyFriendRequests();

                                    // Friends who already have a pending request are left out of
                                    // the incitation list.
                                    for (Utilisateur friend : friends) {
                                        if (!listContactRequests.contains(friend.getCustomerId())) {
                                            incitationFriendsList.add(friend);
                                        }
                                    }

                                    // if all friends have been added to MeetMe, show visual incitation
                                    if (incitationFriendsList.size() == 0) {
                                        showIncitationViewPager(R.string.incitation_viewpager_no_more_friends);
                                    } else {
                                        updateFriendsList();
                                    }
                                }
                            }
                        });
                    }

                    // Runs without waiting for the friends request. A network that is already
                    // linked shows the connected icon and its button has no listener.
                    updateSocialNetworkButtons(hasFacebook, hasTwitter, hasGoogle);

                    // The panel slides in for every zero-contact user, even when the friends
                    // request fails.
                    showIncitation();


                }
            }
        });
    }

    /**
     * Handles each of the three networks the same way. An unlinked network gets a listener that
     * shows its spinner and asks Gigya to add that provider, and the reply is handled by
     * createListenerForSocialNetwork. A linked network shows social_connect_on and its listener is
     * removed, so it cannot be linked again from here.
     */
    public void updateSocialNetworkButtons(boolean hasFacebook, boolean hasTwitter, boolean hasGoogle) {

        final GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());

        if (!hasFacebook) {
            mfacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mfacebookProgress.setVisibility(View.VISIBLE);
                    GSResponseListener listener = createListenerForSocialNetwork(mfacebook, mfacebookProgress, mfacebookState);

                    gigyaManager.addSocialService(GigyaManager.Provider.FACEBOOK, listener);
                }
            });
        } else {
            mfacebookState.setImageDrawable(getResources().getDrawable(R.drawable.social_connect_on));
            mfacebook.setOnClickListener(null);
        }

        if (!hasTwitter) {
            mtwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mtwitterProgress.setVisibility(View.VISIBLE);
                    GSResponseListener listener = createListenerForSocialNetwork(mtwitter, mtwitterProgress, mtwitterState);

                    gigyaManager.addSocialService(GigyaManager.Provider.TWITTER, listener);
                }
            });
        } else {
            mtwitterState.setImageDrawable(getResources().getDrawable(R.drawable.social_connect_on));
            mtwitter.setOnClickListener(null);
        }

        if (!hasGoogle) {
            mgooglePlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mgoogleProgress.setVisibility(View.VISIBLE);
                    GSResponseListener listener = createListenerForSocialNetwork(mgooglePlus, mgoogleProgress, mgoogleState);

                    gigyaManager.addSocialService(GigyaManager.Provider.GOOGLE, listener);
                }
            });
        } else {
            mgoogleState.setImageDrawable(getResources().getDrawable(R.drawable.social_connect_on));
            mgooglePlus.setOnClickListener(null);
        }
    }


    /**
     * Social friends with no pending request, read by the incitation adapter's getCount and
     * getView. Entries are only ever added, so after additions a notifyDataSetChanged is enough to
     * update the list.
     */
    private List<Utilisateur> incitationFriendsList = new ArrayList<>();


    /**
     * Builds the Gigya reply handler for one social button. In every case it hides the spinner,
     * re-reads the provider flags, updates the footer text and, two seconds later, fetches friends
     * again to merge the new ones into the incitation list. Only on success does it mark the state
     * icon connected, save every returned provider as true and remove the button's listener.
     */
    public GSResponseListener createListenerForSocialNetwork(final ImageView button, final ProgressBar progress, final ImageView state) {
        return new GSResponseListener() {
            @Override
            public void onGSResponse(String s, GSResponse gsResponse, Object o) {

                ((ContainerActivity) getActivity()).hideToolbar();

                final SharedPreferences preferences = getActivity().getSharedPreferences("gigya", getActivity().MODE_PRIVATE);

                logger.d("gsRespondse = " + gsResponse.getResponseText());

                // The spinner is hidden on failure as well, because this line runs before the
                // error check.
                progress.setVisibility(View.GONE);

                if (gsResponse.getErrorCode() != 0) {
                    logger.e("Requête échouée : addSocialService" + gsResponse);
                } else {
                    state.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.social_connect_on));
                    String[] providers = gsResponse.getString("providers", "").split(",");
                    for (int i = 0; i < providers.length; i++) {
                        // commit writes each flag before returning, so the reads below already
                        // include the new providers.
                        preferences.edit().putBoolean(providers[i], true).commit();
                    }
                    button.setOnClickListener(null);
                }

                // On failure nothing was saved, so these flags keep their previous values and the
                // footer text is unchanged in effect.
                final boolean hasFacebook = preferences.getBoolean(GigyaManager.Provider.FACEBOOK.getName(), false);
                final boolean hasTwitter = preferences.getBoolean(GigyaManager.Provider.TWITTER.getName(), false);
                final boolean hasGoogle = preferences.getBoolean(GigyaManager.Provider.GOOGLE.getName(), false);

                updateIncitationText(hasFacebook, hasTwitter, hasGoogle);

                // Waits two seconds before fetching friends again; the one-second ticks do
                // nothing.
                new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        urapiManager.getUserFriends(getString(R.string.conf_centre_id), new DataAndErrorCallback<List<Utilisateur>>() {
                            @Override
                            public void dataLoadingFailed(boolean isInternetConnected, String globalError) {
                                logger.e("Requête échouée : getUserFriends\n" + globalError);
                            }

                            @Override
                            public void dataLoaded(List<Utilisateur> friends) {

                                // If those providers have no friends registered
                                if (friends.size() == 0) {
                                    // The list is hidden so that only the pager message is shown.
                                    mlist.setVisibility(View.GONE);
                                    // If user already has every providers
                                    if (hasFacebook && hasTwitter && hasGoogle) {
                                        showIncitationViewPager(NO_RESOURCE_ID);
                                    }

                                    // User should have other providers but has no friends
                                    else {
                                        showIncitationViewPager(R.string.incitation_viewpager_some_providers);
                                    }
                                    Toast.makeText(getActivity(), getString(R.string.incitation_zero_friends_added), Toast.LENGTH_SHORT).show();
                                }

                                // Show results of friends
                                else {
                                    // Switches the panel from pager mode to list mode.
                                    mpager.setVisibility(View.GONE);
                                    mcircles.setVisibility(View.GONE);
                                    mlist.setVisibility(View.VISIBLE);
                                    if (listContactRequests == null || listContactRequests.size() == 0)
                                        getMyFriendRequests();


                                    // The earlier size lets the toast count only the friends this
                                    // link added; for example, 3 before and 5 after reports 2.
                                    int previousListSize = incitationFriendsList.size();

                                    for (Utilisateur friend : friends) {
                                        // Skips friends with a pending request and friends already
                                        // listed; the contains check on incitationFriendsList uses
                                        // Utilisateur.equals.
                                        if (listContactRequests.contains(friend.getCustomerId())) {
                                            // SKIP
                                        } else if (incitationFriendsList.contains(friend)) {
                                            // already in the list
                                        } else
                                            incitationFriendsList.add(friend);
                                    }

                                    int numberOfNewFriends = incitationFriendsList.size() - previousListSize;

                                    // If nothing was added, the zero-friends toast is shown even
                                    // when the list already has entries.
                                    if (numberOfNewFriends <= 0) {
                                        Toast.makeText(getActivity(), getString(R.string.incitation_zero_friends_added), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.incitation_new_friends_added, numberOfNewFriends), Toast.LENGTH_SHORT).show();
                                    }

                                    // if all friends have been added to MeetMe, show visual incitation
                                    if (incitationFriendsList.size() == 0) {
                                        mlist.setVisibility(View.GONE);
                                        showIncitationViewPager(R.string.incitation_viewpager_no_more_friends);
                                    } else if (mincitationListAdapter == null) {
                                        updateFriendsList();
                                    } else {
                                        mincitationListAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                }.start();

            }
        };
    }

    /**
     * Prepares the incitation friends list. It adds a header and an empty 180 dp footer, a scroll
     * listener that opens the sliding drawer when the end of the list is visible and closes it
     * otherwise, and an adapter over incitationFriendsList.
     */
    public void updateFriendsList() {
        View mheader = getActivity().getLayoutInflater().inflate(R.layout.meetme_incitation_list_header, null);
        // Header and footer are added before setAdapter, which older ListView versions require.
        mlist.addHeaderView(mheader);
        View emptyFooter = new View(getActivity());
        // Converts 180 dp to pixels for the screen density; for example, density 2.0 gives 360 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics());
        emptyFooter.setMinimumHeight(height);

        mlist.addFooterView(emptyFooter);

        mlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header and footer rows. For example, with 10 rows,
                // rows 5 to 9 visible give 5 + 5 >= 10 and open the drawer, while rows 3 to 7 give
                // 8 < 10 and close it.
                if (totalItemCount > 0) {
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        if (mdrawer.isOpened() == false) {
                            mdrawer.animateOpen();
                        }
                    } else if (firstVisibleItem + visibleItemCount < totalItemCount) {
                        if (mdrawer.isOpened() == true) {
                            mdrawer.animateClose();
                        }
                    }
                }
            }
        });

        mincitationListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return incitationFriendsList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // load item
                final Utilisateur friend = incitationFriendsList.get(position);

                View item = convertView;

                // A freshly inflated row saves its add button's original image and background as a
                // tag under the button id. A recycled row that showed the pending look can then be
                // restored below.
                if (item == null) {
                    item = getActivity().getLayoutInflater().inflate(R.layout.meetme_incitation_item, null);
                    ImageButton addButton = (ImageButton) item.findViewById(R.id.incitation_add_button);
                    addButton.setTag(R.id.incitation_add_button, new Drawable[]{addButton.getDrawable(), addButton.getBackground()});
                }

                // fields
                TextView text = (TextView) item.findViewById(R.id.incitation_friends_name);
                final ImageView nopicture = (ImageView) item.findViewById(R.id.incitation_item_no_picture);
                final CircleImageView picture = (CircleImageView) item.findViewById(R.id.incitation_item_picture);
                final ImageButton button = (ImageButton) item.findViewById(R.id.incitation_add_button);

                // sets texts
                text.setText(friend.getNickname());

                // Resets to the placeholder and cancels any Picasso load still aimed at this
                // recycled image view, so an earlier friend's picture cannot appear in this row.
                nopicture.setVisibility(View.VISIBLE);
                picture.setVisibility(View.INVISIBLE);
                Picasso.with(getActivity()).cancelRequest(picture);
                if (friend.getProfilePicture() != null) {
                    // The real picture replaces the placeholder only after a successful load; on
                    // error the placeholder stays.
                    ImageUtils.loadImageIntoView(getActivity(), picture, friend.getProfilePicture().getUrl(), 0, null, new Callback() {
                        @Override
                        public void onSuccess() {
                            nopicture.setVisibility(View.INVISIBLE);
                            picture.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }

                // sets buttons listeners
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addPeopleToContact(friend.getCustomerId(), friend.getNickname(), button);
                    }
                });

                if (listContactRequests.contains(friend.getCustomerId())) {
                    button.setImageResource(R.drawable.add_meetme_pending);
                    button.setBackgroundResource(R.drawable.btn_prehome_not_enable);
                    button.setOnClickListener(null);
                } else {
                    // Restores the drawables saved when the row was inflated, undoing a pending
                    // look left from an earlier position.
                    Drawable[] initialDrawables = (Drawable[]) button.getTag(R.id.incitation_add_button);
                    button.setImageDrawable(initialDrawables[0]);
                    button.setBackgroundDrawable(initialDrawables[1]);
                }

                return item;
            }
        };
        mlist.setAdapter(mincitationListAdapter);
    }

    /**
     * Opens the drawer and fills the pager with centered white text pages. A real resource id
     * gives two pages, that message and then the research message. NO_RESOURCE_ID gives a single
     * "only research" page, and the circle indicator is hidden because there is nothing to page
     * through.
     */
    public void showIncitationViewPager(final int stringResourceId) {

        mdrawer.open();

        mpager.setVisibility(View.VISIBLE);
        mpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // For example, NO_RESOURCE_ID gives 1 page and any other id gives 2.
                return (stringResourceId == NO_RESOURCE_ID ? 1 : 2);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                TextView text = new TextView(getActivity());

                if (stringResourceId == NO_RESOURCE_ID) {
                    text.setText(R.string.incitation_viewpager_only_research);
                } else if (position == 0) {
                    text.setText(stringResourceId);
                } else {
                    text.setText(R.string.incitation_viewpager_research);
                }

                text.setTextColor(Color.WHITE);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);

                // The page view itself is returned as the key object, so isViewFromObject only has
                // to compare identity.
                container.addView(text);
                return text;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }
        });

        // The indicator is attached only when there are two pages.
        if (stringResourceId != NO_RESOURCE_ID) {
            mcircles.setViewPager(mpager);
            mcircles.setVisibility(View.VISIBLE);
        } else {
            mcircles.setVisibility(View.GONE);
        }
    }

    /**
     * Sends an ADD_CONTACT action for the customer id. On success the button switches to the
     * pending look and loses its listener, the id is added to listContactRequests so that
     * rebinding keeps it pending, and a toast names the contact. On failure a dialog is shown and
     * the button is left unchanged.
     */
    public void addPeopleToContact(final String contactCustomerId, final String contactName, final ImageView button) {
        urapiManager.processContactAction(Const.ADD_CONTACT, contactCustomerId, new DataAndErrorCallback<JSONObject>() {
            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String error) {
                logger.e("Error processContactAction: " + error);
                new AlertDialog.Builder(getActivity()).setCancelable(true).setNeutralButton(R.string.ok, null).setMessage(R.string.add_meetme_error).show();
            }

            @Override
            public void dataLoaded(JSONObject data) {
                button.setImageResource(R.drawable.add_meetme_pending);
                button.setBackgroundResource(R.drawable.btn_prehome_not_enable);
                button.setOnClickListener(null);
                listContactRequests.add(contactCustomerId);
                Toast.makeText(getActivity(), getString(R.string.meetme_add_confirmed, contactName), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Picks one of three footer texts: all three networks linked, none linked, or some linked.
     */
    public void updateIncitationText(boolean hasFacebook, boolean hasTwitter, boolean hasGoogle) {
        if (hasFacebook && hasTwitter && hasGoogle) {
            mtext.setText(R.string.incitation_footer_all_providers);
        } else if (!hasFacebook && !hasTwitter && !hasGoogle) {
            mtext.setText(R.string.incitation_footer_no_provider);
        } else {
            mtext.setText(R.string.incitation_footer_some_providers);
        }
    }

    public void showIncitation() {

        // The panel is made visible before the slide starts so that the animation is drawn.
        incitationLayout.setVisibility(View.VISIBLE);
        incitationLayout.startAnimation(toTop);
    }

    /**
     * The toolbar is restored even when the panel is not showing. The slide-out runs only for a
     * visible panel, and toBottom's end handler then sets it to GONE. The null check covers calls
     * made before binding.
     */
    @OnClick(R.id.incitation_close)
    public void hideIncitation() {

        ((ContainerActivity) getActivity()).restoreToolBar();
        if (incitationLayout != null && incitationLayout.getVisibility() == View.VISIBLE) {
            incitationLayout.startAnimation(toBottom);
        }
    }

    /**
     * Opens the contact overlay, rebuilds its rows and scrolls to the top. It then captures the
     * map surface on a background thread and, if the capture succeeds, shows it blurred behind the
     * overlay with a one-second fade-in.
     */
    @OnClick(R.id.btn_contact)
    public void showListContacts() {

        // Resets the background to the empty drawable, so an earlier capture is not shown while
        // the new one is being produced.
        contactBlurredBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.empty));

        contactLayout.setVisibility(View.VISIBLE);
        contactLayout.startAnimation(toTop);
        refreshContactAndPositionInfos();
        listContacts.setSelection(0);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Bitmap mapBitmap = null;
                try {
                    // get() blocks this worker thread until the surface capture finishes.
                    mapBitmap = mSurfaceView.captureToBitmap().get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    logger.e("Probleme de generation d'une bitmap a partir de la SurfaceView", e);
                }

                if (mapBitmap != null) {
                    final Bitmap finalMapBitmap = mapBitmap;
                    // View changes have to run on the UI thread, so the blur and fade are posted
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageUtils.showOverlayViewWithBlurredBackground(finalMapBitmap, contactBlurredBackground, getActivity());
                            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                            fadeIn.setDuration(1000);
                            fadeIn.setFillAfter(true);
                            contactBlurredBackground.setAnimation(fadeIn);
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    @OnClick(R.id.close_contacts_page)
    public void hideListContacts() {

        ((ContainerActivity) getActivity()).hideSoftKeyboard();

        ((ContainerActivity) getActivity()).restoreToolBar();
        // The slide-out runs only if the overlay is open; toBottom's end handler hides it
        // afterwards.
        if (contactLayout != null && contactLayout.getVisibility() == View.VISIBLE) {
            contactLayout.startAnimation(toBottom);
        }
    }

    /**
     * Fades minfoText in over 1 s. When that ends, a fade-out starts after a further 1 s delay and
     * lasts 1 s, so the message shows for about 3 s from start to finish.
     */
    public void fadeInfoAnimation() {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(1000);
                fadeOut.setFillAfter(true);
                fadeOut.setStartOffset(1000);
                minfoText.startAnimation(fadeOut);
            }
        });
        minfoText.startAnimation(fadeIn);
    }

    /**
     * Switches the stored mmVisibilityAuto flag through the server. If the flag is on, it asks the
     * server to turn visibility off; on success it saves false, shows the eye-off icon with a
     * white message and marks the user inactive. If the flag is off, setVisibilityAutoOn does the
     * opposite with the message fade.
     */
    @OnClick(R.id.btn_visible)
    void visibleClick() {
        boolean visibilityAuto = settings.getBoolean("mmVisibilityAuto", false);
        if (visibilityAuto) {
            urapiManager.changeUserVisibilityPreferences(false, new DataAndErrorCallback<Preferences>() {
                @Override
                public void dataLoadingFailed(boolean isInternetConnected, String globalError) {
                    logger.e("Impossible de mettre à jour les préférences utilisateur : " + globalError);
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void dataLoaded(Preferences data) {
                    // An empty error message in the returned Preferences means success. Otherwise
                    // the local flag, icon and status stay as they were.
                    if (StringUtils.isEmpty(data.getErrorMessage())) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("mmVisibilityAuto", false);
                        editor.commit();

                        mvisibleBtn.setImageResource(R.drawable.ico_eye_off);
                        minfoText.setTextColor(getResources().getColor(R.color.TXT_WHITE));
                        // The message depends on whether a current location is known, that is,
                        // whether the user was being shown at all.
                        if (userCurrentLocation != null) {
                            minfoText.setText(getString(R.string.meetme_not_visible));
                        } else {
                            minfoText.setText(getString(R.string.meetme_will_not_be_visible));
                        }
                        fadeInfoAnimation();
                        toggleUserActiveStatus(false);
                    } else {
                        logger.e("Impossible de mettre à jour les préférences utilisateur: " + data.getErrorMessage());
                        Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            setVisibilityAutoOn(true);
        }
    }

    /**
     * Turns visibility on at the server. On success it saves the flag and shows the eye-on icon
     * with a green message. The user is marked active only when a current location is known;
     * otherwise the message says they will become visible. showNotification only controls whether
     * the message fades in.
     */
    public void setVisibilityAutoOn(final boolean showNotification) {
        urapiManager.changeUserVisibilityPreferences(true, new DataAndErrorCallback<Preferences>() {
            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String globalError) {
                logger.e("Impossible de mettre à jour les préférences utilisateur : " + globalError);
                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void dataLoaded(Preferences data) {
                if (StringUtils.isEmpty(data.getErrorMessage())) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("mmVisibilityAuto", true);
                    editor.commit();

                    mvisibleBtn.setImageResource(R.drawable.ico_eye_on);
                    minfoText.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
                    if (showNotification) {
                        fadeInfoAnimation();
                    }
                    if (userCurrentLocation != null) {
                        toggleUserActiveStatus(true);
                        minfoText.setText(getString(R.string.meetme_visible));
                    } else {
                        minfoText.setText(getString(R.string.meetme_will_be_visible));
                    }
                } else {
                    logger.e("Impossible de mettre à jour les préférences utilisateur: " + data.getErrorMessage());
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Replaces listUserContacts with the fetched list, resets the per-floor adapters and rebuilds
     * the screen. On failure the previous list is kept.
     */
    private void getListContacts() {
        urapiManager.getUserContacts(new DataAndErrorCallback<List<Utilisateur>>() {
            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                logger.e("Impossible de charger la liste des contacts dans MeetMe: " + errorMessage);
            }

            @Override
            public void dataLoaded(List<Utilisateur> data) {
                listUserContacts = data;
                reinitializePuissanceQuatreAdapters();
                refreshContactAndPositionInfos();
            }
        });
    }

    /**
     * Timer runs its task on its own background thread, so each run posts getListContacts to a
     * Handler bound to the thread that called this method. The first run is after 100 ms and then
     * one runs every interval seconds.
     */
    private void getListContactsPeriodically(int interval) {
        final Handler handler = new Handler();
        // Cancelling the earlier timer keeps at most one fetch schedule running.
        if (timerContacts != null) {
            timerContacts.cancel();
        }
        timerContacts = new Timer();
        taskContacts = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        getListContacts();
                    }
                });
            }
        };
        // Converts seconds to milliseconds; 60 gives 60000.
        timerContacts.schedule(taskContacts, 100, interval * 1000);
    }

    private void initToggle() {
        // The listener is detached before setChecked, so restoring the saved state does not
        // trigger the save-and-redraw code below.
        toggleOtherUsers.setOnCheckedChangeListener(null);
        toggleOtherUsers.setChecked(settings.getBoolean("otherUsers", false));
        toggleOtherUsers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("otherUsers", isChecked);
                editor.commit();
                // The preference is saved every time, but markers change only while the map is
                // loaded. showMarkers reads the preference again on the next position push.
                if (isMapLoaded) {
                    // Suppression ou ajout des "autres utilisateurs"
                    List<Utilisateur> listNonContacts = positions.getListPositionsNonContacts();
                    for (int i = 0; i < listNonContacts.size(); i++) {
                        Utilisateur u = listNonContacts.get(i);
                        if (!isChecked) {
                            deleteMarker(u.getCustomerId());
                        } else {
                            // Each non-contact's marker is placed on the floor layer that getFloor
                            // derives from its Z value.
                            String lLayer = getFloor(u.getZ());
                            addMarker(lLayer, getLocationFromUtilisateur(u), u, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Merges the contact list into positions and sorts the contacts. It rewrites the activity's
     * shared map from customer id to Location with each contact, plus the user's own location when
     * known. It then updates the other-users label, rebuilds the list rows and sets the
     * active-user counter. It is skipped until views are bound and while the fragment is not
     * added.
     */
    public void refreshContactAndPositionInfos() {
        if (contentViewSet && isAdded()) {
            positions.separateListPosition(listUserContacts, this);
            List<Utilisateur> listContacts = positions.getListPositionsContacts();
            List<Utilisateur> listNonContacts = positions.getListPositionsNonContacts();

            // Update contact position list
            Collections.sort(listContacts);

            HashMap<String, Location> listContactsPosition = ((ContainerActivity) getActivity()).getListUserContactsWithLocation();
            // The shared map is cleared and refilled, so contacts that are no longer in positions
            // drop out of it.
            listContactsPosition.clear();
            for (Utilisateur u : listContacts) {
                // X becomes longitude, Y latitude and Z altitude, with an empty provider name.
                Location location = new Location("");
                location.setLongitude(u.getX());
                location.setLatitude(u.getY());
                location.setAltitude(u.getZ());
                listContactsPosition.put(u.getCustomerId(), location);
            }
            if (userCurrentLocation != null) {
                listContactsPosition.put(ContainerActivity.getConnectedUser().getCustomerId(), userCurrentLocation);
            }

            logger.d("Nouvelles positions : " + listContacts.size() + " contacts & " + listNonContacts.size() + " non contacts");

            otherUsers.setText(getString(R.string.other_users, listNonContacts.size()));
            // With no search the contacts are both the source and the lookup list; during a search
            // the search results are the source.
            if (StringUtils.isEmpty(searchString)) {
                addUserToList(listContacts, listContacts);
            } else {
                addUserToList(listSearchUserResult, listContacts);
            }

            // The contact button shows the count of active users held by positions, not the number
            // of rows listed.
            mContactBtnText.setText(Integer.toString(positions.getNumberActiveUsers()));
        }
    }

    /**
     * Builds the overlay rows from list. Contacts become contact rows (all of them when there is
     * no search). Search results that are not contacts and are not the current user become
     * non-contact rows. Each non-empty group goes under a header carrying its count. For each
     * contact the loop also loads the picture, updates the floor panels if the contact is active,
     * and keeps the selected contact's follow or route action in step with that contact's active
     * state.
     */
    private void addUserToList(List<Utilisateur> list, List<Utilisateur> listContacts) {
        final List<AccountRowBean> listRows = new ArrayList<>();
        final List<AccountRowBean> contacts = new ArrayList<>();
        final List<AccountRowBean> nonContacts = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Utilisateur u = list.get(i);
            if ((listSearchUserResult.contains(u) && listContacts.contains(u)) || StringUtils.isEmpty(searchString)) {
                // index cannot be -1 here: either list is listContacts itself or contains() was
                // checked. The instance from listContacts is used because it carries the merged
                // position data.
                int index = listContacts.indexOf(u);
                u = listContacts.get(index);
                // row type 0: contact
                contacts.add(new AccountRowBean(u, Const.ACCOUNT_CONTACTS));

                if (u.getProfilePicture() != null) {
                    addContactImage(u.getCustomerId(), u.getProfilePicture().getUrl());
                }
                if (u.isActive()) {
                    refreshPuissanceQuatre(u);
                }
                // For the selected contact, follow mode recenters the map on them and route mode
                // recomputes the route while they are active. Once they are inactive the bubble is
                // hidden, and in route mode the navigation is also stopped.
                if ((selectedContact != null) && (selectedContact.getCustomerId().equals(u.getCustomerId()))) {
                    if (TAG_SUIVRE.equals(selectedContactAction)) {
                        if (selectedContact.isActive()) {
                            centerMapToPosition(getLocationFromUtilisateur(u));
                        } else {
                            hideMeetMeBubble();
                        }
                    } else if (TAG_REJOINDRE.equals(selectedContactAction)) {
                        if (selectedContact.isActive()) {
                            refreshNavigationRoute();
                        } else {
                            stopCurrentNavigation();
                            hideMeetMeBubble();
                        }
                    }
                }
            } else if (listSearchUserResult.contains(u) && !listContacts.contains(u) && StringUtils.isNotEmpty(searchString) && !u.equals(getUtilisateur())) {
                // The pending flag is set on the user object so that its row can show the request
                // as already sent.
                if (listContactRequests.contains(u.getCustomerId())) {
                    u.setPendingContactRequest(true);
                }
                // row type 5: non contact
                nonContacts.add(new AccountRowBean(u, Const.ACCOUNT_NON_CONTACT));
            }
        }
        // For example, three contacts give a header named with 3 followed by those three rows. A
        // group with no rows gets no header.
        if (!contacts.isEmpty()) {
            // row type 6: header
            AccountRowBean contactHeader = new AccountRowBean(Const.ACCOUNT_SEARCH_HEADER);
            contactHeader.setName(getString(R.string.search_meetme_contact, contacts.size()));
            listRows.add(contactHeader);
            listRows.addAll(contacts);
        }
        if (!nonContacts.isEmpty()) {
            AccountRowBean nonContactHeader = new AccountRowBean(Const.ACCOUNT_SEARCH_HEADER);
            nonContactHeader.setName(getString(R.string.search_meetme_non_contact, nonContacts.size()));
            listRows.add(nonContactHeader);
            listRows.addAll(nonContacts);
        }
        accountAdapter.refresh(listRows);
    }

    /**
     * Handles pushed positions only while the fragment is resumed. The parsed snapshot replaces
     * positions, then the rows and markers are rebuilt. On a parse error the assignment never
     * happens and the previous positions stay.
     */
    public void onContactsPositionReceived(JSONObject json) {
        if (isResumed()) {
            logger.d("onContactsPositionReceived: " + json.toString());
            UserPositionParser parser = new UserPositionParser();
            try {
                // Update the user list
                positions = parser.parse(json);
                refreshContactAndPositionInfos();
                showMarkers();
            } catch (JSONException e) {
                logger.e("Erreur sur le parsing des positions utilisateurs", e);
            }
        }
    }

    /**
     * Adds or updates markers for active contacts and deletes the markers of inactive ones.
     * Non-contacts are only added here when the "otherUsers" preference is on; removing them when
     * it is switched off is done in initToggle.
     */
    private void showMarkers() {
        if (contentViewSet && isAdded()) {
            List<Utilisateur> listContacts = positions.getListPositionsContacts();
            int i;

            // Suppression ou ajout des contacts
            for (i = 0; i < listContacts.size(); i++) {
                Utilisateur u = listContacts.get(i);
                if (u.isActive()) {
                    String lLayer = getFloor(u.getZ());
                    addMarker(lLayer, getLocationFromUtilisateur(u), u, false);
                } else {
                    deleteMarker(u.getCustomerId());
                }
            }

            // Suppression ou ajout des "autres utilisateurs"
            if (settings.getBoolean("otherUsers", false)) {
                List<Utilisateur> listNonContacts = positions.getListPositionsNonContacts();
                for (i = 0; i < listNonContacts.size(); i++) {
                    Utilisateur u = listNonContacts.get(i);
                    String lLayer = getFloor(u.getZ());
                    addMarker(lLayer, getLocationFromUtilisateur(u), u, true);
                }
            }
        }
    }


    /**
     * Rebuilds the contact footer with three action buttons, route, follow and profile, sharing
     * one click handler. The handler turns the tapped button and its underline green unless that
     * action is already active, in which case everything goes white, and then runs the action.
     */
    protected void initContactFooter() {
        // The lists are created before the posted runnable fills them.
        // reinitializeContactFooterButtons iterates them, so they must not be null.
        listButtonsContactAction = new ArrayList<Button>(3);
        listUnderlineContactAction = new ArrayList<View>(3);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapFooterContactActions.removeAllViews();
                View.OnClickListener buttonContactActionClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final String tag = (String) v.getTag();
                        logger.d("click on contact action :" + v.getTag());
                        for (Button button : listButtonsContactAction) {
                            if (button.getTag().equals(tag)) {
                                // The check uses selectedContactAction before the action runs.
                                // Tapping the active action therefore unhighlights it, and the
                                // launch methods then turn it off.
                                if (tag.equals(selectedContactAction)) {
                                    button.setTextColor(getResources().getColor(R.color.WHITE));
                                } else {
                                    button.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
                                }
                            } else {
                                button.setTextColor(getResources().getColor(R.color.WHITE));
                            }
                        }

                        for (View underlineView : listUnderlineContactAction) {
                            if (underlineView.getTag().equals(tag)) {
                                if (tag.equals(selectedContactAction)) {
                                    underlineView.setVisibility(View.GONE);
                                } else {
                                    underlineView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                underlineView.setVisibility(View.GONE);
                            }
                        }

                        if (tag.equals(TAG_SUIVRE)) {
                            launchFollowContact(tag);
                        } else if (tag.equals(TAG_REJOINDRE)) {
                            launchNavigation(tag);
                        } else if (tag.equals(TAG_VOIR_PROFIL)) {
                            stopCurrentNavigation();
                            final URContainerFragment contactFragment = new AccountFragment();
                            final Bundle bundle = new Bundle();
                            bundle.putSerializable("user", selectedContact);
                            bundle.putBoolean("comingFromMeetme", true);

                            contactFragment.setArguments(bundle);
                            ((ContainerActivity) getActivity()).changeMainFragment(contactFragment, true, true);

                        }
                    }
                };
                // The call order sets the button order. addContactButton hides the separator only
                // for the route button, which comes first.
                addContactButton(TAG_REJOINDRE, R.string.meetme_action_contact_itinerary, buttonContactActionClickListener);
                addContactButton(TAG_SUIVRE, R.string.meetme_action_contact_follow, buttonContactActionClickListener);
                addContactButton(TAG_VOIR_PROFIL, R.string.meetme_action_contact_profile, buttonContactActionClickListener);
            }
        });

    }

    /**
     * Does nothing until the map surface exists. Otherwise it stops navigation, clears the active
     * action, hides the stop button on the UI thread and unhighlights the footer. When a location
     * is known and the fragment is added, it re-enables geolocation tracking and recenters on the
     * selected contact if that contact is active.
     */
    @OnClick(R.id.stop_navigation)
    void stopCurrentNavigation() {

        if (mSurfaceView != null) {
            stopNavigation();
            selectedContactAction = null;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopNavigation.setVisibility(View.GONE);
                }
            });
            reinitializeContactFooterButtons();
            if (userCurrentLocation != null && isAdded()) {
                setGeolocState(ENABLE);
                if (selectedContact != null && selectedContact.isActive()) {
                    Location contactLocation = getLocationFromUtilisateur(selectedContact);
                    if (contactLocation != null) {
                        centerMapToPosition(getLocationFromUtilisateur(selectedContact));
                    }
                }
            }
        }
    }

    /**
     * Tapping the active route action stops it. Otherwise a current location is required: the stop
     * button appears and, when both users are known, the route's start and end points are set.
     * Without a location a notification explains the problem and the footer buttons are reset,
     * undoing the highlight the click handler just applied.
     */
    private void launchNavigation(String tag) {
        if (tag.equals(selectedContactAction)) {
            stopCurrentNavigation();
        } else if (userCurrentLocation != null) {
            mBasicAppController.removeAllInstructionDisplays();
            stopNavigation.setVisibility(View.VISIBLE);

            if (getUtilisateur() != null && selectedContact != null) {
                selectedContactAction = tag;

                // Route-creator calls go through queueEvent so that they run on the map surface's
                // own thread rather than the UI thread.
                mSurfaceView.queueEvent(new Runnable() {
                    public void run() {
                        final VgMyRouteCreator mRouteCreator = mBasicAppController;
                        if (mRouteCreator != null) {
                            centerMapToPosition(getLocationFromUtilisateur(getUtilisateur()), true);

                            VgPosition startPosition = getVgPositionFromUtilisateur(getUtilisateur());
                            VgPosition endPosition = getVgPositionFromUtilisateur(selectedContact);
                            if (startPosition != null && endPosition != null) {
                                mRouteCreator.setRoutePoint(VgMyRouteCreator.RoutePoint.eStart, startPosition);
                                mRouteCreator.setRoutePoint(VgMyRouteCreator.RoutePoint.eEnd, endPosition);
                                setGeolocState(ORIENTATION);
                            }
                        }
                    }
                });
            }
        } else {
            showNotif(R.drawable.ico_geoloc_notif, getString(R.string.meetme_geoloc_error_notif_title), getString(R.string.meetme_geoloc_error_notif_subtitle));
            reinitializeContactFooterButtons();
        }
    }

    private void launchFollowContact(String tag) {
        if (tag.equals(selectedContactAction)) {
            // Tapping follow again only clears the action; the map stays where it is.
            selectedContactAction = null;
        } else {
            // Follow and route are exclusive, so an active route is stopped and its stop button
            // hidden first.
            if (TAG_REJOINDRE.equals(selectedContactAction)) {
                stopNavigation();
                stopNavigation.setVisibility(View.GONE);
                selectedContactAction = null;
            }
            if (selectedContact != null) {
                selectedContactAction = tag;
                disableMapCenteringOnUserLocation();
                centerMapToPosition(getLocationFromUtilisateur(selectedContact));
            }
        }
    }

    /**
     * Inflates one action cell against the footer without attaching it, so it gets the footer's
     * layout params. Its button and its underline get the same tag so the click handler can match
     * them. The cell is appended to the footer and to both lists.
     */
    private void addContactButton(String tag, int textLabel, View.OnClickListener listener) {
        final View planActionLayout = getActivity().getLayoutInflater().inflate(R.layout.plan_contact_action, mapFooterContactActions, false);
        View separator = planActionLayout.findViewById(R.id.btn_separator);
        if (tag.equals(TAG_REJOINDRE)) {
            separator.setVisibility(View.INVISIBLE);
        }

        Button buttonAction = (Button) planActionLayout.findViewById(R.id.action_button);
        buttonAction.setOnClickListener(listener);
        buttonAction.setTag(tag);
        buttonAction.setText(textLabel);
        listButtonsContactAction.add(buttonAction);
        View actionSelector = planActionLayout.findViewById(R.id.action_selector);
        actionSelector.setTag(tag);
        listUnderlineContactAction.add(actionSelector);
        mapFooterContactActions.addView(planActionLayout);
    }

    /**
     * Works only when the contact footer is hidden. It fades out the floor footer and the map
     * footer if they are visible, recording which ones it hid, then fades in the contact footer.
     */
    public void showContactFooter() {
        if (mapFooterContactActions.getVisibility() == View.GONE) {
            if (mapFooterFloors.getVisibility() == View.VISIBLE) {
                mapFooterFloorWasVisible = true;
                toggleViewFading(mapFooterFloors);
            } else {
                mapFooterFloorWasVisible = false;
            }
            if (mapFooter.getVisibility() == View.VISIBLE) {
                mapFooterWasVisible = true;
                toggleViewFading(mapFooter);
            } else {
                mapFooterWasVisible = false;
            }
            toggleViewFading(mapFooterContactActions);
        }
    }

    /**
     * Brings back only the footers that showContactFooter hid, fades the contact footer out, and
     * clears the selected contact and action so that no follow or route continues.
     */
    public void hideContactFooter() {
        if (mapFooterContactActions.getVisibility() == View.VISIBLE) {
            if (mapFooterFloors.getVisibility() == View.GONE && mapFooterFloorWasVisible) {
                mapFooterFloorWasVisible = false;
                toggleViewFading(mapFooterFloors);
            }

            if (mapFooter.getVisibility() == View.GONE && mapFooterWasVisible) {
                mapFooterWasVisible = false;
                toggleViewFading(mapFooter);
            }

            toggleViewFading(mapFooterContactActions);
            selectedContactAction = null;
            selectedContact = null;
            reinitializeContactFooterButtons();
        }
    }

    /**
     * Turns every action button white and hides every underline; the active action itself is not
     * changed here.
     */
    private void reinitializeContactFooterButtons() {
        for (Button button : listButtonsContactAction) {
            button.setTextColor(getResources().getColor(R.color.WHITE));
        }
        for (View view : listUnderlineContactAction) {
            view.setVisibility(View.GONE);
        }

    }

    public void setSelectedContact(Utilisateur selectedContact) {
        this.selectedContact = selectedContact;
    }

    /**
     * Moves a user between per-floor adapters when their floor changed and the new floor has an
     * adapter. The user is removed from the old floor's adapter when an old floor is recorded,
     * then added to the new one.
     */
    private void refreshPuissanceQuatre(Utilisateur u) {
        if (u.isChangedFloor() && puissanceQuatreAdapters.get(u.getEtage()) != null) {
            if (!u.getOldFloor().equals("")) {
                puissanceQuatreAdapters.get(u.getOldFloor()).removeItem(u);
            }
            puissanceQuatreAdapters.get(u.getEtage()).addItem(u);
        }
    }

    /**
     * After the parent handles the floor selector, the per-floor panel is hidden when no user is
     * active. Otherwise it is animated in, its adapters are reset, and each active contact is
     * added back by forcing its changed-floor flag.
     */
    @Override
    protected void floorSelectorClick() {
        List<Utilisateur> listContacts = positions.getListPositionsContacts();
        super.floorSelectorClick();
        if (positions.getNumberActiveUsers() == 0) {
            puissanceQuatreLayout.setVisibility(View.GONE);
            puissanceQuatreBackground.setVisibility(View.GONE);
        } else {
            animatePuissanceQuatre(true);
            reinitializePuissanceQuatreAdapters();
            for (Utilisateur u : listContacts) {
                if (u.isActive()) {
                    u.setChangedFloor(true);
                    refreshPuissanceQuatre(u);
                }
            }
        }
    }

    /**
     * Route results are not used here; route state is driven by launchNavigation and
     * refreshNavigationRoute.
     */
    @Override
    public void notifyRouteComputed(VgRouteRequestStatus vgRouteRequestStatus, VgIRouteRefPtr vgiRouteRefPtr) {
    }

    @Override
    public void notifyRouteFailed() {
    }

    /**
     * Stops the current route and, while the selected contact is active, sets new start and end
     * points on the map surface's thread. If either position cannot be resolved, the whole
     * navigation is stopped. It runs on each location change while routing and on each rebuild of
     * the contact rows.
     */
    private void refreshNavigationRoute() {
        stopNavigation();
        if (getUtilisateur() != null && selectedContact != null && selectedContact.isActive()) {
            mSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    final VgMyRouteCreator mRouteCreator = mBasicAppController;
                    if (mRouteCreator != null) {
                        centerMapToPosition(getLocationFromUtilisateur(getUtilisateur()), true);

                        VgPosition startPosition = getVgPositionFromUtilisateur(getUtilisateur());
                        VgPosition endPosition = getVgPositionFromUtilisateur(selectedContact);
                        if (startPosition != null && endPosition != null) {
                            mRouteCreator.setRoutePoint(VgMyRouteCreator.RoutePoint.eStart, startPosition);
                            mRouteCreator.setRoutePoint(VgMyRouteCreator.RoutePoint.eEnd, endPosition);
                            setGeolocState(ORIENTATION);
                        } else {
                            stopCurrentNavigation();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // A null location is ignored. Each new fix while routing to a contact recomputes the route
        // from the new start.
        if (location != null) {
            if (selectedContactAction != null && selectedContactAction.equals(TAG_REJOINDRE)) {
                refreshNavigationRoute();
            }
        }
    }

    public String getSelectedContactAction() {
        return selectedContactAction;
    }

    @Override
    public boolean overrideBackPressed() {
        boolean result= false;

        // Back first closes an open contact overlay and consumes the press; otherwise PlanFragment
        // decides.
        if (contactLayout.getVisibility() == View.VISIBLE){
            hideListContacts();
            result = true;
        }
        else{
            result = super.overrideBackPressed();
        }

        return result;
    }

    /**
     * Appends to listContactRequests the ids of requests returned by the server and of requests
     * stored on ContainerActivity. Nothing is cleared first.
     */
    private void getMyFriendRequests() {
        urapiManager.getMyFriendRequests(new DataAndErrorCallback<List<ContactRequest>>() {
            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String error) {
                logger.e("getMyFriendRequests error: " + error);
            }

            @Override
            public void dataLoaded(List<ContactRequest> data) {
                for (ContactRequest request : data) {
                    listContactRequests.add(request.getCustomerId());
                }
                List<ContactRequest> requests = new ArrayList<>();
                // A null list on ContainerActivity is treated as empty.
                if (ContainerActivity.getContactRequests() != null) {
                    requests = ContainerActivity.getContactRequests();
                }
                for (ContactRequest request : requests) {
                    listContactRequests.add(request.getCustomerId());
                }
            }
        });
    }
}
