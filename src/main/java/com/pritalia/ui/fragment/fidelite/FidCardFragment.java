package com.pritalia.ui.fragment.fidelite;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.component.FlipAnimation;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.EAN13CodeBuilder;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ScreenUtils;
import com.pritalia.ui.utils.StringUtils;

public class FidCardFragment extends URContainerFragment {

	private static final Logger logger = Logger.getLogger(FidCardFragment.class);
	private boolean noOffers;
	private String numeroCarte;
	private Button cardRecto;
	private TextView cardVersoNumber;

	public FidCardFragment(final boolean noOffers) {
		this.noOffers = noOffers;
	}

	/**
	 * Android recreates fragments through the no-argument constructor. After a recreation,
	 * noOffers is therefore false whatever value was first passed.
	 */
	public FidCardFragment() {
		noOffers = false;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the menu callbacks below are never invoked.
		setHasOptionsMenu(true);
	}

	@Override
	protected void afterSetContentView() {
		Button back = (Button) findViewById(R.id.btnChangeCard);

		// Si l'utilisateur n'a pas encore ses offres, on ne lui propose pas de revenir en arrière
		if (noOffers) {
			back.setVisibility(View.GONE);
		} else {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((ContainerActivity) getActivity()).changeMainFragment(new FidMainFragment(), false, false);
				}
			});
		}

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				flipCard();
			}
		};

		// récupère les préférences "FIDELITE"
		SharedPreferences prefs = getActivity().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE);
		// The VIP front is used only when the resource flag is set and either the stored VIP
		// preference or the connected user marks VIP.
		if (getResources().getBoolean(R.bool.fid_xebia_vip) && (prefs.getBoolean("com.pritalia.fidelite.SHARED_PREF_VIP", false) || (ContainerActivity.isUserConnected() && ContainerActivity.getConnectedUser().isVIP()))) {
			int identifierFidVIP = getResources().getIdentifier("fid_carte_recto_vip", "drawable", getActivity().getPackageName());
			if (identifierFidVIP != 0) {
				// setBackground exists from API 16. Older versions need the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					findViewById(R.id.cardRecto).setBackground(getResources().getDrawable(identifierFidVIP));
				} else {
					findViewById(R.id.cardRecto).setBackgroundDrawable(getResources().getDrawable(identifierFidVIP));
				}
			}
		}

		// affichage des infos utilisateurs
		String civ = "";
		String nom = "";
		String prenom = "";
		String formatedName;

		// Si l'utilisateur est identifié, le numéro de carte et nom/prénom sont récupérés dans l'objet User,
		// sinon ils sont lus dans les préférences.
		Utilisateur user = ContainerActivity.getConnectedUser();
		// A connected user always takes precedence over the card data stored in preferences.
		if (user != null) {
			numeroCarte = user.getBarCode();
			nom = user.getLastName();
			prenom = user.getFirstName();
			civ = user.getGender();
		} else {
			numeroCarte = prefs.getString("com.pritalia.fidelite.SHARED_PREF_CARD_NUMBER", "");
			nom = prefs.getString("com.pritalia.fidelite.SHARED_PREF_LAST_NAME", "");
			prenom = prefs.getString("com.pritalia.fidelite.SHARED_PREF_FIRST_NAME", "");
			civ = prefs.getString("com.pritalia.fidelite.SHARED_PREF_GENDER", "");
		}

		// Si le numero de carte est inconnu alors on redirige l'utilisateur sure le formulaire
		if (StringUtils.isEmpty(numeroCarte)) {
			((ContainerActivity) getActivity()).changeMainFragment(new FidFormFragment(noOffers), false, false);
			// Returning here skips the analytics event and the barcode build, which both need a
			// card number.
			return;
		}

		// Envoi de l'evenement sur Capptain
		Bundle params = getCapptainActivityExtra();
		params.putString("serial", numeroCarte);
		getCapptainAgent().startActivity(getActivity(), getCapptainActivityName(), params);

		// Ajout civilité si elle est connu puis ajout des prenom et nom
		formatedName = "";
		// "F" or "f" gives the Mrs title and any other non-empty value gives Mr. With no gender, the
		// name starts with a space.
		if (!StringUtils.isEmpty(civ))
			formatedName = "F".equalsIgnoreCase(civ) ? getString(R.string.loyalty_title_mrs) : getString(R.string.loyalty_title_mr);

		// Concaténation des strings pour avoir le nom complet de l'utilisateur
		formatedName += " " + prenom;
		formatedName += " " + nom;

		cardRecto = (Button) findViewById(R.id.cardRecto);
		cardRecto.setOnClickListener(onClickListener);
		cardRecto.setText(formatedName);

		// attribution et création barcode
		EAN13CodeBuilder barecode = new EAN13CodeBuilder(numeroCarte.substring(0, 12));

		cardVersoNumber = (TextView) findViewById(R.id.cardVersoNumber);
		cardVersoNumber.setOnClickListener(onClickListener);
		Typeface fontBarcode = Typeface.createFromAsset(getActivity().getAssets(), "fonts/EanP72Tt Normal.Ttf");
		cardVersoNumber.setTypeface(fontBarcode);
		cardVersoNumber.setText(barecode.getCode());

		findViewById(R.id.flipCardVerso).setOnClickListener(onClickListener);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops the action items left by the previous fragment before this menu is
		// added.
		menu.clear();
		inflater.inflate(R.menu.menu_actionbar_cardfid, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
			case R.id.actionbar_disconnect:
				logout();
				result = true;
				break;
			default:
				result = false;
		}
		return result;
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_fid_card;
	}

	/**
	 * Retourne le titre de la page
	 *
	 * @param ctx Contexte
	 * @return Titre de la fenetre affichée à l'utilisateur
	 */
	@Override
	public String getTitle(Context ctx) {
		// Le titre est récupéré depuis les ressources
		return getString(R.string.menu_loyaltyCard);
	}

	/**
	 * Gère l'animation du flip entre le recto et verso de la carte
	 */
	private void flipCard() {
		View rootLayout = findViewById(R.id.flipCardContainer);
		View cardFace = findViewById(R.id.flipCardRecto);
		View cardBack = findViewById(R.id.flipCardVerso);

		// Enregistrement d'un evenement analytique
		Utils.logEvent(getActivity(), "Loyalty / flip card", "Serial", numeroCarte, "Face", cardFace.getVisibility() == View.GONE ? "front" : "back");

		// Si on a bien pu récuperer un mesurement de la vue recto, alors un flip est possible
		if (cardFace.getMeasuredHeight() > 0) {
			// This keeps the back at least as tall as the front, so the container does not jump
			// during the rotation.
			cardBack.setMinimumHeight(cardFace.getMeasuredHeight());

			FlipAnimation flipAnimation = new FlipAnimation(getActivity(), cardFace, cardBack);

			if (cardFace.getVisibility() == View.GONE) {
				// When the front is hidden, the back is showing, so the animation runs the other
				// way.
				flipAnimation.reverse();
			}
			rootLayout.startAnimation(flipAnimation);
		}
	}

	/**
	 * Demande confirmation puis déconnecte l'utilisateur ou supprime les données de carte des préférences
	 */
	private void logout() {
		ScreenUtils.displayConfirm(getActivity(), getString(R.string.pritalia_app_name), getString(R.string.loyalty_disconnect_message),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Enregistrement d'un evenement analytique
						Utils.logEvent(getActivity(), "Loyalty / click / change card", "Serial", numeroCarte);

						// Si l'utilisateur s'était identifié via GIGYA, on le déconnecte.
						if (ContainerActivity.getConnectedUser() != null) {
							// A connected user is signed out and the app restarts from
							// PreHomeActivity. The current activity is finished so back does not
							// return to the card.
							GigyaManager.getInstance(getActivity()).logout();

							// relance PreHomeActivity
							Intent intent = new Intent(getActivity(), PreHomeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);

							// fermeture de l'activité courante
							getActivity().finish();
						} else {
							// SI l'utilisateur a saisi manuellement ses informations, on les supprime simplement et on envoie l'utilisateur sur le formulaire.

							// récupère les préférences "FIDELITE"
							SharedPreferences prefs = getActivity().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE);

							// returns an Editor to edit the preferences
							SharedPreferences.Editor editor = prefs.edit();

							editor.remove("com.pritalia.fidelite.SHARED_PREF_CARD_NUMBER");
							editor.remove("com.pritalia.fidelite.SHARED_PREF_LAST_NAME");
							editor.remove("com.pritalia.fidelite.SHARED_PREF_FIRST_NAME");
							// commit writes synchronously and returns false on failure. The
							// failure is only logged, and the user is still sent to the form.
							if (!editor.commit()) {
								logger.e("impossible de supprimmer les données de fid");
							}

							((ContainerActivity) getActivity()).changeMainFragment(new FidFormFragment(noOffers), false, true);
						}
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Rien, à part dismisser le dialog
					}
				});
	}
}
