/*
 * Builds one product row from the gift_item_view layout, and the generic list adapter fills it
 * through bind as a GenericListElementView. The store name's visibility is chosen once, in the
 * constructor, so a row keeps it for every product it is later bound to. bind only sets the texts
 * and starts the picture load, using the URL that WebserviceUrlBuilder builds from the product's
 * visual.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.datas.bean.Produit;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;

/**
 * Product row: picture, name and price, and the store's name when asked (lists that mix stores).
 */
public class GiftItemView extends LinearLayout implements GenericListElementView<Produit> {

	private ImageView _iv = null;
	private TextView _txtNom = null;
	private TextView _txtBoutique = null;
	private TextView _txtPrix = null;

	public GiftItemView(Context context, boolean showBoutique) {
		super(context);
		inflate(context, R.layout.gift_item_view, this);
		_iv = (ImageView) findViewById(R.id.gift_item_iv);
		_txtNom = (TextView) findViewById(R.id.gift_item_txt_nom);
		_txtBoutique = (TextView) findViewById(R.id.gift_item_txt_boutique);
		_txtPrix = (TextView) findViewById(R.id.gift_item_txt_prix);
		// GONE rather than INVISIBLE, so a row without the store takes no space for it.
		_txtBoutique.setVisibility(showBoutique ? View.VISIBLE : View.GONE);
	}

	@Override
	public void bind(Produit bean, int position, int selectedPosition) {
		// The row looks the same at any position and selection; only the bean's fields are shown.
		_txtNom.setText(bean.getNomProduit());
		_txtBoutique.setText(bean.getNomBoutique());
		_txtPrix.setText(bean.getPrix());
		ImageUtils.loadImageIntoView(getContext(), _iv, WebserviceUrlBuilder.getInstance(getContext()).getProduitVisuelUrl(bean.getVisuel()));
	}

}
