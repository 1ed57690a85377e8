/*
 * Lists coupons under a multi-select sector filter, with pull-to-refresh, and opens a detail
 * fragment on tap. The loaded data, sector names and filter flags are static, so a recreated view
 * reuses them instead of reloading. refreshDatas loads through Datas; its callback stores the
 * result, updates the spinner, and calls setDatas, which filters and sorts the current coupons
 * into the list adapter. Changing the filter reloads without bypassing the cache, and pulling to
 * refresh reloads with the cache bypassed.
 */
package com.pritalia.ui.fragment.couponing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Coupon;
import com.pritalia.datas.bean.CouponingDatas;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.CouponingItemView;
import com.pritalia.ui.component.MultiSpinner;
import com.pritalia.ui.fragment.common.URContainerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CouponingFragment extends URContainerFragment {

	private final static String ANALYTICS_JOB_NAME = "Refresh Coupons Offres";
	
	/**
	 * Static, so these values outlive the fragment's view and instance; a null _datas means
	 * nothing has been loaded, which shows the loader and triggers a load.
	 */
	private static CouponingDatas _datas;
	private static List<String> _secteurActiviteList;
	/**
	 * One flag per sector name; setDatas treats index 0 as the entry that selects every coupon.
	 */
	private static boolean[] _selectedFilters = null;

	private Handler _handler = new Handler();

	private SwipeRefreshLayout _refreshLayout;
	private MultiSpinner _spinner;
	private ListView _lv;
	private ListBaseAdapter<CouponingItemView, Coupon> _lvAdapter;
	/**
	 * Saved in onPause, restored once when the view is rebuilt with existing data, then cleared.
	 */
	private Parcelable _lvstate;

	@Override
	protected void afterSetContentView() {

		if (_datas == null) {
			showLoader();
		}

		List<String> spinLs;
		if (_secteurActiviteList == null) {
			spinLs = new ArrayList<String>();
		} else {
			spinLs = _secteurActiviteList;
		}
		_spinner = (MultiSpinner) findViewById(R.id.multi_spinner);
		_spinner.setItems(spinLs, _selectedFilters, new MultiSpinner.MultiSpinnerListener() {
					@Override
					public void onItemsSelected(boolean[] selected) {
						_selectedFilters = selected;
						refreshDatas(false);
					}
				});

		_lv = (ListView) findViewById(R.id.couponing_listView);

		_refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		_refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
		_refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshDatas(true);
			}
		});

		// Starts empty when nothing is loaded yet, otherwise with the already filtered and sorted
		// coupons.
		_lvAdapter = new ListBaseAdapter<CouponingItemView, Coupon>(_datas == null ? new ArrayList<Coupon>() : _datas.getCurrentCoupons()) {
				@Override
				public CouponingItemView buildElementView(Context ctx) {
					return new CouponingItemView(ctx);
				}
			 };
		_lv.setAdapter(_lvAdapter);

		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() != null) {
					launchCouponingDetailFrag(position);
				}
			}
		});

		// Data is loaded only the first time; later views restore the previous scroll position
		// instead.
		if (_datas == null) {
			refreshDatas(false);
		} else {
			if (_lvstate != null) {
				_lv.onRestoreInstanceState(_lvstate);
			}
		}
		
		_lvstate = null;
	}

	private void setDatas() {

		// Flags are reset when absent or when the sector count changed, to all false except index
		// 0, which means all coupons. Example: 4 sectors becoming 5 gives [true, false, false,
		// false, false].
		if (_selectedFilters == null || _selectedFilters.length != _datas.getSecteursActiviteList(getActivity()).size()) {
			_selectedFilters = new boolean[_datas.getSecteursActiviteList(getActivity()).size()];
			_selectedFilters[0] = true;
		}
		
		int cptSelected = 0;
		boolean allSelected = _selectedFilters[0];
		for (int i = 0; i < _selectedFilters.length; i++) {
			if (_selectedFilters[i]) {
				cptSelected++;
			}
		}
		
		// All coupons are shown when index 0 is set or nothing is selected. Otherwise the coupons
		// of each selected sector from index 1 on are concatenated; for example, flags [false,
		// true, false, true] yield sector 1's coupons followed by sector 3's.
		if (allSelected || cptSelected == 0) {
			_datas.setCurrentCoupons(_datas.getCoupons());
		} else {
			List<Coupon> currentCoupons = new ArrayList<Coupon>();
			for (int i = 1; i < _selectedFilters.length; i++) {
				if (_selectedFilters[i]) {
					currentCoupons.addAll(_datas.findCouponOffresBySecteurActivite(_secteurActiviteList.get(i)));
				}
			}
			_datas.setCurrentCoupons(currentCoupons);
		}
		
		// Sorts the current list in place by brand name, ignoring case, before it reaches the
		// adapter.
		Collections.sort(_datas.getCurrentCoupons(), new Comparator<Coupon>() {
			@Override
			public int compare(Coupon coupon, Coupon t1) {
				return coupon.getEnseigne().compareToIgnoreCase(t1.getEnseigne());
			}
		});
		
	
		_lvAdapter.setDatas(_datas.getCurrentCoupons());
		
	}

	/**
	 * bypassCache is true only for pull-to-refresh, and only then is the analytics job timed
	 * around the load.
	 */
	private void refreshDatas(final boolean bypassCache) {
		Log.e("", "TIME3: " + System.currentTimeMillis());
		if (bypassCache) {
			Utils.logJobBegin(getActivity(), ANALYTICS_JOB_NAME);
		}

		Datas.getInstance().loadCouponsDatas(getActivity(), new DataCallback<CouponingDatas>() {
					@Override
					public void dataLoaded(CouponingDatas datas) {
						// The callback may arrive after the fragment is detached, in which case
						// nothing is touched.
						if (isAdded()) {
							// A null or empty result shows the error view and keeps any previous
							// data.
							if (datas != null && Utils.isNotEmptyList(datas.getCoupons())) {
								_datas = datas;
								_secteurActiviteList = _datas.getSecteursActiviteList(getActivity());
								_spinner.updateItems(_secteurActiviteList);
								
								setDatas();
								
							} else {
								showErrorView();
							}
	
							if (bypassCache) {
								Utils.logJobEnd(getActivity(), ANALYTICS_JOB_NAME);
							}
	
							// The refresh indicator and loader are cleared whether the load
							// succeeded or failed.
							_refreshLayout.setRefreshing(false);
	
							removeLoader();
						}
					}
				}, bypassCache);
	}

	@Override
	public void onPause() {
		
		super.onPause();
		
		_lvstate = _lv.onSaveInstanceState();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		final ListView lv = (ListView) findViewById(R.id.couponing_listView);
		// The adapter is detached only after the slide duration plus 100 ms, so the list stays
		// filled during the exit transition.
		_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				lv.setAdapter(null);
			}
		}, getResources().getInteger(R.integer.fragment_slide_duration) + 100);
	}
	
	/**
	 * The index is the position in the filtered, sorted list shown, and it is passed with the
	 * whole data object.
	 */
	private void launchCouponingDetailFrag(final int selectedIndex) {
		URContainerFragment detailFrag = new CouponingDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("COUPONING_INDEX_KEY", selectedIndex);
		bundle.putSerializable("COUPONING_DATAS_KEY", _datas);
		detailFrag.setArguments(bundle);
		((ContainerActivity) getActivity()).changeMainFragment(detailFrag, true, true);
	}

	
	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_couponing;
	}
	
}
