/*
 * Binds a mixed list of account rows to recycled ListView views, for a list shown either by an
 * AccountFragment or by a MeetMeFragment. Row types include contacts, other users, headers, liked
 * stores, offers, an offer filter header, a social-link footer and a loader. The constructor used
 * sets comingFromMeetMe, and together with comingFromSearch this decides how contact rows look and
 * what a click does. getView inflates a layout per row type once, caches its child views in a
 * ViewHolder tag, then rebinds data and listeners on each call. Contact add and delete buttons go
 * through URAPIManager and update the row in place, while getFilter narrows rows by nickname
 * against a snapshot that refresh() discards.
 */
package com.pritalia.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.bean.Boutique;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.AccountRowBean;
import com.pritalia.ui.component.MultiSpinner;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.pritalia.ui.fragment.boutiques.BoutiqueDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.URAPIManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/** Adapter pour la liste du compte dans {@link AccountFragment} */
public class AccountAdapter extends BaseAdapter implements Filterable {
	private final static Logger logger = Logger.getLogger(AccountAdapter.class);
	/**
	 * Must be a ContainerActivity: contact rows cast it to read contact locations and to swap the
	 * main fragment.
	 */
	private Activity mactivity;
	/**
	 * Rows currently shown; replaced by refresh() and by each filter result, so after an empty
	 * filter it can be the same list object as originalListItems.
	 */
	private List<AccountRowBean> listItems;
	/**
	 * Unfiltered snapshot taken by the filter when first needed; null until the first filtering
	 * and again after refresh().
	 */
	private List<AccountRowBean> originalListItems;
	private LayoutInflater inflater;
	/**
	 * Checked state of each offer category as last returned by the MultiSpinner; null until the
	 * user first picks, and passed to setItems as it is.
	 */
	private boolean[] selectedOfferFilters;
	/**
	 * Offer category labels; an empty list means they are not loaded yet, which makes the offers
	 * header start a load.
	 */
	private List<String> listFilters;
	/**
	 * Set by the owner before display; read while binding and clicking contact rows to choose
	 * position labels and the delete button.
	 */
	private boolean comingFromSearch;
	/**
	 * Null with the MeetMe constructor until a row click creates one bound to the MeetMe
	 * fragment's activity and stores it here.
	 */
	private AccountFragment accountFragment;
	private MeetMeFragment meetMeFragment;
	/**
	 * True only with the MeetMeFragment constructor; contact rows then get white names, floor
	 * labels and map centering instead of the search or account behaviour.
	 */
	private boolean comingFromMeetMe;
	/**
	 * Built once per adapter from the connected user's customer id and session credentials; used
	 * to add and delete contacts.
	 */
	private URAPIManager urapiManager;

	/**
	 * Account screen variant: contact clicks open profiles or MeetMe through the given
	 * accountFragment.
	 */
	public AccountAdapter(Activity activity, List<AccountRowBean> listItems, AccountFragment accountFragment) {
		this.initAccountAdapter(activity, listItems);
		this.accountFragment = accountFragment;
		comingFromMeetMe = false;
	}

	/**
	 * MeetMe variant: accountFragment stays null until a click needs one.
	 */
	public AccountAdapter(Activity activity, List<AccountRowBean> listItems, MeetMeFragment meetMeFragment) {
		this.initAccountAdapter(activity, listItems);
		this.meetMeFragment = meetMeFragment;
		comingFromMeetMe = true;
	}

