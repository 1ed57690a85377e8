/*
 * Binds a list of elements to rows built by the subclass, each of which implements
 * GenericListElementView. Each row gets its element, its position and the adapter's one selected
 * position when bound, so rows can mark themselves selected. The list is kept by reference and a
 * null list becomes an empty one, so count and item lookups need no null checks.
 */
package com.pritalia.ui.common.genericlistadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are views built by the subclass and bound to one element each. It keeps
 * a selected position (-1 for none) that each row receives when bound.
 */
public abstract class ListBaseAdapter<V extends View & GenericListElementView<T>, T> extends BaseAdapter {

	private List<T> datas;
	private int selectedPosition = -1;

	public ListBaseAdapter(List<T> datas) {
		// The caller's list is kept, not copied, so removeItem changes it too.
		this.datas = datas != null ? datas : new ArrayList<T>();
	}

	public abstract V buildElementView(Context ctx);

	/**
	 * A null list empties the adapter.
	 */
	public void setDatas(List<T> datas) {
		this.datas = datas != null ? datas : new ArrayList<T>();
		notifyDataSetChanged();
	}

	/**
	 * Gives back the live list, not a copy.
	 */
	public List<T> getDatas() {
		return datas;
	}

	public void setSelectedPosition(int position) {
		setSelectedPosition(position, true);
	}

	/**
	 * With refresh false, the rows are not rebound until the next refresh.
	 */
	public void setSelectedPosition(int position, boolean refresh) {
		// The value is not checked against the row count; -1 clears the selection.
		selectedPosition = position;
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * An out-of-range position does nothing. The rows are not redrawn here, so call refresh
	 * afterwards.
	 */
	public void removeItem(int position) {
		if (position >= 0 && position < datas.size()) {
			datas.remove(position);
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		V view = (V) convertView;
		if (view == null) {
			// Rows are built with the parent's context.
			view = buildElementView(parent.getContext());
		}
		// Runs for new and recycled rows alike, so recycled rows lose the previous element's data.
		view.bind(getItem(position), position, selectedPosition);
		return view;
	}
}
