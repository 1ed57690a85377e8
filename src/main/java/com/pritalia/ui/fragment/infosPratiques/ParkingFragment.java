/*
 * Shows the parking list in a ListView with pull-to-refresh. afterSetContentView shows the loader,
 * attaches an adapter over an empty list, then calls refreshParkings, which also serves every
 * swipe. Each load is wrapped in analytics begin/end calls and ends by stopping the spinner and
 * removing the loader.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Parking;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.ParkingItemView;
import com.pritalia.ui.fragment.common.URContainerFragment;

import java.util.ArrayList;
import java.util.List;

public class ParkingFragment extends URContainerFragment {

	private static String ANALYTICS_JOB_NAME = "Refresh Parking";

	private ListBaseAdapter<ParkingItemView, Parking> _lvAdapter;
	private ListView _lv;
	private SwipeRefreshLayout _refreshLayout;
	
	
	@Override
	public String getTitle(Context ctx) {
		return getString(R.string.infosPratiques_parking_titre);
	}
	
	
	@Override
	protected void afterSetContentView() {
		showLoader();
		
		_lv = (ListView) findViewById(R.id.parking_listView);
		_refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);

		_refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
		_refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshParkings();
			}
		});
		
		// The adapter starts empty so the list can be attached before any data arrives; each row
		// is a new ParkingItemView.
		_lvAdapter = new ListBaseAdapter<ParkingItemView, Parking>(new ArrayList<Parking>()){
			@Override
			public ParkingItemView buildElementView(Context ctx) {
				return new ParkingItemView(ctx);
			}
		};
		_lv.setAdapter(_lvAdapter);
		refreshParkings();
	}
	
	
	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_parking;
	}
	
	
	private void refreshParkings() {
		Utils.logJobBegin(getActivity(), ANALYTICS_JOB_NAME);
		Datas.getInstance().loadParking(getActivity(), new DataAndErrorCallback<List<Parking>>() {
			@Override
			public void dataLoaded(List<Parking> elements) {
				// The load can finish after the fragment is detached, when getActivity would
				// return null, so nothing is touched then.
				if (!isAdded())
					return ;
				
				// A null result keeps the rows already shown.
				if (elements != null)
					_lvAdapter.setDatas(elements);
				
				Utils.logJobEnd(getActivity(), ANALYTICS_JOB_NAME);
				
				_refreshLayout.setRefreshing(false);
				removeLoader();
			}
			@Override
			public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
				// Unlike success, this path does not check isAdded and never logs the job end.
				_refreshLayout.setRefreshing(false);
				removeLoader();
				showErrorView();
			}
		});
	}
}
