/*
 * Shows one restaurant menu entry in a generic list and opens a dialog with its details when
 * tapped. The constructor must call ButterKnife.inject after inflating, because the injected
 * fields are null until then. bind writes the title, description and price, and itemClick reads
 * the same text back from the views.
 */
package com.pritalia.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.datas.bean.RestoMenu;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

public class RestoMenuItemView extends RelativeLayout implements GenericListElementView<RestoMenu>{

	@InjectView(R.id.resto_menu_item_title)
    TextView mtitle;
	@InjectView(R.id.resto_menu_item_desc)
    TextView mdesc;
	@InjectView(R.id.resto_menu_item_price)
    TextView mprice;

	public RestoMenuItemView(Context context) {
		super(context);
		inflate(context, R.layout.resto_menu_item, this);
		ButterKnife.inject(this);
	}

	@Override
	public void bind(RestoMenu bean, int position, int selectedPosition) {
		mtitle.setText(bean.getTitle());
		mdesc.setText(bean.getDescription());
		if(bean.getPrice()!=null){
			// The price is followed directly by the currency with no space, e.g. price 12 and
			// currency "€" give "12€". The string resource replaces the literal whenever a context
			// is present.
			String currency = "€";
			if(getContext() != null)
				currency = getContext().getString(R.string.currency);
			mprice.setText(bean.getPrice() + currency);
		} else {
			mprice.setText("");
		}
	}

	@OnClick(R.id.resto_menu_item_layout)
	void itemClick(){
		new AlertDialog.Builder(getContext())
				.setTitle(mtitle.getText())
				.setMessage(mdesc.getText() + "\n" + mprice.getText())
				.show();
	}
}
