/*
 * Shows an alphabetic shop list in one of two modes, chosen by the "CATEGORIE" argument. With a
 * Categorie, it shows that category's shops, hides the filter field, and pull-to-refresh only
 * stops the spinner. Without one, it asks ContainerActivity for the full shop list. It then loads
 * actualités and tags each shop with the id of a matching actualité with event code "15050". The
 * result goes to the adapter and to the shared search list, and a text filter narrows the list by
 * name. A click opens a restaurant or boutique detail screen using the store id and name. The
 * nested adapter keeps the unfiltered list and reapplies the current filter whenever data changes.
 */
package com.pritalia.ui.fragment.boutiques;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.bean.BoutiqueSummary;
import com.pritalia.datas.bean.Boutiques;
import com.pritalia.datas.bean.Categorie;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.AlphabeticListAdapter;
import com.pritalia.ui.component.BoutiqueSummaryItemView;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantDetailFragment;
import com.pritalia.ui.utils.ArcMenuUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BoutiquesAlphabeticalFragment extends PagerFragment {

	private static Logger logger = Logger
			.getLogger(BoutiquesAlphabeticalFragment.class);

	ListView _lv = null;
	EditText _etxtFilter = null;
	AlphabeticBoutiquesAdapter _lvAdapter = null;
	SwipeRefreshLayout _refreshLayout;
	Context _context;

	public BoutiquesAlphabeticalFragment() {
	}

	public BoutiquesAlphabeticalFragment(Context context) {
		_context = context;
	}

	@Override
	public String getPagerTitle() {
		// With the no-argument constructor _context is null, so the attached activity supplies the
		// string instead.
		return (_context != null ? _context : getActivity()).getString(R.string.boutique_menu_boutiques);
	}

	@Override
	public String getTitle(Context ctx) {
		// In category mode the title is the category's name.
		return categorie == null ? super.getTitle(ctx) : categorie.getName();
	}

	@Override
	protected String getCapptainActivityName() {
		return "Shop List / a-z";
	}

	/**
	 * Set only in category mode, in afterSetContentView; getTitle reads it.
	 */
	private Categorie categorie = null;

	@Override
	protected void afterSetContentView() {

		Bundle args = getArguments();
		// The loader is shown only in full-list mode; in category mode the data is already in the
		// arguments.
		if (args == null || args.get("CATEGORIE") == null) {
			showLoader();
		}
		_etxtFilter = (EditText) findViewById(R.id.list_filter);
		_lv = (ListView) findViewById(R.id.boutiques_list_lv);
		_refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		_refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);

		_lvAdapter = new AlphabeticBoutiquesAdapter(getActivity(),
				new ArrayList<BoutiqueSummary>());
		_lv.setAdapter(_lvAdapter);

		if (ContainerActivity.isUserConnected()) {
			ArcMenuUtils.fadeIn();
			_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						ArcMenuUtils.fadeIn();
					} else {
						ArcMenuUtils.fadeOut();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}

		if (args != null && args.get("CATEGORIE") != null) {
			this.categorie = (Categorie) args
					.get("CATEGORIE");
			_lvAdapter.updateDatas(this.categorie.getBoutiques());
			_refreshLayout
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// Nothing is reloaded in category mode; the spinner is simply stopped.
							_refreshLayout.setRefreshing(false);
						}
					});
			_etxtFilter.setVisibility(View.GONE);

		} else {
			_refreshLayout
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							refreshData(true);
						}
					});
			_etxtFilter.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Every edit refilters from the adapter's unfiltered list, so deleting
					// characters widens the result again.
					_lvAdapter.filter(s.toString());
				}
			});
			// The first load may use cached data; a pull-to-refresh passes true to bypass the
			// cache.
			refreshData(false);
		}

		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Object o = _lv.getItemAtPosition(position);
				if (o != null && o instanceof BoutiqueSummary) {

					String txt = _etxtFilter.getText().toString();
					// The search term is logged only in full-list mode, where the filter is
					// visible, and only when it is not empty.
					if (_etxtFilter.getVisibility() == View.VISIBLE
							&& txt.length() > 0) {
						Utils.logEvent(view.getContext(), "Search Shop", "Term",
								txt);
					}
					BoutiqueSummary btq = (BoutiqueSummary) o;
					URContainerFragment fragment;
					// Restaurants and other shops open different detail screens; both get the same
					// STORE_ID and STORE_NAME arguments.
					if (btq.isRestaurant()) {
						fragment = new RestaurantDetailFragment();
					} else {
						fragment = new BoutiqueDetailFragment();
					}
					Bundle args = new Bundle();
					args.putInt("STORE_ID", btq.getId());
					args.putString("STORE_NAME", btq.getName());

					fragment.setArguments(args);
					((ContainerActivity) getActivity()).changeMainFragment(
							fragment, true, true);

				}
			}
		});
	}

	/**
	 * On failure it stops the spinner, removes the loader and shows a toast if still attached. On
	 * success it hands off to loadActusBoutiques, which removes the loader itself.
	 */
	private void refreshData(boolean bypassCache) {
		((ContainerActivity) getActivity()).getBoutiquesList(
				new DataAndErrorCallback<Boutiques>() {

					@Override
					public void dataLoadingFailed(boolean isInternetConnected,
							String errorMessage) {
						_refreshLayout.setRefreshing(false);
						removeLoader();
						if (getActivity() != null) {
							android.widget.Toast.makeText(getActivity(), R.string.data_loading_error,
									android.widget.Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void dataLoaded(final Boutiques elt) {
						_refreshLayout.setRefreshing(false);
						if (getActivity() != null && elt != null
								&& elt.getBoutiques() != null) {
							loadActusBoutiques(
									new ArrayList<BoutiqueSummary>(elt
											.getBoutiques().values()),
									_lvAdapter);
						}
					}
				}, bypassCache);
	}

	private void loadActusBoutiques(
			final ArrayList<BoutiqueSummary> boutiques,
			final AlphabeticBoutiquesAdapter lvAdapter) {
		Datas.getInstance().loadActualites(getActivity(),
				new DataCallback<Actualites>() {
					@Override
					public void dataLoaded(final Actualites actus) {
						// Results that arrive after the fragment was detached are dropped.
						if (!BoutiquesAlphabeticalFragment.this.isAdded()) {
							return;
						}
						ArrayList<BoutiqueSummary> listBoutiques = new ArrayList<BoutiqueSummary>();
						Actualites listActusFid = new Actualites();
						if (actus != null) {
							for (Actualite actu : actus) {
								// Only actualités with event code "15050" are kept for tagging
								// shops.
								if ("15050"
										.equals(actu.getEventCode())) {
									listActusFid.add(actu);
								}
							}
						}
						if (boutiques != null && listActusFid != null) {
							for (BoutiqueSummary boutique : boutiques) {
								// Each shop is checked against every kept actualité; if several
								// share its store id, the last one wins. The actualité id must be
								// numeric text for Integer.parseInt.
								for (Actualite actu : listActusFid) {
									if (actu.getStoreId() == boutique.getId()) {
										boutique.setIdActu(Integer
												.parseInt(actu.getId()));
									}
								}
								// Every shop is added, tagged or not, so the adapter always gets
								// the full set.
								listBoutiques.add(boutique);
							}
						}
						lvAdapter.updateDatas(listBoutiques);

						// store the boutique list for use in search engine
						ContainerActivity activity = (ContainerActivity) getActivity();

						// The same list also feeds the shared search rows in ContainerActivity.
						ContainerActivity.getSearchRowList().addBoutiques(
								listBoutiques);

						removeLoader();
					}
				}, false);
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_boutiques_list_alpha;
	}

	private static class AlphabeticBoutiquesAdapter extends
			AlphabeticListAdapter<BoutiqueSummaryItemView, BoutiqueSummary> {

		/**
		 * baseList is the unfiltered data; filter is the last filter text, lower-cased when not
		 * empty.
		 */
		private List<BoutiqueSummary> baseList = null;
		private String filter = null;

		private AlphabeticBoutiquesAdapter(Context ctx,
				List<BoutiqueSummary> objects) {
			super(ctx, objects);
			baseList = objects;
		}

		@Override
		protected String getText(BoutiqueSummary obj) {
			return obj.getName();
		}

		@Override
		public BoutiqueSummaryItemView buildElementView(Context ctx) {
			return new BoutiqueSummaryItemView(ctx);
		}

		@Override
		public void updateDatas(List<BoutiqueSummary> objects) {
			// Replacing the data reapplies the stored filter, so a refresh keeps the user's
			// current search.
			baseList = objects;
			filter(filter);
		}

		public void filter(String filter) {
			this.filter = filter;
			// A null or empty filter shows the whole base list unchanged.
			if (!TextUtils.isEmpty(this.filter)) {
				this.filter = this.filter.toLowerCase();
				List<BoutiqueSummary> boutiquesFiltered = new ArrayList<BoutiqueSummary>();
				for (BoutiqueSummary boutique : baseList) {
					if (boutique.getName().toLowerCase()
							.contains(this.filter)) {
						boutiquesFiltered.add(boutique);
					}
				}
				// Sorts matches by where the text first appears in the name: for "ar", "Arco"
				// (index 0) comes before "Bar" (index 1). Collections.sort is stable, so ties keep
				// the base list order.
				final String occurence = filter.toLowerCase();
				// closest match position first
				Collections.sort(boutiquesFiltered,
						new Comparator<BoutiqueSummary>() {
							@Override
							public int compare(BoutiqueSummary obj1,
									BoutiqueSummary obj2) {
								return Integer.valueOf(
										obj1.getName().toLowerCase()
												.indexOf(occurence))
										.compareTo(Integer.valueOf(obj2
												.getName().toLowerCase()
												.indexOf(occurence)));
							}
						});
				super.updateDatas(boutiquesFiltered, false);
			} else {
				super.updateDatas(baseList);
			}
		}
	}

}
