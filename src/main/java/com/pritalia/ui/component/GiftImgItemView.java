/*
 * Shows a single product image in a generic list row. Every constructor inflates the same layout
 * and finds the image view. bind turns the product's visual name into a full web-service URL and
 * loads it into that view, ignoring the position arguments.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritalia.R;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.datas.bean.Produit;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;

public class GiftImgItemView extends FrameLayout implements GenericListElementView<Produit> {

	ImageView _iv = null;
	
	public GiftImgItemView(Context context) {
		super(context);
		init(context);
	}

	public GiftImgItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GiftImgItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Shared by all three constructors, so the view is set up the same way whether it is created
	 * in code or from XML.
	 */
	private void init(Context context) {
		inflate(context, R.layout.gift_item_img_view, this);
		_iv = (ImageView)findViewById(R.id.produit_iv);
	}


	
	@Override
	public void bind(Produit bean, int position, int selectedPosition) {
		ImageUtils.loadImageIntoView(getContext(), _iv, WebserviceUrlBuilder.getInstance(getContext()).getProduitVisuelUrl(bean.getVisuel()));
	}

}
