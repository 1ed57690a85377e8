/*
 * Shows a user's account page: a parallax header with nickname, avatar and background image, above
 * one list whose rows switch between the user's contacts and either liked stores or current
 * offers. onCreateView sends the app to PreHomeActivity when nobody is signed in; otherwise
 * afterSetContentView binds the views, works out which user is shown from the arguments, installs
 * header and adapter and starts the contacts load. Every list mode writes into the shared listRows
 * and pushes it through adapter.refresh, and a loader row plus isLoadingContent blocks tab
 * switches while a request runs. On another user's profile, a contact button follows that user's
 * status as returned by the server. Scrolling fades the toolbar in.
 */
package com.pritalia.ui.fragment.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;
import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.bean.Boutique;
import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.adapter.AccountAdapter;
import com.pritalia.ui.bean.AccountRowBean;
import com.pritalia.ui.fragment.actus.ActuDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.utils.BlurTransformation;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;
import com.pritalia.ui.widget.ParallaxScrollListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends URContainerFragment {

	private static final Logger logger = Logger.getLogger(AccountFragment.class);

	/**
	 * User whose profile is shown. Own-profile checks such as openSettings compare it with
	 * globalUser by reference, so it counts as the own profile only when it is that same instance.
	 */
	private Utilisateur requestedUser = null;
	private Utilisateur globalUser = null;
	/**
	 * Offer cache, either handed over in the arguments by a parent profile or filled by the first
	 * offers load, then reused by showOffers and the filter.
	 */
	private Actualites actualites = null;

	private View header = null;
	private ImageView sticker;
	@InjectView(R.id.account_view)
	ParallaxScrollListView listView;
	/**
	 * True while the list holds only the loader row. Tab clicks are ignored until a
	 * cleanList(false) resets it.
	 */
	private boolean isLoadingContent;
	private boolean noLike;
	private AccountAdapter adapter;
	private List<AccountRowBean> listRows;

	private GigyaManager gigyaManager;
	/**
	 * Last toolbar alpha (0 to 255) computed while scrolling, so onResume can reapply it.
	 */
	private int alphaValue;
	private FragmentActivity activity;
	private URAPIManager urapiManager;
	private boolean firstLaunch;

	private final static int ADD_CONTACT = 1;
	private final static int DELETE_CONTACT = 2;
	private final static int OPEN_MEETME = 3;
	/**
	 * Key in the "preferences" file. While it is missing or true, adding a contact asks for
	 * confirmation first.
	 */
	private final static String FIRST_ADD_CONTACT = "firstAddContact";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Kept in a field because async callbacks use it later; setActivity can also supply it.
		if (getActivity() != null) {
			activity = getActivity();
		}

		globalUser = ContainerActivity.getConnectedUser();
		// Nobody signed in: leave for PreHomeActivity. globalUser stays null, so
		// afterSetContentView then does nothing.
		if (globalUser == null) {

			Intent intent = new Intent(activity, PreHomeActivity.class);
			startActivity(intent);
			activity.finish();

		} else {

			// listView is injected only in afterSetContentView, so on first creation this root is
			// null. Passing false keeps the header detached until addHeaderView.
			header = inflater.inflate(R.layout.fragment_account_header, listView, false);
			gigyaManager = GigyaManager.getInstance(activity);
			// One manager holding the signed-in customer id and session token and secret serves
			// every server call below.
			urapiManager = new URAPIManager(activity, globalUser.getCustomerId(),
					gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
		}

		firstLaunch = true;
		isLoadingContent = false;
		noLike = false;

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void afterSetContentView() {

		if (globalUser != null) {

			View view = getMainLayout();
			// Injection must come before any listView use below.
			ButterKnife.inject(this, view);

			((ContainerActivity) activity).setToolbarOverlay();
			((ContainerActivity) activity).getToolbar().getBackground().setAlpha(0);

			if (getArguments() != null) {
				if (getArguments().containsKey("user")) {
					// When the passed user has the signed-in customer id, it is swapped for the
					// globalUser instance so that reference checks treat the page as the own
					// profile.
					requestedUser = (Utilisateur) getArguments().getSerializable("user");
					if (requestedUser.getCustomerId().equals(globalUser.getCustomerId())) {
						requestedUser = globalUser;
					}
				}
				if (getArguments().containsKey("actualites")) {
					// A restored fragment's arguments give the list back as a plain list.
					List<Actualite> list = (List<Actualite>) getArguments().getSerializable("actualites");
					// A null list stays null, an Actualites instance is used as is, and any other
					// List is copied into a new Actualites. For example, a restored ArrayList of 3
					// offers becomes a new Actualites holding those 3.
					actualites = list == null || list instanceof Actualites ? (Actualites) list : new Actualites();
					if (actualites != list) {
						actualites.addAll(list);
					}
				}
			} else {
				// With no arguments at all, the page shows the signed-in user.
				requestedUser = ContainerActivity.getConnectedUser();
			}
			
			refreshUserInfo();

			if (header != null) {

				ImageView headerBackground = (ImageView) header.findViewById(R.id.header_background);
				ImageView headerBackgroundNotBlurred = (ImageView) header.findViewById(R.id.header_background_not_blurred);
				View content = header.findViewById(R.id.header_content);

				// The parallax list needs both background images, their shared container and the
				// header content that fades out.
				listView.setParallaxImageView(headerBackground);
				listView.setParallaxImageViewNotBlurred(headerBackgroundNotBlurred);
				listView.setParallaxImageContainer((View) headerBackground.getParent());
				listView.setViewToDisapear(content);

				// Rounds the dimension to whole pixels, for example 240.6 + 0.5 = 241.1, which is
				// cast to 241.
				int px = (int) (getActivity().getResources().getDimension(R.dimen.header_default_height) + 0.5);
				listView.setmImageViewHeight(px);
				// The header is added before setAdapter, which older ListView versions require.
				listView.addHeaderView(header);

				listRows = new ArrayList<AccountRowBean>();
				adapter = new AccountAdapter(activity, listRows, this);
				listView.setAdapter(adapter);

				// The loader row shows at once. The contacts response then replaces it and clears
				// the loading flag.
				showAccountLoader();
				showContacts();

				changeToolbarOnScroll();
				initListHeader();

				// Compares customer ids rather than references, so this covers any other user.
				if (!requestedUser.getCustomerId().equals(globalUser.getCustomerId())) {

					initListHeaderContact();

				}
			}

			initSocialServices();

		}
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_account;
	}

	/**
	 * Restores an opaque, non-overlay toolbar for the next screen. listView is nulled, and the
	 * scroll listener checks for that.
	 */
	@Override
	public void onPause() {

		super.onPause();
		((ContainerActivity) activity).removeToolbarOverlay();
		((ContainerActivity) activity).getToolbarState().isOverlay = false;
		((ContainerActivity) activity).setToolbarTransparency(255);
		listView = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Looked up again because onPause nulled it. The toolbar state saved in alphaValue is
		// reapplied.
		listView = (ParallaxScrollListView) findViewById(R.id.account_view);
		((ContainerActivity) activity).setToolbarOverlay();
		((ContainerActivity) activity).getToolbarState().isOverlay = true;
		((ContainerActivity) activity).setToolbarTransparency(alphaValue);
	}
	
	@Override
	public String getTitle(Context ctx) {
		return requestedUser != null ? requestedUser.getNickname() : "";
	}

	/**
	 * Fills the header and wires its tabs. The second tab shows likes or offers, depending on the
	 * support_like resource flag.
	 */
	private void initListHeader() {
		TextView name = (TextView) header.findViewById(R.id.header_name);
		final Button showContacts = (Button) header.findViewById(R.id.header_account_contacts);
		final Button showLikes = (Button) header.findViewById(R.id.header_account_likes);

		sticker = (ImageView) header.findViewById(R.id.header_sticker);
		ImageView placeholder = (ImageView) header.findViewById(R.id.header_image_placeholder);

		final Button meetMe = (Button) header.findViewById(R.id.header_localiser);

		name.setText(requestedUser.getNickname());

		toggleSticker(requestedUser.isActive());

		if(!getResources().getBoolean(R.bool.support_like)) {
			showLikes.setText(getString(R.string.loyalty_tab_offers));
		}

		// Own profile only: pictures come from the local user object and the button opens MeetMe.
		// For other users, initListHeaderContact fills both from the server.
		if (requestedUser == globalUser) {

			Picture profile = requestedUser.getProfilePicture();
			Picture original = requestedUser.getOriginalPicture();

			loadImagesintoViews(original, profile);
			meetMe.setText(getString(R.string.localiser));
			onClickMeetme(meetMe, OPEN_MEETME);
			meetMe.setVisibility(View.VISIBLE);
		}

		if (firstLaunch) {
			showContacts.setSelected(true);
		}

		// A click is ignored while loading or when this tab is already selected. Otherwise the
		// loader row blocks further clicks until the result arrives.
		showContacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isLoadingContent && !showContacts.isSelected()) {
					showAccountLoader();
					showContacts.setSelected(true);
					showLikes.setSelected(false);
					showContacts();
				}
			}
		});

		showLikes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isLoadingContent && !showLikes.isSelected()) {
					showAccountLoader();
					showContacts.setSelected(false);
					showLikes.setSelected(true);
					if(getResources().getBoolean(R.bool.support_like)) {
						showLikes();
					} else {
						showOffers();
					}
				}
			}
		});

		// The same listener serves four header views. openSettings acts only on the own profile.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openSettings();
			}
		};
		header.findViewById(R.id.header_image).setOnClickListener(listener);
		header.findViewById(R.id.header_edit_account).setOnClickListener(listener);
		name.setOnClickListener(listener);
		placeholder.setOnClickListener(listener);
	}

	/**
	 * Clears the list, then leaves the single loader row with the loading flag set.
	 */
	public void showAccountLoader() {

		cleanList(true);

		listRows.add(new AccountRowBean(Const.ACCOUNT_LOADER));
		adapter.refresh(listRows);
	}

	/**
	 * The adapter is refreshed only when there were rows to clear, but the flag is always written.
	 * With an empty list and true, nothing redraws and the flag becomes true.
	 */
	public void cleanList(boolean isLoading) {

		if (!listRows.isEmpty()) {
			listRows.clear();
			adapter.refresh(listRows);
		}

		isLoadingContent = isLoading;
	}

	/**
	 * The button listener is cleared until the server reports the contact status. The gear is
	 * hidden, and the MeetMe link first follows the locally known isActive.
	 */
	private void initListHeaderContact() {

		final Button meetMe = (Button) header.findViewById(R.id.header_localiser);

		meetMe.setOnClickListener(null);

		final TextView editAccount = (TextView) header.findViewById(R.id.header_edit_account);

		findViewById(R.id.gear).setVisibility(View.GONE);

		openContactInMeetMe(requestedUser.isActive(), editAccount);

		urapiManager.getContactInfo(requestedUser.getCustomerId(), new DataAndErrorCallback<Utilisateur>() {

			@Override
			public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {

				logger.e("Error: " + errorMessage);
			}

			@Override
			public void dataLoaded(Utilisateur data) {

				// The response can arrive after the fragment is detached, and getString would then
				// throw, so it stops here.
				if (!isAdded()) {
					return;
				}

				// Checked in order: existing contact offers removal, pending request leaves the
				// button with no listener, own id opens MeetMe, and anything else offers to add.
				if (data.isContact()) {
					meetMe.setText(getString(R.string.remove_meetme));
					onClickMeetme(meetMe, DELETE_CONTACT);
				} else if (data.isPendingContactRequest()) {
					meetMe.setText(getString(R.string.meetme_pending_request));
				} else if (data.getCustomerId().equals(globalUser.getCustomerId())) {
					meetMe.setText(getString(R.string.localiser));
					onClickMeetme(meetMe, OPEN_MEETME);
				} else {
					meetMe.setText(getString(R.string.add_meetme));
					onClickMeetme(meetMe, ADD_CONTACT);
				}

				meetMe.setVisibility(View.VISIBLE);

				Picture profile = data.getProfilePicture();
				Picture original = data.getOriginalPicture();

				loadImagesintoViews(original, profile);

				// The server's position availability overrides the initial isActive for both the
				// link and the sticker.
				openContactInMeetMe(data.isPositionAvailable(), editAccount);
				toggleSticker(data.isPositionAvailable());
			}

		});

	}

	/**
	 * Each missing picture falls back to the other. With profile null and original present, both
	 * the avatar and the background use the original URL.
	 */
	private void loadImagesintoViews(Picture original, final Picture profile) {

		ImageView circularImage = (ImageView) header.findViewById(R.id.header_image);
		final ImageView placeholder = (ImageView) header.findViewById(R.id.header_image_placeholder);
		ImageView headerBackground = (ImageView) header.findViewById(R.id.header_background);
		ImageView headerBackgroundNotBlurred = (ImageView) header.findViewById(R.id.header_background_not_blurred);

		if (profile == null && original == null) {

			placeholder.setVisibility(View.VISIBLE);

		} else {

			String profileUrl;
			if (profile != null) {
				profileUrl = profile.getUrl();
			} else {
				profileUrl = original.getUrl();
			}

			String url;
			if (original != null) {
				url = original.getUrl();
			} else {
				url = profile.getUrl();
			}

			// The placeholder stays visible until the avatar loads, and also when loading fails.
			placeholder.setVisibility(View.VISIBLE);

			ImageUtils.loadImageIntoView(activity, circularImage, profileUrl, 0, null, new Callback() {

				@Override
				public void onSuccess() {

					placeholder.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onError() {

				}
			});

			// The same URL is loaded twice, blurred and plain, into the two layers the parallax
			// list uses.
			if (StringUtils.isNotEmpty(url)) {
				ImageUtils.loadImageIntoView(activity, headerBackground, url, 0,
						new Transformation[] { new BlurTransformation(activity, 0) }, null);
				ImageUtils.loadImageIntoView(activity, headerBackgroundNotBlurred, url);

			}
		}
	}

	/**
	 * A true flag shows an underlined green link that opens MeetMe for the shown user. A false
	 * flag hides the link but keeps its space (INVISIBLE).
	 */
	public void openContactInMeetMe(boolean shouldShowOptionMeetMe, TextView link) {

		if (shouldShowOptionMeetMe) {

			String text = getString(R.string.currently_in_meetme);
			SpannableString spanText = new SpannableString(text);
			spanText.setSpan(new UnderlineSpan(), 0, spanText.length(), 0);

			link.setText(spanText);
			link.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
			link.setVisibility(View.VISIBLE);
			link.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					openContactInMeetMe();
				}
			});
		} else {

			link.setVisibility(View.INVISIBLE);
		}
	}

	public void openContactInMeetMe() {
		
		// The shown user is handed to MeetMe through the static field before navigating.
		ContainerActivity.contact = requestedUser;

		// When this page was opened from MeetMe, it goes back instead of stacking another MeetMe
		// screen.
		if (getArguments() != null && getArguments().containsKey("comingFromMeetme")) {
			getActivity().onBackPressed();

		} else {

			MeetMeFragment meetMeFragment = new MeetMeFragment();
			((ContainerActivity) activity).changeMainFragment(meetMeFragment, true, true);
		}

	}

	/**
	 * Replaces any earlier listener on the button, so the latest action wins.
	 */
	private void onClickMeetme(final Button meetMe, final int action) {
		meetMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action is also the code passed to processContactAction. ADD_CONTACT adds
				// the contact, DELETE_CONTACT removes it (always confirmed), and OPEN_MEETME only
				// opens MeetMe.
				switch (action) {
					case ADD_CONTACT:
						SharedPreferences settings = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
						// The flag is cleared when the dialog is shown, not when it is confirmed,
						// so cancelling the first dialog still skips confirmation next time.
						if (settings.getBoolean(FIRST_ADD_CONTACT, true)) {
							openContactActionDialog(meetMe, action);
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean(FIRST_ADD_CONTACT, false);
							editor.commit();
						} else
							executeContactAction(meetMe, action, null);
						break;
					case DELETE_CONTACT:
						openContactActionDialog(meetMe, action);
						break;
					case OPEN_MEETME:
						((ContainerActivity) activity).changeMainFragment(new MeetMeFragment(), true, true);
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * OK runs the action, and cancel only closes the dialog. Codes other than add or delete get a
	 * dialog with a title and no message.
	 */
	private void openContactActionDialog(final Button meetMe, final int action) {
		AlertDialog.Builder newDialog = new AlertDialog.Builder(activity);
		newDialog.setTitle(getString(R.string.meetme_action_title));
		switch (action) {
			case ADD_CONTACT:
				newDialog.setMessage(getString(R.string.meetme_add_confirmation, requestedUser.getNickname()));
				break;
			case DELETE_CONTACT:
				newDialog.setMessage(getString(R.string.meetme_delete_confirmation, requestedUser.getNickname()));
				break;
			default:
				break;
		}
		newDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				executeContactAction(meetMe, action, null);
			}
		});
		newDialog.setNegativeButton(getString(R.string.gigya_registration_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		newDialog.show();
	}

	/**
	 * Sends add or delete for the shown user. It builds urapiManager on demand when onCreateView
	 * did not create one. The optional callback is told after the UI handling, even when the
	 * fragment is detached.
	 */
	public void executeContactAction(final View meetMe, final int action, final DataAndErrorCallback callback) {

		if (urapiManager == null) {
			gigyaManager = GigyaManager.getInstance(getActivity());
			urapiManager = new URAPIManager(activity, ContainerActivity.getConnectedUser()
					.getCustomerId(), gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
		}

		urapiManager.processContactAction(action, requestedUser.getCustomerId(),
				new DataAndErrorCallback<JSONObject>() {

					@Override
					public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {

						if (isAdded()) {
							logger.e("Error processContactAction: " + errorMessage);
							AlertDialog.Builder errorDialog = new AlertDialog.Builder(activity);
							errorDialog.setCancelable(true)
									.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							switch (action) {
								case ADD_CONTACT:
									errorDialog.setMessage(R.string.add_meetme_error);
									break;
								case DELETE_CONTACT:
									errorDialog.setMessage(R.string.remove_meetme_error);
									break;
								default:
									break;
							}
							errorDialog.show();
						}
						if (callback != null)
							callback.dataLoadingFailed(isInternetConnected, errorMessage);

					}

					@Override
					public void dataLoaded(JSONObject data) {

						if (isAdded()) {
							// A true "denied" flag is handled as a finished removal: a toast, a
							// reload of the contacts and the button switched back to add.
							if (data.has("denied")) {
								try {
									if (data.getBoolean("denied")) {

										Toast.makeText(
												activity,
												getString(R.string.meetme_delete_confirmed,
														requestedUser.getNickname()), Toast.LENGTH_SHORT)
												.show();

										showContacts();
										// The caller may pass any View. Only a Button gets its
										// text and listener updated.
										if (meetMe instanceof Button) {
											((Button) meetMe).setText(getString(R.string.add_meetme));
											onClickMeetme((Button) meetMe, ADD_CONTACT);
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							// Only the presence of "accepted" is checked, not its value. The
							// button then shows pending and loses its listener.
							if (data.has("accepted")) {

								Toast.makeText(
										activity,
										getString(R.string.meetme_add_confirmed,
												requestedUser.getNickname()), Toast.LENGTH_SHORT).show();

								if (meetMe instanceof Button) {
									((Button) meetMe).setText(getString(R.string.meetme_pending_request));
									meetMe.setOnClickListener(null);
								}
							}
						}
						if (callback != null)
							callback.dataLoaded(data);

					}
				});

	}

	private void openSettings() {

		if (requestedUser == globalUser) {
			((ContainerActivity) activity).changeMainFragment(new AccountSettingsFragment(), true, true);
		}
	}

	/**
	 * On failure the loader is cleared without any message row. Contacts are sorted by
	 * Utilisateur's natural order before display.
	 */
	private void showContacts() {

		urapiManager.getUserContacts(requestedUser.getCustomerId(), new DataAndErrorCallback<List<Utilisateur>>() {

			@Override
			public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
				logger.e(errorMessage);
				cleanList(false);
			}

			@Override
			public void dataLoaded(List<Utilisateur> listContacts) {

				Collections.sort(listContacts);
				addContacts(listContacts);
			}

		});
	}

	/**
	 * Builds the contact rows. Contacts found in the host's location map are marked active and get
	 * longitude, latitude and altitude as x, y and z. The footer row appears only on the own
	 * profile.
	 */
	private void addContacts(List<Utilisateur> listContacts) {
		cleanList(false);

		if (listContacts == null || listContacts.size() == 0) {
			// getString needs an attached fragment, so the empty-state row is skipped when
			// detached.
			if (isAdded()) {
				AccountRowBean message = new AccountRowBean(Const.ACCOUNT_INFO);
				message.setName(getString(R.string.profil_no_friend));
				listRows.add(message);
			}
		} else {
			//Add contact in MeetMe availability
			if (getActivity() != null) {
				HashMap<String, Location> listContactsWithLocation = ((ContainerActivity) getActivity()).getListUserContactsWithLocation();
				for(Utilisateur u : listContacts) {
					if(listContactsWithLocation.containsKey(u.getCustomerId())) {
						u.setActive(true);
						Location location = listContactsWithLocation.get(u.getCustomerId());
						u.setX(location.getLongitude());
						u.setY(location.getLatitude());
						u.setZ(location.getAltitude());
					}
					listRows.add(new AccountRowBean(u, Const.ACCOUNT_CONTACTS));
				}
			}
		}

		if (requestedUser.getCustomerId().equals(globalUser.getCustomerId())) {
			listRows.add(new AccountRowBean(Const.ACCOUNT_CONTACTS_FOOTER));
		}


		adapter.refresh(listRows);
	}

	/**
	 * Cached favorite retailers are used when there are any. Otherwise the likes are fetched from
	 * the server.
	 */
	private void showLikes() {
		if(!requestedUser.getFavoriteRetailers().isEmpty()) {
			addStoreLikes(requestedUser.getFavoriteRetailers());
		} else {
			urapiManager.getRetailerLikes(requestedUser.getCustomerId(), new DataAndErrorCallback<JSONObject>() {
				@Override
				public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
					logger.e("getRetailerLikes failed");
					cleanList(false);
				}

				@Override
				public void dataLoaded(JSONObject data) {
					if (!isAdded()) {
						return;
					}
					JSONArray likes = data.optJSONArray("objects");
					cleanList(false);

					// An empty or missing "objects" array yields a single info row and sets
					// noLike.
					if (likes == null || likes.length() <= 0) {
						cleanList(false);
						AccountRowBean message = new AccountRowBean(Const.ACCOUNT_INFO);
						message.setName(getString(R.string.profil_no_like));
						listRows.add(message);
						noLike = true;
						adapter.refresh(listRows);

					} else {
						List<Integer> retailers = new ArrayList<>();
						for (int i = 0; i < likes.length(); i++) {
							try {
								// Entries without retailerId read as -1 and are skipped. For
								// example, [{retailerId:12},{}] gives [12].
								int retailer = ((JSONObject) likes.get(i)).optInt("retailerId", -1);
								if (retailer != -1) {
									retailers.add(retailer);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						addStoreLikes(retailers);
					}
				}
			});
		}
	}

	/**
	 * Shows a stores heading, then appends one row per loaded store. Each row also keeps the full
	 * store list.
	 */
	public void addStoreLikes(List<Integer> stores) {

		noLike = false;
		cleanList(false);

		AccountRowBean header = new AccountRowBean(Const.ACCOUNT_INFO);
		header.setName(getString(R.string.menu_stores));
		listRows.add(header);

		Datas.getInstance().loadBoutiquesInfo(getActivity(), stores, new DataAndErrorCallback<List<Boutique>>() {

			@Override
			public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
				logger.e("loadBoutiquesInfo failed");
			}

			@Override
			public void dataLoaded(List<Boutique> stores) {
				if (isAdded()) {
					for (Boutique store : stores) {
						final AccountRowBean row = new AccountRowBean(Const.ACCOUNT_LIKES_STORE);
						row.setStore(store);
						row.setStoreList(stores);
						listRows.add(row);
					}

					adapter.refresh(listRows);
				}

			}
		});
	}

	/**
	 * Loads the offers once and caches them. Rows are kept only for event code "15050" offers live
	 * right now: appearance strictly before now and disappearance strictly after. An offer that
	 * appeared yesterday and ends tomorrow is shown.
	 */
	private void showOffers() {

		final Date today = new Date();

		if (actualites == null || actualites.size() == 0) {

			Datas.getInstance().loadActualites(activity, new DataCallback<Actualites>() {

				@Override
				public void dataLoaded(Actualites actus) {

					if (isAdded()) {
						cleanList(false);

						listRows.add(new AccountRowBean(Const.ACCOUNT_OFFERS_HEADER));

						actualites = actus;

						for (Actualite a : actualites) {
							if ("15050".equals(a.getEventCode()) && a.getAppearanceDate().before(today)
									&& a.getDisappearanceDate().after(today)) {
								AccountRowBean row = new AccountRowBean(Const.ACCOUNT_OFFERS);
								row.setActualite(a);
								row.setActualiteList(actualites);
								listRows.add(row);
							}
						}

						adapter.refresh(listRows);
					}
				}
			}, true);

		} else {
			cleanList(false);

			listRows.add(new AccountRowBean(Const.ACCOUNT_OFFERS_HEADER));


			for (Actualite a : actualites) {
				if ("15050".equals(a.getEventCode()) && a.getAppearanceDate().before(today)
						&& a.getDisappearanceDate().after(today)) {
					AccountRowBean row = new AccountRowBean(Const.ACCOUNT_OFFERS);
					row.setActualite(a);
					row.setActualiteList(actualites);
					listRows.add(row);
				}
			}

			adapter.refresh(listRows);
		}


	}

	/**
	 * Keeps row 0, the offers header, and rebuilds the rest. filter[0] means all, and filter[i]
	 * for i ≥ 1 selects the label listFilters.get(i). With filter {false, true, false}, only
	 * categories matching listFilters.get(1) are gathered. filter must be non-empty, and
	 * listFilters at least as long as filter.
	 */
	public void refreshOffersWithFilter(boolean[] filter, List<String> listFilters) {

		if (listRows.size() >= 1) {
			// clear everything except header
			listRows.subList(1, listRows.size()).clear();
		}

		final boolean all = filter[0];
		Actualites nouveauxActualites;
		int filterCount = listFilters.size();

		// With all selected or no labels known, the cached list is used unfiltered.
		if (all || filterCount == 0) {
			// If No Filter - refresh avec all actualites
			nouveauxActualites = actualites;

		} else {

			Actualites list = new Actualites();

			for (int i = 1; i < filter.length; i++) {
				if (filter[i]) {
					actualites.findCategoriesWithThisLabel(listFilters.get(i), list);
				}
			}
			nouveauxActualites = list;
		}

		final Date today = new Date();
		for (Actualite a : nouveauxActualites) {
			if ("15050".equals(a.getEventCode()) && a.getAppearanceDate().before(today)
					&& a.getDisappearanceDate().after(today)) {

				final AccountRowBean row = new AccountRowBean(Const.ACCOUNT_OFFERS);
				row.setActualite(a);
				// Each row keeps the filtered list, not the full cache, as its companion list.
				row.setActualiteList(nouveauxActualites);
				listRows.add(row);

			}
		}

		adapter.refresh(listRows);

	}

	/**
	 * Passes the chosen offer, its id and the companion list to the detail screen.
	 */
	public void launchActuDetailFrag(Actualite selectedActu, Actualites actuList) {

		URContainerFragment detailFrag = new ActuDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ACTU_KEY", selectedActu);
		bundle.putSerializable("ACTU_ID_KEY", selectedActu.getId());
		bundle.putSerializable("ACTULIST_KEY", actuList);
		detailFrag.setArguments(bundle);

		((ContainerActivity) activity).changeMainFragment(detailFrag, true, true);
	}


	/**
	 * Runs only when none of the four provider keys is stored in the "gigya" preferences. It then
	 * fetches the user info, stores each comma-separated provider name as a true key and refreshes
	 * the list.
	 */
	private void initSocialServices() {
		final SharedPreferences settings = activity.getSharedPreferences("gigya", Context.MODE_PRIVATE);

		if (!settings.contains(GigyaManager.Provider.FACEBOOK.getName())
				&& !settings.contains(GigyaManager.Provider.TWITTER.getName())
				&& !settings.contains(GigyaManager.Provider.GOOGLE.getName())
				&& !settings.contains(GigyaManager.Provider.SITE.getName())) {

			if (gigyaManager != null) {

				gigyaManager.getUserInfo(new GSResponseListener() {

					@Override
					public void onGSResponse(String method, GSResponse response, Object context) {
						logger.d("gsResponse initSocialServices = " + response.getResponseText());
						// A non-zero error code is only logged, and nothing is stored.
						if (response.getErrorCode() != 0) {
							//Something went wrong
							logger.e("Requête échouée : getUserInfo" + response);
						} else {
							String[] providers = response.getString("providers", "").split(",");

							for (String provider : providers) {
								settings.edit().putBoolean(provider, true).apply();
							}

							adapter.refresh(listRows);
						}
					}
				});
			}
		}
	}

	/**
	 * Opens another AccountFragment for the contact. It passes the cached offers along, so that
	 * page's offers tab can skip loading.
	 */
	public void openContactProfile(Utilisateur requestedUser) {

		URContainerFragment contactFragment = new AccountFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", requestedUser);
		bundle.putSerializable("actualites", actualites);
		contactFragment.setArguments(bundle);

		((ContainerActivity) activity).changeMainFragment(contactFragment, true, true);
	}

	private void changeToolbarOnScroll() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// listView is null between onPause and onResume, and the toolbar is left alone
				// while searching.
				if (listView != null) {
					if (!((ContainerActivity) activity).getActionBarSearchingMode()) {
						// Worked example: header top -150, height 400, first position 0. scrollY
						// is 150, start is -150 and end is 300, so the ratio is 300/450 and the
						// alpha is 170. Once the header has scrolled off, the ratio is capped at 1
						// and the alpha is 255.
						float scrollY = -header.getTop() + listView.getFirstVisiblePosition() * header.getHeight();
						float start = header.getTop();
						float end = header.getHeight() * 3 / 4;
						// Avoids division by zero when end equals start, for example an unmeasured
						// header with top 0 and height 0.
						if ((end - start) != 0) {
							float ratio = Math.min(end - start, Math.max(0, scrollY - start)) / (end - start);
							alphaValue = (int)(255 * ratio);

							((ContainerActivity) activity).setToolbarTransparency(alphaValue);
						}
					}
				}
			}
		});
	}

	public void setActivity(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * Own profile only: it refetches the profile and copies position availability into
	 * globalUser's active flag, the menu header and the sticker. Failures are ignored.
	 */
	private void refreshUserInfo() {
		if (globalUser != null && requestedUser == globalUser) {
			Datas.getInstance().submitGetProfile(getActivity(), globalUser.getCustomerId(),
					ContainerActivity.getToken(),
					"Bearer " + gigyaManager.getSessionToken(),
					gigyaManager.getSessionSecret(),
					new DataAndErrorCallback<Utilisateur>() {
						@Override
						public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
						}

						@Override
						public void dataLoaded(Utilisateur data) {
							if (isAdded()) {
								globalUser.setActive(data.isPositionAvailable());
								if (activity != null)
									((ContainerActivity) activity).updateMenuHeader();

								toggleSticker(data.isPositionAvailable());
							}
						}
					});
		}
	}

	/**
	 * sticker is null until initListHeader runs, and calls made before that do nothing.
	 */
	private void toggleSticker(boolean isActive) {
		if (sticker != null) {
			if (isActive)
				sticker.setVisibility(View.VISIBLE);
			else
				sticker.setVisibility(View.GONE);
		}
	}


	/**
	 * afterSetContentView overwrites this when the arguments carry "user" or when there are no
	 * arguments.
	 */
	public void setRequestedUser(Utilisateur u) {
		requestedUser = u;
	}

}
