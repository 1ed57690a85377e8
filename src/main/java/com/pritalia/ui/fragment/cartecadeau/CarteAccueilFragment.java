/*
 * Binds the two forms in afterSetContentView. The buy button checks the quantity and amount with
 * isAchatValide and, if they pass, opens CarteWebViewFragment with both values as arguments. The
 * check button requires a number, stores it in URCache under Const.CARD_KEY so the next opening of
 * this screen prefills it, and calls loadCarte. loadCarte chains two Datas calls: the card info
 * fills the balance, then the history fills the list. The loader stays up until the second answer
 * arrives or the first call fails.
 */
package com.pritalia.ui.fragment.cartecadeau;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.cache.URCache;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.CardHistory;
import com.pritalia.datas.bean.CardInfo;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Gift card home (menu giftCard): buying cards (quantity and amount, then the purchase page) and
 * checking a card's balance and history. The last card checked is kept under Const.CARD_KEY.
 */
public class CarteAccueilFragment extends URContainerFragment {

	private static final Logger logger = Logger.getLogger(CarteAccueilFragment.class);

	private EditText inputQuantite;
	private EditText inputMontant;
	private EditText inputNumero;
	private TextView textSolde;
	private ListView listHistorique;

	@Override
	protected void afterSetContentView() {
		inputQuantite = (EditText) findViewById(R.id.carte_quantite);
		inputMontant = (EditText) findViewById(R.id.carte_montant);
		inputNumero = (EditText) findViewById(R.id.carte_numero);
		textSolde = (TextView) findViewById(R.id.carte_solde);
		listHistorique = (ListView) findViewById(R.id.carte_historique);

		// Prefills the field with the last number checked, if the cache still holds one.
		String numero = (String) URCache.getObject(Const.CARD_KEY);
		if (numero != null) {
			inputNumero.setText(numero);
		}

		((Button) findViewById(R.id.carte_acheter)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed before the check and before they become arguments, so "
				// 2 " is passed as "2".
				String quantite = inputQuantite.getText().toString().trim();
				String montant = inputMontant.getText().toString().trim();
				if (!isAchatValide(quantite, montant)) {
					Toast.makeText(getActivity(), R.string.carte_cadeau_error_achat, Toast.LENGTH_SHORT).show();
					return;
				}
				// The purchase page reads both values as Strings.
				Bundle args = new Bundle();
				args.putString(Const.QUANTITY_KEY, quantite);
				args.putString(Const.PRICE_KEY, montant);
				CarteWebViewFragment f = new CarteWebViewFragment();
				f.setArguments(args);
				((ContainerActivity) getActivity()).changeMainFragment(f, true);
			}
		});

		((Button) findViewById(R.id.carte_consulter)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String numero = inputNumero.getText().toString().trim();
				// The number is only checked for emptiness here; whether it is a real card is left
				// to the card info call.
				if (StringUtils.isEmpty(numero)) {
					Toast.makeText(getActivity(), R.string.carte_cadeau_error_numero, Toast.LENGTH_SHORT).show();
					return;
				}
				// Cached before loading, so the number is remembered even if the card info call
				// fails.
				URCache.putObject(Const.CARD_KEY, numero);
				loadCarte(numero);
			}
		});
	}

	/**
	 * The card info comes first: it is the call that sets the gift card endpoint that the history
	 * call uses too.
	 */
	private void loadCarte(final String numero) {
		showLoader();
		// Clears the previous card's balance and history, so they never show beside a new number
		// while it loads.
		textSolde.setText("");
		listHistorique.setAdapter(null);
		Datas.getInstance().loadSOAPCardInfo(getActivity(), numero, new DataCallback<CardInfo>() {
			@Override
			public void dataLoaded(CardInfo cardInfo) {
				// A null card info counts as failure: the loader is removed and the history is
				// never requested.
				if (cardInfo == null) {
					removeLoader();
					logger.e("Carte cadeau : card info failed for " + numero);
					Toast.makeText(getActivity(), R.string.carte_cadeau_error_carte, Toast.LENGTH_SHORT).show();
					return;
				}
				textSolde.setText(getString(R.string.carte_cadeau_solde, cardInfo.getBalance()));
				Datas.getInstance().loadSOAPCardHistory(getActivity(), numero, null, null,
						new DataCallback<List<CardHistory>>() {
							@Override
							public void dataLoaded(List<CardHistory> historique) {
								removeLoader();
								List<String> lignes = new ArrayList<String>();
								// A null history gives an empty list, so the list that was cleared
								// before loading stays empty.
								if (historique != null) {
									for (CardHistory operation : historique) {
										lignes.add(getString(R.string.carte_cadeau_operation, operation.getDate(),
												operation.getLabel(), operation.getAmount()));
									}
								}
								listHistorique.setAdapter(new ArrayAdapter<String>(getActivity(),
										android.R.layout.simple_list_item_1, lignes));
							}
						});
			}
		});
	}

	/**
	 * A purchase needs a whole quantity of at least one card and an amount above zero.
	 */
	static boolean isAchatValide(String quantite, String montant) {
		try {
			// Any parse error means the purchase is invalid. "2" and "15.5" pass; a quantity of
			// "0" fails, "1.5" or "" throw NumberFormatException and fail, and an amount of "0" or
			// "-3" fails the > 0 test.
			return Integer.parseInt(quantite) >= 1 && Double.parseDouble(montant) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_carte_accueil;
	}

	@Override
	protected String getCapptainActivityName() {
		return "Gift Card";
	}
}
