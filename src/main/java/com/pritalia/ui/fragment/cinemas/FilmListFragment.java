/*
 * Shows the cinema's film list, with this week's releases first, then a separator row, then older
 * films, under a header with the cinema logo and zone and above a contact footer. Films come from
 * the shared data layer: from cache on first display, or bypassing it on pull-to-refresh. The
 * loaded list and the scroll state saved in onPause are kept in fields, so a recreated view reuses
 * them instead of reloading. The cinema location found while loading cinema info is passed on to
 * each detail page.
 */
package com.pritalia.ui.fragment.cinemas;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.URConfig;
import com.pritalia.datas.bean.Boutique;
import com.pritalia.datas.bean.Film;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.FilmItemView;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.common.URReloadableFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FilmListFragment extends URReloadableFragment

{

	private ListView _lv;
	private View _header;
	/**
	 * Scroll state saved in onPause. It is restored once and then cleared, so a later reload does
	 * not jump back to it.
	 */
	private Parcelable _lvstate;
	private ListBaseAdapter _lvAdapter;
	/**
	 * The last loaded list, including the separator. Null means nothing has loaded yet, which
	 * triggers the loader and a load.
	 */
	private List<Film> _movies;
	private String _cineLocation;
	private SwipeRefreshLayout _refreshLayout;

	@Override
	protected String getCapptainActivityName() {
		return "Movie list";
	}

	@Override
	protected void afterSetContentView() {
		if (_movies == null) {
			showLoader();
		}
		_lv = (ListView) findViewById(R.id.listView);
		_refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		_refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
		_refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDatas(true);
			}
		});

		// After view recreation, the adapter starts from the previously loaded films.
		List<Film> elements;
		if (_movies == null)
			elements = new ArrayList<Film>();
		else
			elements = _movies;
		_lvAdapter = new ListBaseAdapter<FilmItemView, Film>(elements) {

			@Override
			public FilmItemView buildElementView(Context ctx) {
				return new FilmItemView(ctx);
			}
		};
		_header = View.inflate(getActivity(), R.layout.fragment_film_listheader, null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		_lv.addHeaderView(_header);
		_lv.addFooterView(View.inflate(getActivity(), R.layout.fragment_actudetailemptyfooter, null));
		_lv.setAdapter(_lvAdapter);
		getCinemaInfos();
		// With data already present, only the scroll position is restored. Otherwise the restore
		// waits for the load callback.
		if (_movies == null) {
			loadDatas(false);
		} else if (_lvstate != null) {
			_lv.onRestoreInstanceState(_lvstate);
		}
		_lvstate = null;

		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Film selectedMovie = null;
				try {
					// The film is read from the row's tag rather than from the position, because
					// the header shifts positions by one. Rows whose tag is not a Film are
					// ignored.
					selectedMovie = (Film) view.getTag();
				} catch (Exception e) {
				}

				// The dummy separator row carries no real film, so taps on it do nothing.
				if (selectedMovie == null || selectedMovie.getFilmId().equals("SEPARATOR"))
					return;

				URContainerFragment detailFrag = new FilmDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("MOVIE_KEY", selectedMovie);
				if (_cineLocation != null){
					bundle.putSerializable("CINE_LOCATION_KEY", _cineLocation);
				}
				detailFrag.setArguments(bundle);

				((ContainerActivity) getActivity()).changeMainFragment(
						detailFrag, true, true);
			}
		});
	}

	@Override
	protected void loadDatas(boolean bypassCache) {
		Datas.getInstance().loadFilms(this.getActivity(),
				new DataCallback<List<Film>>() {

					public void dataLoaded(List<Film> data) {
						if (isAdded()) {
							if (data == null) {
								removeLoader();
								showErrorView();
							} else {
								List<Film> weekfilms = new ArrayList<Film>();
								List<Film> oldfilms = new ArrayList<Film>();
								for (int i = 0; i < data.size(); i++) {
									if (data.get(i).isReleasedThisWeek())
										weekfilms.add(data.get(i));
									else
										oldfilms.add(data.get(i));
								}

								// Seperateur
								Film f = new Film();
								f.setFilmId("SEPARATOR");

								if (weekfilms.size() > 0)
									_header.findViewById(R.id.WeekOutTextView).setVisibility(View.VISIBLE);

								weekfilms.add(f);
								weekfilms.addAll(oldfilms);
								_movies = weekfilms;
								_lvAdapter.setDatas(weekfilms);
								// Scroll state is restored only after the adapter has rows to
								// scroll over.
								if (_lvstate != null) {
									_lv.onRestoreInstanceState(_lvstate);
								}
								_lvstate = null;
								_refreshLayout.setRefreshing(false);
								removeLoader();
							}
						}
					}
				}, bypassCache);

	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_film_list;
	}

	@Override
	public void onPause() {
		super.onPause();
		_lvstate = ((ListView) findViewById(R.id.listView)).onSaveInstanceState();
	}

	private void getCinemaInfos(){
		// A cinema ID of zero or below means the centre has no cinema. In that case the logo, zone
		// and footer are hidden and no cinema data is loaded.
		if(URConfig.getInstance(getActivity()).getCentre().getCinemaId() <= 0){
			findViewById(R.id.LogoImageView).setVisibility(View.GONE);
			findViewById(R.id.zoneTextView).setVisibility(View.GONE);
			findViewById(R.id.optionfooter).setVisibility(View.GONE);
		}else{
			Datas.getInstance().loadCinema(this.getActivity(),new DataCallback<Boutique>(){
						@Override
						public void dataLoaded(Boutique elt) {
							if(isAdded()){
								updateCinemaInfosUI(elt); 
							} 
						}
					}, false);
		}
	}

	private void updateCinemaInfosUI(Boutique cinema){
		if(cinema != null){
			// Cine zone
			if(TextUtils.isEmpty(cinema.getLevel()) && TextUtils.isEmpty(cinema.getArea())) 
				((TextView) findViewById(R.id.zoneTextView)).setVisibility(View.GONE); 
			String txtNiveauZone = Utils.getLevelAndZoneLabel(getActivity(),cinema.getLevel(),cinema.getArea());

			if (!TextUtils.isEmpty(txtNiveauZone))
				((TextView) findViewById(R.id.zoneTextView)).setText(txtNiveauZone);

			// Directions and Phone
			if(!Utils.isStringEmpty(cinema.getLocation())){
				// Stored so that FilmDetailFragment can offer directions too.
				_cineLocation = cinema.getLocation();
				((OptionFooterView) findViewById(R.id.optionfooter)).showDirectionsButton();
				((OptionFooterView) findViewById(R.id.optionfooter)).setDirectionClickInfos(cinema.getLocation(),null);
			}

			if(!Utils.isStringEmpty(cinema.getPhone())){
				((OptionFooterView) findViewById(R.id.optionfooter)).showPhoneButton();				
				((OptionFooterView) findViewById(R.id.optionfooter)).setPhoneClickInfos(cinema.getPhone());
			}
			
			// Logo
			ImageView imgView = (ImageView) findViewById(R.id.LogoImageView);
			if(imgView != null){
				// The first visual is preferred. The logos string is used only when there are no
				// visuals.
				if(cinema.getVisuals() != null && !cinema.getVisuals().isEmpty()){
					ImageUtils.loadImageIntoView(getActivity(), imgView, cinema
							.getVisuals().get(0));
				}else if(StringUtils.isNotEmpty(cinema.getLogos())){
					ImageUtils.loadImageIntoView(getActivity(), imgView,cinema.getLogos());
				}
			}
		}
	}

}