	/**
	 * Shared setup for both constructors; the list is stored as passed, without copying it.
	 */
	public void initAccountAdapter(Activity activity, List<AccountRowBean> listItems) {
		this.mactivity = activity;
		this.listItems = listItems;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listFilters = new ArrayList<String>();

		GigyaManager gigyaManager = GigyaManager.getInstance(activity);
		// ContainerActivity.getConnectedUser() must return a user when the adapter is built. The session
		// token and secret are read once, here.
		urapiManager = new URAPIManager(activity, ContainerActivity.getConnectedUser().getCustomerId(), gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
	}

	public boolean isComingFromSearch() {
		return comingFromSearch;
	}

	public void setComingFromSearch(boolean comingFromSearch) {
		this.comingFromSearch = comingFromSearch;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Clearing the snapshot makes the next filtering copy the new list instead of filtering the
	 * old rows.
	 */
	public void refresh(List<AccountRowBean> listItems) {
		this.listItems = listItems;
		originalListItems = null;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return listItems.get(position).getType();
	}

	/**
	 * ListView recycles views per type, so each value getItemViewType takes from a row's Const
	 * type must lie between 0 and 9.
	 */
	@Override
	public int getViewTypeCount() {
		return 10;
	}


	/**
	 * Inflates only when no recycled view is passed, then rebinds on every call, so anything set
	 * for one row stays on the view unless the same branch sets it again for the next row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final AccountRowBean row = listItems.get(position);
		ViewHolder holder;
		final Utilisateur requestedUser = row.getRequestedUser();

		// The recycler hands back a view of the same type as the row, so the holder built here
		// matches that layout on later binds.
		if (convertView == null) {
			holder = new ViewHolder();

			switch (row.getType()) {
			case Const.ACCOUNT_CONTACTS: // contact
				convertView = inflater.inflate(R.layout.fragment_account_contacts, viewGroup, false);
				holder.image = (CircleImageView) convertView.findViewById(R.id.contacts_image);
				holder.name = (TextView) convertView.findViewById(R.id.contacts_name);
				holder.button = (ImageButton) convertView.findViewById(R.id.add_meetme_button);
				holder.sticker = (ImageView) convertView.findViewById(R.id.contact_active);
				holder.description = (TextView) convertView.findViewById(R.id.contacts_view_account);
				holder.floor = (TextView) convertView.findViewById(R.id.contacts_floor);
				holder.placeholder = (ImageView) convertView.findViewById(R.id.contact_placeholder);
				break;
			case Const.ACCOUNT_INFO: // en-tete
				convertView = inflater.inflate(R.layout.search_common_list_header, viewGroup, false);
				break;
			case Const.ACCOUNT_LIKES_STORE: // boutique
				convertView = inflater.inflate(R.layout.search_common_item, viewGroup, false);
				holder.image = (ImageView) convertView.findViewById(R.id.search_common_item_logo);
				holder.name = (TextView) convertView.findViewById(R.id.search_common_item_txtTitle);
				holder.description = (TextView) convertView.findViewById(R.id.search_common_item_txtLevel);
				break;
			case Const.ACCOUNT_LIKES_PRODUCT: // produit
				convertView = inflater.inflate(R.layout.search_product_grid_item, viewGroup, false);
				holder.image = (ImageView) convertView.findViewById(R.id.search_product_logo);
				holder.name = (TextView) convertView.findViewById(R.id.search_product_brand);
				holder.description = (TextView) convertView.findViewById(R.id.search_product_desc);
				break;
			case Const.ACCOUNT_CONTACTS_FOOTER: // pied de liste
				convertView = inflater.inflate(R.layout.fragment_account_footer, viewGroup, false);
				holder.facebook = (ImageView) convertView.findViewById(R.id.facebook);
				holder.twitter = (ImageView) convertView.findViewById(R.id.twitter);
				holder.googleplus = (ImageView) convertView.findViewById(R.id.google_plus);
				break;
			case Const.ACCOUNT_NON_CONTACT: // utilisateur
				convertView = inflater.inflate(R.layout.fragment_account_contacts, viewGroup, false);
				holder.image = (CircleImageView) convertView.findViewById(R.id.contacts_image);
				holder.name = (TextView) convertView.findViewById(R.id.contacts_name);
				holder.button = (ImageButton) convertView.findViewById(R.id.add_meetme_button);
				holder.placeholder = (ImageView) convertView.findViewById(R.id.contact_placeholder);
				holder.description = (TextView) convertView.findViewById(R.id.contacts_view_account);
				break;
			case Const.ACCOUNT_SEARCH_HEADER: // en-tete de recherche utilisateur
				convertView = inflater.inflate(R.layout.search_user_header, viewGroup, false);
				holder.name = (TextView) convertView.findViewById(R.id.search_user_header);
				break;
			case Const.ACCOUNT_OFFERS_HEADER: // en-tete des actualites
				convertView = inflater.inflate(R.layout.actu_header, viewGroup, false);
				holder.spinner = (MultiSpinner) convertView.findViewById(R.id.multi_spinner);
				break;
			case Const.ACCOUNT_OFFERS: // offre
				convertView = inflater.inflate(R.layout.actu_fid_item, viewGroup, false);
				holder.image = (ImageView) convertView.findViewById(R.id.offer_image);
				holder.name = (TextView) convertView.findViewById(R.id.offer_title);
				holder.description = (TextView) convertView.findViewById(R.id.offer_description);
				break;
			case Const.ACCOUNT_LOADER: // chargement
				convertView = inflater.inflate(R.layout.fragment_account_loader, viewGroup, false);
				// The loader fills the list height below the header: a 1200 px list with a 200 px
				// header dimension gives a 1000 px loader. This is computed at inflation only, so
				// a reused loader view keeps its first height.
				ViewGroup.LayoutParams lp = ((LinearLayout) convertView.findViewById(R.id.layout)).getLayoutParams();
				lp.height = (int) (viewGroup.getHeight() - mactivity.getResources().getDimension(R.dimen.header_default_height));
				convertView.findViewById(R.id.layout).setLayoutParams(lp);
				break;
			default:
				convertView = inflater.inflate(R.layout.fragment_account_contacts, viewGroup, false);
				break;
			}
			// Types with no cached children, such as the loader, still get an empty holder, so the
			// getTag cast below does not return null.
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();

		// Final copy so the anonymous image, network and spinner callbacks below can reach the
		// holder.
		final ViewHolder holderFinal = holder;

		switch (row.getType()) {
		case Const.ACCOUNT_CONTACTS:
			holder.name.setText(requestedUser.getNickname());

			// vérification que le contact est localisé ou non
			boolean isActive = false;
			// Si liste des contacts avec location:
			HashMap<String, Location> listContactsPosition = ((ContainerActivity) mactivity).getListUserContactsWithLocation();
			// A contact counts as located only if the activity's location map holds its customer
			// id and neither coordinate is 0; latitude 48.8 with longitude 0 leaves isActive
			// false.
			if (listContactsPosition.containsKey(requestedUser.getCustomerId())) {
				Location location = listContactsPosition.get(requestedUser.getCustomerId());
				if (location.getLatitude() != 0 && location.getLongitude() != 0) {
					isActive = true;
				}
			}

			// The placeholder stays visible until Picasso reports success; on error nothing
			// changes, so the placeholder remains.
			if (requestedUser.getProfilePicture() != null) {
				holder.placeholder.setVisibility(View.VISIBLE);
				ImageUtils.loadImageIntoView(mactivity, holder.image, requestedUser.getProfilePicture().getUrl(), 0, null, new Callback() {
					@Override
					public void onSuccess() {
						holderFinal.image.setVisibility(View.VISIBLE);
						holderFinal.placeholder.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onError() {
					}
				});
			} else {
				// Without a picture the image view is hidden, so a reused view does not show the
				// previous row's photo.
				holder.placeholder.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.INVISIBLE);
			}

			if (isActive) {
				holder.sticker.setVisibility(View.VISIBLE);
			} else {
				holder.sticker.setVisibility(View.GONE);
			}
			// MeetMe rows show last-seen time and floor only for located contacts and set their
			// own click listener, so this branch ends with break before the generic listener
			// further down.
			if (comingFromMeetMe) {
				holder.name.setTextColor(mactivity.getResources().getColor(R.color.WHITE));
				if (isActive) {
					holder.description.setVisibility(View.VISIBLE);
					holder.description.setText(DateUtils.getTimeInThePast(mactivity,requestedUser.getLastSeen()));
					convertView.findViewById(R.id.contacts_floor_background).setVisibility(View.VISIBLE);
					holder.floor.setVisibility(View.VISIBLE);
					holder.floor.setText(requestedUser.getEtage());
				} else {
					convertView.findViewById(R.id.contacts_floor_background).setVisibility(View.INVISIBLE);
					holder.floor.setVisibility(View.INVISIBLE);
					holder.description.setVisibility(View.GONE);
				}

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// consultation du profil si le contact n'est pas actif, ou position du contact si actif
						if (!requestedUser.isActive()) {
							// The click decides by requestedUser.isActive(), not by the local
							// isActive; for an inactive user a new AccountFragment is bound to the
							// MeetMe activity and kept in the field.
							accountFragment = new AccountFragment();
							accountFragment.setActivity(meetMeFragment.getActivity());
							accountFragment.openContactProfile(requestedUser);
						} else {
							// The user's X, Y and Z become longitude, latitude and altitude of the
							// point the map centres on before the contact list is hidden.
							Location location = new Location("");
							location.setLongitude(requestedUser.getX());
							location.setLatitude(requestedUser.getY());
							location.setAltitude(requestedUser.getZ());
							meetMeFragment.centerMapToPosition(location);
							meetMeFragment.hideListContacts();
						}
					}
				});
				break;
			} else if (comingFromSearch) {
				// si je suis dans recherche, j'affiche "afficher position" si j'ai l'utilisateur en favori
				if (ContainerActivity.getConnectedUser().isActive() && requestedUser.equals(ContainerActivity.getConnectedUser())) {
					// The connected user's own row reads show my position when that user is
					// active, otherwise show my profile; other users read show contact position
					// when located on the map, otherwise consult profile.
					holder.description.setText(mactivity.getString(R.string.show_my_position));
				} else if (requestedUser.equals(ContainerActivity.getConnectedUser())) {
					holder.description.setText(mactivity.getString(R.string.show_my_profile));
				} else {
					if (isActive) {
						holder.description.setText(mactivity.getString(R.string.show_contact_position));
					} else {
						holder.description.setText(mactivity.getString(R.string.consult_profil));
					}
				}

				// Search rows for other users get a green remove button; the connected user's own
				// row hides it.
				if (!requestedUser.equals(ContainerActivity.getConnectedUser())) {
					holder.button.setVisibility(View.VISIBLE);
					holder.button.setImageDrawable(mactivity.getResources().getDrawable(R.drawable.added_contact_meetme));
					holder.button.setBackgroundColor(mactivity.getResources().getColor(R.color.PRITALIA_GREEN));
					holder.button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Deletion asks for confirmation first; OK sends the request, and
							// Cancel just closes the dialog.
							new AlertDialog.Builder(mactivity).setTitle(mactivity.getString(R.string.meetme_action_title)).setMessage(mactivity.getString(R.string.meetme_delete_confirmation, requestedUser.getNickname())).setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Sends Const.DELETE_CONTACT for this customer id; a failure
									// is logged and shown in a dialog, leaving the row unchanged.
									urapiManager.processContactAction(Const.DELETE_CONTACT, requestedUser.getCustomerId(), new DataAndErrorCallback<JSONObject>() {							
										@Override
										public void dataLoadingFailed(boolean isInternetConnected, String message) {
											logger.e("Error processContactAction: " + message);
											new AlertDialog.Builder(mactivity).setCancelable(true).setNeutralButton(R.string.ok, null).setMessage(R.string.remove_meetme_error).show();
										}

										@Override
										public void dataLoaded(JSONObject jsonObject) {
											// On success the row becomes a non-contact, and the
											// redraw rebinds it through the ACCOUNT_NON_CONTACT
											// branch, which shows the add button.
											row.setType(Const.ACCOUNT_NON_CONTACT);
											notifyDataSetChanged();
											Toast.makeText(mactivity, mactivity.getString(R.string.meetme_delete_confirmed, requestedUser.getNickname()), Toast.LENGTH_SHORT).show();
										}
									});
								}
							}).setNegativeButton(mactivity.getString(R.string.gigya_registration_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
						}
					});
				} else {
					holder.button.setVisibility(View.GONE);
				}
			}

			// Reached for account-screen rows: from search, a clicked active user opens MeetMe, on
			// the connected user's own position or through accountFragment for another user; any
			// other case opens the profile. The account constructor supplies the accountFragment
			// this needs.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// depuis recherche, si j'ai localisation de l'utilisateur, afficher la localisation de l'utilisateur dans meetme
					if (comingFromSearch && requestedUser.isActive()) {
						if (requestedUser.equals(ContainerActivity.getConnectedUser())) {
							((ContainerActivity) mactivity).changeMainFragment(new MeetMeFragment(), true, true);
						} else {
							accountFragment.setRequestedUser(requestedUser);
							accountFragment.openContactInMeetMe();	
						}
					} else {
						accountFragment.openContactProfile(requestedUser);
					}
				}
			});

			break;
		case Const.ACCOUNT_INFO:
			// This header's holder gets no views at inflation, so the title view is looked up on
			// every bind.
			holder.name = (TextView) convertView.findViewById(R.id.search_common_header);
			holder.name.setText(row.getName());
			break;
		case Const.ACCOUNT_LIKES_STORE:
			final Boutique store = row.getStore();
			// The logo URL is the configured CMS host string followed by the store's logo path.
			String imgUrl = mactivity.getString(R.string.conf_pritalia_cms_host) + store.getLogos();
			ImageUtils.loadImageIntoView(mactivity, holder.image, imgUrl);
			
			holder.name.setText(store.getName());
			// Builds the abbreviated level word, the level, the zone word and the area, joined by
			// single spaces.
			String zone = mactivity.getString(R.string.abbr_niveau) + " " + store.getLevel();
			zone = zone + " " + mactivity.getString(R.string.zone) + " " + store.getArea();
			holder.description.setText(zone);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ContainerActivity activity = ((ContainerActivity) accountFragment.getActivity());

					Bundle args = new Bundle();
					args.putInt("STORE_ID", store.getId());

					URContainerFragment fragment = new BoutiqueDetailFragment();
					fragment.setArguments(args);

					activity.changeMainFragment(fragment, true, true);
				}
			});

			break;
		case Const.ACCOUNT_OFFERS:
			holder.name.setText(row.getActualite().getStoreName());
			holder.description.setText(row.getActualite().getTitle());
			// Shows the first visual, so getVisuals() must hold at least one entry.
			ImageUtils.loadImageIntoView(mactivity, holder.image, row.getActualite().getVisuals().get(0));
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passes the clicked offer together with the row's whole offer list to the
					// fragment.
					accountFragment.launchActuDetailFrag(row.getActualite(), row.getActualiteList());
				}
			});
			break;
		case Const.ACCOUNT_OFFERS_HEADER:
			// récupérer les categories des actus pour spinner
			if (listFilters.size() == 0) {
				// Labels come from an asynchronous offer load, so the spinner has no items until
				// it returns; if the load yields no labels, the next bind of this header loads
				// again.
				Datas.getInstance().loadActualites(mactivity, new DataCallback<Actualites>() {
					public void dataLoaded(Actualites elements) {
						// Caching the labels in the field sends later binds to the else branch
						// without reloading.
						listFilters = elements.getCategoriesLabels(mactivity);
						if (holderFinal.spinner != null) {
							// The listener stores the new selection before handing it and the
							// labels to the fragment, so later rebinds restore the same checked
							// items.
							holderFinal.spinner.setItems(listFilters, selectedOfferFilters, new MultiSpinner.MultiSpinnerListener() {
								@Override
								public void onItemsSelected(boolean[] selected) {
									selectedOfferFilters = selected;
									accountFragment.refreshOffersWithFilter(selectedOfferFilters, listFilters);
								}
							});
						}
					}
				}, true);
			} else {   		
				if (holder.spinner != null) {
					holder.spinner.setItems(listFilters, selectedOfferFilters, new MultiSpinner.MultiSpinnerListener() {
						@Override
						public void onItemsSelected(boolean[] selected) {
							selectedOfferFilters = selected;
							accountFragment.refreshOffersWithFilter(selectedOfferFilters, listFilters);
						}
					});
				}
			}
			break;
		case Const.ACCOUNT_CONTACTS_FOOTER:
			final View footer = convertView;
			final GigyaManager gigyaManager = GigyaManager.getInstance(mactivity);
			// Link state per provider is read from the gigya preferences file, keyed by provider
			// name and defaulting to not linked.
			SharedPreferences settings = mactivity.getSharedPreferences("gigya", 0);
			final ImageView doneIconFacebook = (ImageView) convertView.findViewById(R.id.facebook_off);
			final ImageView doneIconTwitter = (ImageView) convertView.findViewById(R.id.twitter_off);
			final ImageView doneIconGoogle = (ImageView) convertView.findViewById(R.id.google_off);
			// Not linked: a click shows that provider's progress bar and passes it with the done
			// icon to GigyaManager.addSocialService. Linked: the done icon is switched on and the
			// listener cleared, so a reused footer does not keep an old listener. Twitter and
			// Google follow the same pattern.
			if (!settings.getBoolean(GigyaManager.Provider.FACEBOOK.getName(), false)) {
				// bouton cliqué pour lier le compte Facebook
				holder.facebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Lancer l'animation
						ProgressBar spinner = (ProgressBar) footer.findViewById(R.id.progressbar_facebook);
						spinner.setVisibility(View.VISIBLE);
						gigyaManager.addSocialService(GigyaManager.Provider.FACEBOOK, spinner, doneIconFacebook);
					}
				});
			} else {
				// le bouton du lien social est OK
				doneIconFacebook.setImageDrawable(mactivity.getResources().getDrawable(R.drawable.social_connect_on));
				holder.facebook.setOnClickListener(null);
			}
			if (!settings.getBoolean(GigyaManager.Provider.TWITTER.getName(), false)) {
				// bouton cliqué pour lier le compte Twitter
				holder.twitter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Lancer l'animation
						ProgressBar spinner = (ProgressBar) footer.findViewById(R.id.progressbar_twitter);
						spinner.setVisibility(View.VISIBLE);
						gigyaManager.addSocialService(GigyaManager.Provider.TWITTER, spinner, doneIconTwitter);
					}
				});
			} else {
				// Le bouton du lien social est OK
				doneIconTwitter.setImageDrawable(mactivity.getResources().getDrawable(R.drawable.social_connect_on));
				holder.twitter.setOnClickListener(null);
			}
			if (!settings.getBoolean(GigyaManager.Provider.GOOGLE.getName(), false)) {
				// bouton cliqué pour lier le compte Google
				holder.googleplus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Lancer l'animation
						ProgressBar spinner = (ProgressBar) footer.findViewById(R.id.progressbar_google);
						spinner.setVisibility(View.VISIBLE);
						gigyaManager.addSocialService(GigyaManager.Provider.GOOGLE, spinner, doneIconGoogle);
					}
				});
			} else {
				// Le bouton du lien social est OK
				doneIconGoogle.setImageDrawable(mactivity.getResources().getDrawable(R.drawable.social_connect_on));
				holder.googleplus.setOnClickListener(null);
			}
			break;
		case Const.ACCOUNT_NON_CONTACT:
			holder.name.setText(requestedUser.getNickname());
			
			// On the MeetMe adapter other users get white names and no description line.
			if (meetMeFragment != null) {
				holder.name.setTextColor(mactivity.getResources().getColor(R.color.WHITE));
				holder.description.setVisibility(View.GONE);
			}
			
			if (requestedUser.getProfilePicture() != null) {
				holder.placeholder.setVisibility(View.VISIBLE);
				ImageUtils.loadImageIntoView(mactivity, holder.image, requestedUser.getProfilePicture().getUrl(), 0, null, new Callback() {
					@Override
					public void onSuccess() {
						holderFinal.image.setVisibility(View.VISIBLE);
						holderFinal.placeholder.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onError() {
					}
				});
			} else {
				holder.placeholder.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.INVISIBLE);
			}
			
			
			
			// Opening the profile needs an AccountFragment; on the MeetMe adapter one is created
			// at the first click and kept in the field for later clicks.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// si l'accountFragment est null, cela signifie que la requête de l'utilisateur vient de meetme
					if (accountFragment == null && meetMeFragment != null) {
						accountFragment = new AccountFragment();
						accountFragment.setActivity(meetMeFragment.getActivity());
					}
					
					accountFragment.openContactProfile(requestedUser);
				}
			});
			holder.button.setVisibility(View.VISIBLE);
			// A user with a pending request gets a grey button with no listener, so no second
			// request can be sent from this row.
			if (requestedUser.isPendingContactRequest()) {
				holder.button.setImageDrawable(mactivity.getResources().getDrawable(R.drawable.add_meetme_pending));
				holder.button.setBackgroundColor(mactivity.getResources().getColor(R.color.LIGHT_GREY));
				holder.button.setOnClickListener(null);
			} else {
				holder.button.setImageDrawable(mactivity.getResources().getDrawable(R.drawable.add_meetme));
				holder.button.setBackgroundColor(mactivity.getResources().getColor(R.color.PRITALIA_GREEN));
				holder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// On success the button takes the pending look in place, and the user is
						// flagged pending so later binds of this row take the grey branch above.
						urapiManager.processContactAction(Const.ADD_CONTACT, requestedUser.getCustomerId(), new DataAndErrorCallback<JSONObject>() {							
							@Override
							public void dataLoadingFailed(boolean isInternetConnected, String message) {
								logger.e("Error processContactAction: " + message);
								new AlertDialog.Builder(mactivity).setCancelable(true).setNeutralButton(R.string.ok, null).setMessage(R.string.add_meetme_error).show();
							}

							@Override
							public void dataLoaded(JSONObject jsonObject) {
								holderFinal.button.setImageResource(R.drawable.add_meetme_pending);
								holderFinal.button.setBackgroundColor(mactivity.getResources().getColor(R.color.LIGHT_GREY));
								holderFinal.button.setOnClickListener(null);
								requestedUser.setPendingContactRequest(true);
								Toast.makeText(mactivity, mactivity.getString(R.string.meetme_add_confirmed, requestedUser.getNickname()), Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
			break;
		case Const.ACCOUNT_SEARCH_HEADER:
			convertView.setOnClickListener(null);
			holder.name.setText(row.getName());
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Each call returns a new Filter; Android runs performFiltering on a worker thread and
	 * publishResults on the UI thread.
	 */
	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults oReturn = new FilterResults();
				List<AccountRowBean> results = new ArrayList<AccountRowBean>();
				// The unfiltered list is copied on the first filtering after construction or after
				// each call to refresh().
				if (originalListItems == null) {
					originalListItems = new ArrayList<AccountRowBean>(listItems);
				}
				// Case-insensitive substring match on the nickname, so "ann" keeps "Joanna"; each
				// row in the snapshot must carry a requested user with a nickname.
				if (constraint != null && constraint.length() != 0) {
					CharSequence lower = constraint.toString().toLowerCase();					
					for (int i = 0; i < originalListItems.size(); i++) {
						String data = originalListItems.get(i).getRequestedUser().getNickname();
						if (data.toLowerCase().contains(lower.toString())) {
							results.add(originalListItems.get(i));
						}
					}
					oReturn.count = results.size();
					oReturn.values = results;
				} else {
					// A null or empty constraint restores the whole snapshot, handing back the
					// snapshot list itself rather than a copy.
					oReturn.count = originalListItems.size();
					oReturn.values = originalListItems;
				}
				return oReturn;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Swaps in the result list and redraws; positions in getView now index this list.
				listItems = (List<AccountRowBean>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Caches a row's child views; each type fills only the fields its layout has and leaves the
	 * rest null, so each binding branch may use only the fields its own type set.
	 */
	private static class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView description;
		public MultiSpinner spinner;
		public ImageButton button;
		public ImageView sticker;
		public ImageView placeholder;
		public ImageView facebook;
		public ImageView twitter;
		public ImageView googleplus;
		public TextView floor;
	}
}
