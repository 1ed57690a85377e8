package com.pritalia.ui.fragment.couponing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.cache.URCache;
import com.pritalia.datas.bean.Coupon;
import com.pritalia.datas.bean.CouponingDatas;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.CouponingWishlistItemView;
import com.pritalia.ui.component.ShareDialog;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment correspondant a la liste de souhait de coupons de promotions
 */
public class CouponingWishlistFragment extends
		URContainerFragment {

	private static final String ANALYTICS_JOB_NAME = "Wishlist Coupons";
	private List<Coupon> _coupons = new ArrayList<Coupon>();
	private List<Coupon> _wishlistCoupons = new ArrayList<Coupon>();
	private CouponingDatas _datas = null;
	private ListBaseAdapter<CouponingWishlistItemView, Coupon> _lvAdapter;
	private ListView _lv;


	@Override
	protected void afterSetContentView() {
		// récupération des données (liste des coupons)
		// passées en argument du fragment
		_datas = (CouponingDatas) getArguments().getSerializable(
				"COUPONING_DATAS_KEY");
		_coupons = _datas.getCoupons();

		// The cache entry holds the ids of wished coupons; null means none was saved yet, so an
		// empty set stands in and the list starts empty.
		Set<String> wishList = (Set<String>) URCache.getObject("COUPONING");
		if (wishList == null) {
			wishList = new HashSet<String>();
		}

		// remplissage de la liste des coupons à afficher :
		// uniquement ceux qui sont ajoutés à la liste de souhaits
		_wishlistCoupons.clear();
		for (Coupon coupon : _coupons) {
			// The result keeps the order of the coupon data, not the order of the wish set. Ids
			// with no matching coupon are ignored.
			if (wishList.contains(coupon.getId())) {
				_wishlistCoupons.add(coupon);
			}
		}

		// liste des coupons
		_lv = (ListView) findViewById(R.id.wishlistListView);
		_lvAdapter = new ListBaseAdapter<CouponingWishlistItemView, Coupon>(_wishlistCoupons) {
			@Override
			public CouponingWishlistItemView buildElementView(
					Context ctx) {
				return new CouponingWishlistItemView(ctx,
						_lv, _datas);
			}
		};
		_lv.setAdapter(_lvAdapter);

		// libellé et écouteurs
		TextView wishlistShareTextView = (TextView) findViewById(R.id.wishlistShareTextView);
		wishlistShareTextView.setText(_datas.getLabelValue(
				getActivity(), "couponing.wishlist.liste.partage"));

		wishlistShareTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// récupération du format de la message
				final String initialText = _datas.getLabelValue(
						getActivity(),
						"couponing.share.format.wishlist");

				// récupération du nom de l'application
				final String appName = getActivity().getString(R.string.pritalia_app_name);

				// liste des coupons de la liste de souhaits
				String list = "";
				// With an empty wishlist no analytics event is sent and the list text stays empty.
				if (Utils.isNotEmptyList(_wishlistCoupons)) {
					Bundle bundle = new Bundle();
					ArrayList<String> values = new ArrayList<String>(_wishlistCoupons.size());
					for (Coupon coupon : _wishlistCoupons) {
						// Each coupon adds one line, for example "- Shop : -20%\n". Two coupons
						// give two such lines.
						list += "- " + coupon.getEnseigne() + " : "
								+ coupon.getOffre() + "\n";
						String value = "{Offer:\"" + coupon.getOffre() + "\", Shop:\"" + coupon.getIdBoutique() + "\", Category:\"" + coupon.getSecteurActivite() + "\"}";
						values.add(value);
					}
					bundle.putStringArrayList("Offers_in_wishlist", values);
					Utils.logEvent(getActivity(), "Coupon / Wishlist / Share", bundle);
				}
				// mise à jour du texte avec les valeurs correspondantes
				final String textCommun = String.format(initialText,
						appName,
						list,
						appName);
				final String objetMail = String.format(_datas.getLabelValue(getActivity(), "couponing.share.objet.whishlist"));
				// on crée un intent pour récupérer les applis qui sont
				// capables d'envoyer ce que l'on envoyera
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");

				// on récupère les applis installées sur le téléphone et capables
				// de recevoir le type d'information
				List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);

				// on initialise la liste qui sera chargée dans une vue et affichée
				// à l'utilisateur
				ArrayList<ResolveInfo> appsInfos = new ArrayList<ResolveInfo>();

				// pour chaque application installée, on charge des informations utiles
				// et on les enregistre dans un conteneur spécifique
				if (!resInfo.isEmpty()) {
					for (ResolveInfo resolveInfo : resInfo) {
						appsInfos.add(resolveInfo);
					}


					ShareDialog shareDial = new ShareDialog();
					Bundle bundle = new Bundle();
					bundle.putSerializable("SHARE_APPS_LIST", appsInfos);
					bundle.putString("SHARE_TEXT_COMMUN", textCommun);
					bundle.putString("SHARE_SUBJECT", objetMail);

					shareDial.setArguments(bundle);

					// The hosting activity must be a ContainerActivity, or this cast throws.
					shareDial.show(((ContainerActivity) getActivity()).getSupportFragmentManager(), "");
				}
			}
		});
	}

	@Override
	public String getTitle(Context ctx) {
		String title = "";
		if (_datas != null) {
			title = _datas.getLabelValue(ctx, "couponing.wishlist.liste.titre");
		}
		// The label is used only when data was received and the label is non-empty. Otherwise the
		// parent title is used, including before afterSetContentView has run.
		if (!StringUtils.isNotEmpty(title)) {
			title = super.getTitle(ctx);
		}
		return title;
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_couponing_wishlist;
	}
}
