/*
 * Shows a category's name and how many stores or restaurants it holds, with the text from a
 * plurals resource so the words agree with the number. The type given when the view is built
 * decides which list of the category is counted.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Categorie;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

/**
 * Category row: its name and how many stores (type 0) or restaurants (type 1) it holds.
 */
public class CategorieItemView extends LinearLayout implements GenericListElementView<Categorie> {

	private static final int TYPE_BOUTIQUES = 0;
	private static final int TYPE_RESTAURANTS = 1;

	/**
	 * Any type other than 1 counts stores.
	 */
	private final int _type;
	private TextView _txtTitle = null;
	private TextView _txtCount = null;

	public CategorieItemView(Context context, int type) {
		super(context);
		_type = type;
		inflate(context, R.layout.categorie_item, this);
		_txtTitle = (TextView) findViewById(R.id.categorie_item_txtTitle);
		_txtCount = (TextView) findViewById(R.id.categorie_item_txtCount);
	}

	@Override
	public void bind(Categorie bean, int position, int selectedPosition) {
		_txtTitle.setText(bean.getName());
		int count;
		int plural;
		if (_type == TYPE_RESTAURANTS) {
			// A null list counts as 0.
			count = bean.getRestaurants() != null ? bean.getRestaurants().size() : 0;
			plural = R.plurals.categorie_nb_restaurants;
		} else {
			count = bean.getBoutiques() != null ? bean.getBoutiques().size() : 0;
			plural = R.plurals.categorie_nb_boutiques;
		}
		// count is passed twice: once to choose the plural form and once to fill the number in, so
		// 1 and 3 give different wordings.
		_txtCount.setText(getResources().getQuantityString(plural, count, count));
	}

}
