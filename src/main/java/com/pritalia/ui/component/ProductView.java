/*
 * Shows one shop product as a row. The constructor inflates the product layout into itself and
 * loads the product's mobile visual into the image view, with the shops icon as placeholder. It
 * then sets the product name as the text. The product is kept so callers can get it back from the
 * view later.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.datas.bean.Boutique;
import com.pritalia.ui.utils.ImageUtils;

public class ProductView extends LinearLayout {

	private ImageView _iv = null;
	private TextView _txtProduct = null;
	private Boutique.Product _product = null;
	
	public ProductView(Context context, Boutique.Product product) {
		super(context);
		_product = product;
		inflate(context, R.layout.product, this);
		_iv = (ImageView)findViewById(R.id.product_iv);
		_txtProduct = (TextView)findViewById(R.id.product_txt);
 
		Log.d("ProductView", "image url : " + (WebserviceUrlBuilder.getInstance(context).getImageUrl(product.getVisuelMobile())));
		ImageUtils.loadImageIntoView(context, _iv, product.getVisuelMobile(), R.drawable.menu_ico_boutiques_off);
		_txtProduct.setText(product.getNom());
	}

	public Boutique.Product getProduct() {
		return _product;
	}

	
	
}
