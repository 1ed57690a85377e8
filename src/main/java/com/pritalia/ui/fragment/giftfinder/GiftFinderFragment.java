/*
 * afterSetContentView wires both buttons, disables them and starts loadProduitsMEA. The buttons
 * are enabled only once a non-null answer is kept in produitsMEADatas, which both click handlers
 * read. Through open, the ideas button opens GiftFinderContainerFragment with the trend map and
 * the data, and the wishlist button opens GiftFinderWishListFragment with the data alone.
 */
package com.pritalia.ui.fragment.giftfinder;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Produit;
import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.datas.bean.Tendance;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;

import java.util.HashMap;
import java.util.List;

/**
 * Gift finder home (menu giftFinder): loads the products put forward, then opens either the
 * products by trend or the wishlist.
 */
public class GiftFinderFragment extends AbstractGiftFinderFragment {

	private static final Logger logger = Logger.getLogger(GiftFinderFragment.class);

	private Button buttonIdees;
	private Button buttonWishlist;

	@Override
	protected void afterSetContentView() {
		buttonIdees = (Button) findViewById(R.id.gift_button_idees);
		buttonWishlist = (Button) findViewById(R.id.gift_button_wishlist);
		// Both buttons stay off until the data arrives, so a click never sees a null
		// produitsMEADatas.
		buttonIdees.setEnabled(false);
		buttonWishlist.setEnabled(false);

		buttonIdees.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				// The trend map is copied into a HashMap, which is Serializable, so it can go into
				// the Bundle.
				args.putSerializable(Const.PRODUIT_TENDANCE_KEY,
						new HashMap<Tendance, List<Produit>>(produitsMEADatas.getTendanceProduitMap()));
				args.putSerializable(Const.PRODUIT_MEA_KEY, produitsMEADatas);
				open(new GiftFinderContainerFragment(), args);
			}
		});

		buttonWishlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putSerializable(Const.PRODUIT_MEA_KEY, produitsMEADatas);
				open(new GiftFinderWishListFragment(), args);
			}
		});

		showLoader();
		Datas.getInstance().loadProduitsMEA(getActivity(), new DataCallback<ProduitsMEADatas>() {
			@Override
			public void dataLoaded(ProduitsMEADatas data) {
				// The loader is removed before either outcome, so neither path leaves it on
				// screen.
				removeLoader();
				if (data == null) {
					logger.e("Gift finder : no data");
					// On failure the buttons stay disabled and the error view is shown.
					showErrorView();
					return;
				}
				produitsMEADatas = data;
				buttonIdees.setEnabled(true);
				buttonWishlist.setEnabled(true);
			}
		}, false);
	}

	private void open(URContainerFragment f, Bundle args) {
		// The arguments are set before the screen changes, so the new fragment has them from its
		// creation.
		f.setArguments(args);
		((ContainerActivity) getActivity()).changeMainFragment(f, true);
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_giftfinder;
	}

	@Override
	protected String getCapptainActivityName() {
		return "Gift Finder";
	}
}
