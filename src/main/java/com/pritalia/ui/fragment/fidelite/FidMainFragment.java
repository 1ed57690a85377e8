/*
 * Builds the loyalty screen. It takes a card number and display name from the connected user, or
 * from shared preferences when nobody is connected, and then starts loading news and services.
 * Each load callback filters its data, hands it to a child fragment, sets its loaded flag and
 * calls createContainer, which acts only once both flags are set. If both filtered lists are
 * empty, the fragment replaces itself with the card or form fragment. Otherwise it hides the empty
 * tab, shows the first non-empty child and fills the header.
 */
package com.pritalia.ui.fragment.fidelite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Services;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.actus.ActusFidFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.services.ServicesFidFragment;
import com.pritalia.ui.utils.EAN13CodeBuilder;
import com.pritalia.ui.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class FidMainFragment extends URContainerFragment {

	
	private static final Logger logger = Logger.getLogger(FidMainFragment.class);

	

	
	@InjectView(R.id.carte_fidelite_pager_header)
	LinearLayout mheader;

	@InjectView(R.id.carte_fidelite_actus)
	Button mactus;

	@InjectView(R.id.carte_fidelite_services)
	Button mservices;

	private ActusFidFragment actus;

	private ServicesFidFragment services;



	private String numeroCarte;

	private String prenomNom;

	/**
	 * Set by the matching load callback and both cleared once the tabs are built, so
	 * createContainer waits until the second callback has arrived.
	 */
	private boolean actusLoaded;

	private boolean servicesLoaded;

	/**
	 * Stay true until a load reports an empty list. The header click handlers pass !hasActus on to
	 * the card and form fragments.
	 */
	private boolean hasActus = true;

	private boolean hasServices = true;

	private Services listServicesFid;

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_cartefidelite;
	}

	
	@Override
	protected void afterSetContentView() {
		
		
		View v = getMainLayout();
		// Injection must happen before mheader, mactus or mservices are touched, which happens
		// later in createContainer and the click handlers.
		ButterKnife.inject(this, v);

//		Get Data
		Utilisateur user = ContainerActivity.getConnectedUser();

		if (user != null) {
			if (StringUtils.isNotEmpty(user.getBarCode())) {
				numeroCarte = user.getBarCode();
				prenomNom = user.getFullName();
			} else {
				try {
					prenomNom = user.getFullName();
					// The card number is padded ids joined together. For example, center id "12"
					// and customer id "345" give "0012" + "00000345" = "001200000345", which the
					// builder then completes. A non-numeric id makes Integer.valueOf throw, and
					// the catch leaves numeroCarte empty.
					numeroCarte = String.format("%04d", Integer.valueOf(user.getCenterId()));
					numeroCarte += String.format("%08d", Integer.valueOf(user.getCustomerId()));
					EAN13CodeBuilder ean13CodeBuilder = new EAN13CodeBuilder(numeroCarte);
					numeroCarte = ean13CodeBuilder.getFullCode();
					// Storing the code on the user means the next visit takes the barcode branch
					// above and skips rebuilding it.
					user.setBarCode(numeroCarte);
				} catch (Exception e) {
					logger.e("Erreur lors de la construction du numéro de carte", e);
					numeroCarte = "";
				}
			}

		} else {
			// When a key is missing its default is "", so numeroCarte can be empty and prenomNom
			// can be a single space. An empty card number leads to the form fragment or the
			// disconnected header.
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE);
			numeroCarte = sharedPreferences.getString("com.pritalia.fidelite.SHARED_PREF_CARD_NUMBER", "");
			prenomNom = sharedPreferences.getString("com.pritalia.fidelite.SHARED_PREF_FIRST_NAME", "");
			prenomNom += " " + sharedPreferences.getString("com.pritalia.fidelite.SHARED_PREF_LAST_NAME", "");
		}

		// The children must exist before the loads start, because each callback calls updateData
		// on them.
		actus = new ActusFidFragment();
		services = new ServicesFidFragment();

		loadActus();
		loadServices();

	}

	private void loadActus() {

		Datas.getInstance().loadActualites(getActivity(), new DataCallback<Actualites>() {

			@Override
			public void dataLoaded(Actualites _actualites) {

				// The callback can arrive after the fragment has been detached; in that case
				// nothing is updated, and no flag is set.
				if (isAdded()) {
					if (_actualites != null) {
						actusLoaded = true;

						Date today = new Date();
						Actualites listActusFid = new Actualites();

						for (Actualite a : _actualites) {
							// Keeps only items with this event code that are live right now:
							// appearance strictly before now and disappearance strictly after now.
							if ("15050".equals(a.getEventCode()) && a.getAppearanceDate().before(today) && a.getDisappearanceDate().after(today)) {
								listActusFid.add(a);
							}
						}

						actus.updateData(listActusFid);
						hasActus = listActusFid.size() > 0;
						createContainer();

					} else {
						logger.e("Load actus failed: actualites null");
					}
				}

			}
		}, false);

	}

	private void loadServices() {

		Datas.getInstance().loadServices(getActivity(), new DataCallback<List<Service>>() {

			@Override
			public void dataLoaded(List<Service> ser) {

				if (isAdded()) {
					if (ser != null) {
						servicesLoaded = true;

						// Création services globaux
						Services data = new Services();
						for (Service s : ser) {
							data.add(s);
						}

						// Services fidélité
						listServicesFid = new Services();
						// An empty list is passed in, and whatever it holds afterwards is given to
						// the services tab and counted for hasServices.
						data.findServicesWithLoyalty(listServicesFid);
						services.updateData(listServicesFid);

						hasServices = listServicesFid.size() > 0;
						createContainer();
					} else {
						logger.e("Load services failed: services null");
					}
				}

			}
		}, false);

	}

	/**
	 * Called by both callbacks. If news arrives first, only actusLoaded is true and nothing
	 * happens; when services arrives, both flags are true and the screen is built. It returns
	 * quietly when the fragment has no activity.
	 */
	public void createContainer() {

		if (getActivity() != null) {

			if (actusLoaded && servicesLoaded) {
				// With nothing to show in either tab, the whole main fragment is swapped out: the
				// card view if a card number exists, the form otherwise.
				if (!hasActus && !hasServices) {
					if (StringUtils.isNotEmpty(numeroCarte)) {
						((ContainerActivity) getActivity()).changeMainFragment(new FidCardFragment(true), false);
					} else {
						((ContainerActivity) getActivity()).changeMainFragment(new FidFormFragment(true), false);
					}
				} else {

					if (!hasActus) {
						mactus.setVisibility(View.GONE);

						mservices.setSelected(true);

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							// setBackground only exists from API 16 on, so older devices use the
							// older setBackgroundDrawable call.
							mservices.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_group_single_button));
						} else {
							mservices.setBackground(getResources().getDrawable(R.drawable.selector_group_single_button));
						}

						changeFragment(services);
					} else {
						if (!hasServices) {
							mservices.setVisibility(View.GONE);

							mactus.setSelected(true);
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								mactus.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_group_single_button));
							} else {
								mactus.setBackground(getResources().getDrawable(R.drawable.selector_group_single_button));
							}

							changeFragment(actus);
						} else {
							mactus.setSelected(true);

							// When both tabs have content, the news tab is selected by default.
							changeFragment(actus);
						}

					}

					setFidHeader();

					// The flags are cleared only on this path. After the screen is built, a new
					// createContainer call does nothing until both loads have reported again.
					actusLoaded = false;
					servicesLoaded = false;
				}
			}
		}
	}

	/**
	 * Inflates the header into mheader, then shows the connected block when a card number is known
	 * and the disconnected block otherwise.
	 */
	private void setFidHeader() {

		getActivity().getLayoutInflater().inflate(R.layout.fid_actus_header, mheader);

		// card number known: connected block
		if (StringUtils.isNotEmpty(numeroCarte)) {
			findViewById(R.id.bloc_deconnecte).setVisibility(View.GONE);
			LinearLayout connectedLayout = (LinearLayout) findViewById(R.id.bloc_connecte);
			connectedLayout.setVisibility(View.VISIBLE);
			connectedLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ContainerActivity) getActivity()).changeMainFragment(new FidCardFragment(!hasActus), true);
				}
			});

			((TextView) findViewById(R.id.fid_nom)).setText(prenomNom);
			TextView numTextView = (TextView) findViewById(R.id.fid_num);
			numTextView.setText(numeroCarte);
			numTextView.setTypeface(null, Typeface.BOLD);

			// The VIP card image is used only when the resource flag is on and the connected user
			// is VIP.
			if (getResources().getBoolean(R.bool.fid_xebia_vip))
				if (ContainerActivity.isUserConnected() && ContainerActivity.getConnectedUser().isVIP()) {
					((ImageView) findViewById(R.id.carteFid)).setImageResource(R.drawable.fid_carte_recto_vip);
				}

		} else {
			findViewById(R.id.bloc_deconnecte).setVisibility(View.VISIBLE);
			findViewById(R.id.bloc_connecte).setVisibility(View.GONE);

			Button fidButton = (Button) findViewById(R.id.button_fid_deconnecte);
			TextView title = (TextView) findViewById(R.id.fid_header_title);

			String msg = String.format(getString(R.string.loyalty_promotion_getyourcard_1), getString(R.string.pritalia_app_name));

			title.setText(msg);

			fidButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// If either key string is non-empty, the user is sent to PreHomeActivity and
					// this activity is finished. Otherwise the form fragment opens in place.
					if (StringUtils.isNotEmpty(getString(R.string.gigya_key)) || StringUtils.isNotEmpty(getString(R.string.gigya_key_production))) {

						Intent intent = new Intent(getActivity(), PreHomeActivity.class);
						getActivity().startActivity(intent);
						getActivity().finish();
					} else {
						((ContainerActivity) getActivity()).changeMainFragment(new FidFormFragment(!hasActus), true);
					}
				}
			});
		}

	}

	/**
	 * Pops at most one back-stack entry, then replaces the child container.
	 * commitAllowingStateLoss avoids the exception a plain commit throws after the host state has
	 * been saved.
	 */
	public void changeFragment(URFragment fragment) {
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStack();
		}

		FragmentTransaction fTrans = getChildFragmentManager().beginTransaction();
		fTrans.replace(R.id.carte_fidelite_container, fragment);
		fTrans.commitAllowingStateLoss();
	}

	/**
	 * Moves the selected state to the news button and shows the news child. servicesClick below
	 * does the mirror image.
	 */
	@OnClick(R.id.carte_fidelite_actus)
	void actusClick() {
		mservices.setSelected(false);
		mactus.setSelected(true);
		changeFragment(actus);
	}

	@OnClick(R.id.carte_fidelite_services)
	void servicesClick() {
		mactus.setSelected(false);
		mservices.setSelected(true);
		changeFragment(services);
	}
}
