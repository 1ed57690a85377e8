/*
 * Inflates the search layout into this LinearLayout and exposes its text field, which
 * clearSearchField empties.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pritalia.R;

/**
 * Search field shown in the action bar while searching.
 */
public class CustomSearchView extends LinearLayout {

	private EditText searchField;

	public CustomSearchView(Context context) {
		super(context);
		// With this as root, the layout's views become children, so findViewById finds the field.
		inflate(context, R.layout.custom_search_view, this);
		searchField = (EditText) findViewById(R.id.search_field);
	}

	public EditText getSearchField() {
		return searchField;
	}

	public void clearSearchField() {
		searchField.setText("");
	}
}
