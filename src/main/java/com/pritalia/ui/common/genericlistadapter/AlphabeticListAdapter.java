/*
 * Turns a list of elements into rows for a sectioned list: a copy of the elements is sorted by
 * text, ignoring case and accents, and a String header with the upper-case initial is put before
 * each new initial. getItemViewType tells headers from elements by their class, and the two view
 * types keep recycled views apart so each kind is only handed back its own. Subclasses give the
 * text through getText and build the element views; headers come from the alphabetic_list_header
 * layout.
 */
package com.pritalia.ui.common.genericlistadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter that sorts its elements by their text and puts a letter header row before each
 * initial. Rows are either a header (a String) or an element, so getItem returns Object.
 */
public abstract class AlphabeticListAdapter<V extends View & GenericListElementView<T>, T> extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ELEMENT = 1;

	private final Context context;
	/**
	 * Mixes header Strings and elements in display order.
	 */
	private final List<Object> rows = new ArrayList<Object>();

	public AlphabeticListAdapter(Context ctx, List<T> objects) {
		this.context = ctx;
		// getText is called here, before a subclass's constructor body has run, so it must not
		// depend on the subclass's own fields.
		updateDatas(objects);
	}

	protected abstract String getText(T obj);

	public abstract V buildElementView(Context ctx);

	public void updateDatas(List<T> objects) {
		updateDatas(objects, true);
	}

	/**
	 * sort true: alphabetical order with letter headers; false: the given order, without headers.
	 */
	public void updateDatas(List<T> objects, boolean sort) {
		rows.clear();
		if (objects != null) {
			// Sorts a copy, so the caller's list keeps its order.
			List<T> elements = new ArrayList<T>(objects);
			if (sort) {
				final Collator collator = Collator.getInstance();
				// PRIMARY compares base letters only, so "éclair" and "Eclair" compare equal, and
				// so do "a" and "A".
				collator.setStrength(Collator.PRIMARY);
				Collections.sort(elements, new Comparator<T>() {
					@Override
					public int compare(T o1, T o2) {
						return collator.compare(textOf(o1), textOf(o2));
					}
				});
			}
			// Headers come from consecutive elements, so each initial gets a header only once when
			// the sort keeps equal initials next to each other.
			String lastLetter = null;
			for (T element : elements) {
				if (sort) {
					// For "Zoo", "apple" and "Éclair", the rows come out as "A", apple, "E",
					// Éclair, "Z", Zoo.
					String letter = initialOf(textOf(element));
					if (!letter.equals(lastLetter)) {
						lastLetter = letter;
						rows.add(letter);
					}
				}
				rows.add(element);
			}
		}
		notifyDataSetChanged();
	}

	private String textOf(T element) {
		String text = getText(element);
		// A null text counts as empty, and so goes under "#".
		return text == null ? "" : text.trim();
	}

	/**
	 * Upper-case initial without accent; anything but a letter goes under "#".
	 */
	private static String initialOf(String text) {
		if (text.length() == 0) {
			return "#";
		}
		// NFD splits "É" into "E" and a combining accent, and the first char keeps only the "E".
		String initial = java.text.Normalizer.normalize(text.substring(0, 1), java.text.Normalizer.Form.NFD)
				.substring(0, 1).toUpperCase();
		// A digit or symbol such as "3" or "(" gives "#".
		return Character.isLetter(initial.charAt(0)) ? initial : "#";
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types so a header view is never recycled into an element row, nor the other way
		// round.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof String ? TYPE_HEADER : TYPE_ELEMENT;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return getItemViewType(position) == TYPE_ELEMENT;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_HEADER) {
			// A recycled view here is always a header, because of the view types.
			TextView header = (TextView) convertView;
			if (header == null) {
				header = (TextView) View.inflate(context, R.layout.alphabetic_list_header, null);
			}
			header.setText((String) rows.get(position));
			return header;
		}
		V view = (V) convertView;
		if (view == null) {
			view = buildElementView(context);
		}
		// -1 means no row is selected; this adapter has no selection.
		view.bind((T) rows.get(position), position, -1);
		return view;
	}
}
