/*
 * Shows one pager tab that lists either news or promotions. The type is read from the arguments
 * and mapped to an event code, "50" or "1100". That code filters the loaded actualités and picks
 * the analytics screen name. afterSetContentView builds the list, wires pull-to-refresh and item
 * clicks, and then calls loadFlux. loadFlux loads every actualité through Datas, removes outdated
 * ones, keeps those with the tab's event code and hides the loader. A click opens
 * ActuDetailFragment; on the promotions tab it first requests the shop list to log an analytics
 * event.
 */
package com.pritalia.ui.fragment.boutiques;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.ActuItemView;
import com.pritalia.ui.fragment.actus.ActuDetailFragment;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ArcMenuUtils;

import java.util.ArrayList;
import java.util.List;

public class BoutiquesActusFragment extends PagerFragment {

	public final static String ANALYTICS_ACTIVITY_NAME_ACTUS = "Shop List / New";
	public final static String ANALYTICS_ACTIVITY_NAME_PROMOS = "Shop List / Promo";
	private static final Logger logger = Logger
			.getLogger(BoutiquesActusFragment.class);

	public static int TYPE_NEWS = 0;
	public static int TYPE_PROMO = 1;

	private int type = TYPE_NEWS;
	/**
	 * The default "50" matches the default type TYPE_NEWS; applyType keeps the two in step.
	 */
	private String eventCode = "50";
	private SwipeRefreshLayout _refreshLayout;
	private ListView _lv = null;
	/**
	 * The full collection from the last load, null until the first load arrives; it is handed
	 * unfiltered to the detail screen.
	 */
	private Actualites _actus;
	/**
	 * Set by the two-argument constructor, or from the activity in onCreate; getPagerTitle needs
	 * it.
	 */
	Context _context;

	public BoutiquesActusFragment() {
	}

	/**
	 * Stores the type in the arguments so it survives recreation through the no-argument
	 * constructor. It also applies the type at once, so the title is correct before onCreate runs.
	 */
	public BoutiquesActusFragment(Context context, int type) {
		_context = context;
		Bundle args = new Bundle();
		args.putInt("TYPE_KEY", type);
		setArguments(args);
		applyType(type);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the type from the arguments before the superclass runs. A missing key falls
		// back to TYPE_NEWS.
		if (getArguments() != null) {
			applyType(getArguments().getInt("TYPE_KEY", TYPE_NEWS));
		}
		super.onCreate(savedInstanceState);
		if (_context == null) {
			_context = getActivity();
		}
	}

	/**
	 * Any value other than TYPE_PROMO is treated as news, with code "50".
	 */
	private void applyType(int type) {
		if (type == TYPE_PROMO) {
			this.type = TYPE_PROMO;
			eventCode = "1100";
		} else {
			this.type = TYPE_NEWS;
			eventCode = "50";
		}
	}

	@Override
	public String getPagerTitle() {
		return type == TYPE_NEWS ? _context.getString(R.string.boutique_menu_news) : _context.getString(R.string.boutique_menu_promos);
	}

	@Override
	protected String getCapptainActivityName() {
		return eventCode.equals("1100") ? ANALYTICS_ACTIVITY_NAME_PROMOS : ANALYTICS_ACTIVITY_NAME_ACTUS;
	}

	private ListBaseAdapter<ActuItemView, Actualite> _lvAdapter;

	@Override
	protected void afterSetContentView() {

		// The loader stays visible until a load returns data; loadFlux removes it.
		showLoader();
		
		_lv = (ListView) findViewById(R.id.boutiques_list_actus_lv);
		
		_refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		_refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
		_refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadFlux();
			}
		});

		List<Actualite> list = new ArrayList<Actualite>();

		_lvAdapter = new ListBaseAdapter<ActuItemView, Actualite>(list) {
			@Override
			public ActuItemView buildElementView(Context ctx) {
				return new ActuItemView(ctx);
			}

		};

		_lv.setAdapter(_lvAdapter);

		// The arc menu is only managed for a connected user: it fades in when scrolling stops and
		// fades out while the list moves.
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

		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				final Object o = _lv.getItemAtPosition(position);
				if (o != null && o instanceof Actualite) {

					final Actualite actualite = (Actualite) o;

					Log.d("ActusFragment", "actu cliquée : "
							+ actualite.getTitle());
					if (getActivity() != null) {

						// This branch runs for promotions only. The shop list is fetched
						// asynchronously just to log the click, so opening the detail screen below
						// does not wait for it.
						if (eventCode == "1100") {
							((ContainerActivity) getActivity())
									.getBoutiquesList(
											new DataAndErrorCallback<Boutiques>() {

												@Override
												public void dataLoadingFailed(
														boolean isInternetConnected,
														String errorMessage) {

												}

												@Override
												public void dataLoaded(
														Boutiques elt) {

													// Looks up the shop by the item's store id. If the
													// shop is missing or has no categories, the literal
													// text "null" is logged as the category.
													BoutiqueSummary boutique = elt.getBoutiques().get(actualite.getStoreId());
													String boutiqueCatName = "null";
													if(boutique != null && boutique.getCategories() != null && boutique.getCategories().size() > 0){
														boutiqueCatName = boutique.getCategories().get(0).getName();
													}
																										
													Utils.logEvent(
															_lv.getContext(),
															"Click on promos",
															"Name",
															actualite.getStoreName(),
															"Category",
															boutiqueCatName); 
												}
											}, false);

						}
						// The detail screen gets the clicked item and the whole loaded collection,
						// not only the filtered entries shown in this tab.
						URContainerFragment detailFrag = new ActuDetailFragment();
						Bundle bundle = new Bundle();
						bundle.putSerializable(
								"ACTU_KEY", actualite);
						// also give the actus list

						bundle.putSerializable(
								"ACTULIST_KEY", _actus);

						detailFrag.setArguments(bundle);
						((ContainerActivity) getActivity())
								.changeMainFragment(detailFrag, true,
										true);
					}
				}

			}
		});

		loadFlux();
	}

	private void loadFlux() {

		Datas.getInstance().loadActualites(getActivity(),
				new DataCallback<Actualites>() {
					@Override
					public void dataLoaded(final Actualites elements) {
						// The callback can arrive after the fragment was detached; updates are
						// skipped then. When data is null the spinner stops, but the loader stays.
						if (BoutiquesActusFragment.this.isAdded()) {
							_refreshLayout.setRefreshing(false);
							if (getActivity() != null && elements != null) {
								_actus = elements;
								// Outdated entries are removed from the shared collection first,
								// then only entries with this tab's event code go to the adapter.
								_actus.removeOutdatedActus();
								_lvAdapter.setDatas(_actus
										.findEventsWithEventCode(eventCode));
								removeLoader();
							}
						}
					}
				}, false);

	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_boutiques_list_actus;
	}

}
