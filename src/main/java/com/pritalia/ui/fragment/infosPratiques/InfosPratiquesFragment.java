/*
 * Builds the practical-information home screen: a menu of navigation rows, the regular opening
 * hours and a small auto-scrolling pager of upcoming exceptional dates. afterSetContentView
 * decides from configuration resources which rows to offer and binds them to a ListView. Clicks
 * are dispatched by each row's drawable id to the launch methods, which swap the
 * ContainerActivity's main fragment or open an external view. Opening hours arrive asynchronously
 * from Datas; the callback fills the hours text, builds the pager adapter and then starts the
 * carousel. The carousel Timer lives with the view and is cancelled in onDestroyView.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Schedule;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.urban.UrbanItineraryFragment;
import com.pritalia.ui.fragment.urban.UrbanMapListFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.HoraireUtils;
import com.pritalia.ui.utils.ResizeTextView;
import com.pritalia.ui.utils.StringUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class InfosPratiquesFragment extends URContainerFragment {

	private static final Logger logger = Logger.getLogger(InfosPratiquesFragment.class);

	/**
	 * Carousel timer, null whenever no carousel runs; launchCaroussel creates one only while this
	 * is null, and onDestroyView cancels and clears it so a later view can start a fresh one.
	 */
	Timer  timer                   = null;
	ViewPager _visualPager;
	DatesExceptionnellesPagerAdapter _datesPagerAdapter;
	/**
	 * One map per menu row, keyed by the adapter's three from keys; it also serves as the lookup
	 * for clicks, so its order must match the list rows.
	 */
	List<Map<String,Object>> aList = new ArrayList<Map<String,Object>>();
	ImageButton btnInfosLegales = null;

	/**
	 * Set in afterSetContentView; the launch methods require both this flag and a non-empty cityId
	 * before opening the urban screens.
	 */
	boolean containsCityId;
	String cityId;


	/****************  Methodes protegees privees ****************/

	@Override
	protected void afterSetContentView() {

		final ListView _lv           = (ListView) findViewById(R.id.infos_pratiques_lv);
		final TextView heures        = (TextView) findViewById(R.id.infos_pratiques_heures);
		final ResizeTextView txtInfos = (ResizeTextView) findViewById(R.id.infos_noms_magasins);

		String fixString = "";
		if (android.os.Build.VERSION.SDK_INT <= 15)
			fixString = "　";
		txtInfos.setText(fixString+getResources().getString(R.string.pritalia_mall_name)+fixString);
		txtInfos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getInformations();
			}
		});

		_visualPager = (ViewPager) findViewById(R.id.info_pratiques_dates_exceptionnelles_pager);
		final CirclePageIndicator _visualPageIndicator = (CirclePageIndicator) findViewById(R.id.info_pratiques_dates_exceptionnelles_indicator);
		btnInfosLegales = (ImageButton) findViewById(R.id.btn_infos_legales);

		cityId = getString(R.string.cityId);
		// The flag is false only when cityId is empty and at least one coordinate is empty. For
		// example, an empty cityId with latitude set and longitude empty gives false, while any
		// non-empty cityId gives true whatever the coordinates. An empty cityId with both
		// coordinates gives true, but the launch methods still take their fallback routes then.
		if (StringUtils.isEmpty(this.cityId) 
				&& (StringUtils.isEmpty(getString(R.string.conf_centre_longitude)) || StringUtils.isEmpty(getString(R.string.conf_centre_latitude)))) {
			containsCityId = false;
		} else {
			containsCityId = true;
		}

		// on ajoute les boutons
		aList.clear();
		// The itinerary row always comes first; aList was just cleared because the field outlives
		// a single call and would otherwise collect duplicate rows.
		aList.add(createElementList(R.drawable.infos_pratiques_bouton_itineraire, R.string.infosPratiques_itineraire_titre, R.string.infosPratiques_itineraire_comment));
		
		if(containsCityId) {
			aList.add(createElementList(R.drawable.infos_pratiques_bouton_transport, R.string.infosPratiques_transport_titre, R.string.infosPratiques_transport_comment));
		} else {
			// -1 means no subtitle: createElementList then leaves the subtitle key out of the map.
			aList.add(createElementList(R.drawable.infos_pratiques_bouton_transport, R.string.infosPratiques_transport_titre, -1));
		}

		aList.add(createElementList(R.drawable.infos_pratiques_bouton_info_trafic, R.string.infosPratiques_infotrafic_titre, -1));

		// has_parking picks exactly one of the parking row and the where-is-my-car row, since both
		// checks read the same boolean.
		Boolean hasParking = getActivity().getResources().getBoolean(R.bool.has_parking);
		if (hasParking) {
			aList.add(createElementList(R.drawable.infos_pratiques_bouton_parking, R.string.infos_pratiques_button_parking_titre, R.string.infos_pratiques_button_parking_sous_titre));
		}
		if(!getResources().getBoolean(R.bool.has_parking)){
			aList.add(createElementList(R.drawable.infos_pratiques_bouton_ou_est_ma_voiture, R.string.infosPratiques_whereIsMyCar_titre, -1));
		}

		String[] from = {"infos_pratiques_button_iv", "infos_pratiques_button_titre", "infos_pratiques_button_sous_titre"};
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), aList, R.layout.fragment_infos_pratiques_button,
				from, new int[]{R.id.infos_pratiques_button_iv, R.id.infos_pratiques_button_titre, R.id.infos_pratiques_button_sous_titre});

		// TextViews receive Spanned values as styled text and anything else as its string form,
		// and returning true stops SimpleAdapter's own text binding. The icon ImageView gets
		// false, so SimpleAdapter binds it itself from the drawable id stored as a String.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {

				boolean result = false;

				if (view instanceof TextView) {
					if (data instanceof Spanned) {
						((TextView) view).setText((Spanned) data);
					} else if(data != null) {
						((TextView) view).setText(String.valueOf(data));
					}
					// A missing subtitle arrives as null: nothing is written, yet the view still
					// counts as bound.
					result = true;
				}
				return result;
			}
		});

		_lv.setAdapter(adapter);
		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows vary with configuration, so the action is chosen by the row's drawable id
				// rather than its position; this relies on every row having a different drawable.
				String ivString = (String) aList.get(position).get("infos_pratiques_button_iv");
				if(ivString.equals(String.valueOf(R.drawable.infos_pratiques_bouton_itineraire))) {
					launchUrbanItinerary();
				} else if(ivString.equals(String.valueOf(R.drawable.infos_pratiques_bouton_transport))) {
					launchUrbanMapList();
				} else if(ivString.equals(String.valueOf(R.drawable.infos_pratiques_bouton_ou_est_ma_voiture))) {
					launchOuEstMaVoiture();
				} else if(ivString.equals(String.valueOf(R.drawable.infos_pratiques_bouton_parking))) {
					launchParking();
				} else if(ivString.equals(String.valueOf(R.drawable.infos_pratiques_bouton_info_trafic))) {
					launchInfoTrafic();
				}
			}
		});

		// on charge les horaires
		Datas.getInstance().loadInfosPratiques(getActivity(), new DataCallback<List<Schedule>>() {
			@Override
			public void dataLoaded(List<Schedule> elements) {
				if (isAdded()) {

					// A null list counts as a server failure: the exceptional dates block is
					// hidden and the hours text is left unchanged.
					if ((getActivity() == null) || (elements == null)) {
						// Problème serveur
						findViewById(R.id.info_pratiques_dates_exceptionnelles_container).setVisibility(View.GONE);
						return;
					}

					final List<Object> datesExceptionnelles = new ArrayList<Object>();
					final List<Schedule> schedulesShown = new ArrayList<Schedule>();

					final StringBuffer heuresSb = new StringBuffer("");
					// Entries without an exception date are the regular hours, one HTML line each;
					// dated entries are kept only when strictly after the current time.
					for (Schedule current: elements) {
						if (current.getExceptionDate() == null) {
							heuresSb.append(HoraireUtils.getHoraireOuverture(current, getResources())+"<br/>");
						} else {
							// filter 
							if (current.getExceptionDate().after(new Date())) {
								schedulesShown.add(current);
							}
						} 
					}
					
					// sort 
					HoraireUtils.sortSchedule(schedulesShown);
					
					// get first 3 and truncate
					for (Schedule schedule : schedulesShown) {
						// Keeps at most three pages: with five upcoming dates, the first three in
						// sorted order are formatted and the other two are dropped.
						if (datesExceptionnelles.size() >= 3) {
							break;
						} else {
							datesExceptionnelles.add(HoraireUtils.getDateExceptionnelle(schedule, getResources()));
						}
					}
					
					heures.setText(Html.fromHtml("<p>"+heuresSb.toString()+"</p>"));

					_datesPagerAdapter = new DatesExceptionnellesPagerAdapter(datesExceptionnelles);
					// Two offscreen pages on each side cover all three possible pages, so no page
					// is destroyed and rebuilt while the carousel cycles.
					_visualPager.setOffscreenPageLimit(2);
					_visualPager.setAdapter(_datesPagerAdapter);
					_visualPageIndicator.setViewPager(_visualPager);

					// The container is made visible only when there is at least one page; with
					// none, its visibility is left as the layout set it.
					if(datesExceptionnelles.size() > 0){
						findViewById(R.id.info_pratiques_dates_exceptionnelles_container).setVisibility(View.VISIBLE);
					}

					// Started only after the adapter exists, because launchCaroussel reads its
					// page count.
					launchCaroussel();
				}

			}
		}, false);

		if(getResources().getBoolean(R.bool.display_infos_legales)) {
			btnInfosLegales.setVisibility(View.VISIBLE);
			btnInfosLegales.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The legal page URL is the centre base URL with a fixed path appended, shown
					// in a WebViewFragment titled like this screen.
					String url = getString(R.string.conf_centre_mobileurl) + getString(R.string.conf_cardi_path_webview_infos_legales);
					((ContainerActivity)getActivity()).changeMainFragment(new WebViewFragment(getTitle(getActivity()), url), true, true);
				}
			});
		}
	}

	/**
	 * Builds one row map: the drawable id as a decimal String, which both the icon binding and
	 * onItemClick read, and the title and subtitle resource texts parsed as HTML. A subtitle of -1
	 * adds no subtitle key.
	 */
	private Map<String, Object> createElementList(int drawable, int titre, int sousTitre) {
		final Map<String,Object> element = new HashMap<String, Object>();
		element.put("infos_pratiques_button_iv", Integer.toString(drawable));
		element.put("infos_pratiques_button_titre",  Html.fromHtml(getResources().getText(titre).toString()));
		if(sousTitre != -1) {
			element.put("infos_pratiques_button_sous_titre", Html.fromHtml(getResources().getText(sousTitre).toString()));
		}
		return element;
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_infos_pratiques;
	}

	public void getInformations(){
		URContainerFragment informationsFrag = new InformationsFragment();
		((ContainerActivity) getActivity()).changeMainFragment(informationsFrag, true, true);
	}

	public void launchOuEstMaVoiture(){
		URContainerFragment detailFrag = new OuEstMaVoitureFragment();
		((ContainerActivity) getActivity()).changeMainFragment(detailFrag, true, true);
	}

	public void launchParking() {
		URContainerFragment f = new ParkingFragment();
		((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
	}

	public void launchInfoTrafic() {
		URContainerFragment f = new InfoTraficFragment();
		((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
	}

	public void launchUrbanMapList() {
		// The urban map list needs a city id; otherwise the centre site's transport page opens in
		// a WebViewFragment, its URL built from the base URL and a fixed path.
		if (containsCityId && !StringUtils.isEmpty(cityId)) {
			URContainerFragment f = new UrbanMapListFragment();
			((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
		} else {
			String url = getString(R.string.conf_centre_mobileurl) + getString(R.string.conf_cardi_path_webview_transports);
			((ContainerActivity) getActivity()).changeMainFragment(new WebViewFragment(getTitle(getActivity()), url), true);
		}
	}

	public void launchUrbanItinerary() {
		// Falls back to an external itinerary when no usable city id is configured.
		if (containsCityId && !StringUtils.isEmpty(cityId)) {
			URContainerFragment f = new UrbanItineraryFragment();
			((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
		} else {
			launchNotUrbanItinerary();
		}
	}

	public void launchNotUrbanItinerary() {
		// The configured host string is a format pattern filled with the centre latitude, then the
		// longitude. The resulting URI is opened with ACTION_VIEW, so the system chooses which app
		// shows it.
		String url = getString(R.string.conf_googlemaps_itinerary_host, getString(R.string.conf_centre_latitude), getString(R.string.conf_centre_longitude));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The carousel belongs to this view: it stops with it and starts again with the next one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/****************  Methodes privees ****************/

	private void launchCaroussel() {
		// Starts nothing when a timer already runs, when no adapter exists yet, or when there is
		// at most one page to cycle.
		if(timer == null && _datesPagerAdapter != null && _datesPagerAdapter.getCount() > 1){                    
			timer = new Timer();
			final TimerTask carrouselVisuel = new TimerTask() {
				@Override
				public void run() {
					// A TimerTask runs on the timer's background thread, so the page change is
					// posted to the pager's UI thread.
					_visualPager.post(new Runnable() {
						@Override
						public void run() {
							// Advances with wrap-around: with three pages, 0 goes to 1, 1 goes to
							// 2 and 2 goes back to 0.
							_visualPager.setCurrentItem((_visualPager.getCurrentItem() + 1) % _datesPagerAdapter.getCount(), true);
						}
					});
				}
			};

			// on laisse 5s d'affichage
			timer.schedule(carrouselVisuel, 5000L, 5000L);

			// on ne stoppe pas le carroussel lorsque l'on fait une interaction manuelle
		}                
	}
	
	

	/****************  Private class ****************/

	private static class DatesExceptionnellesPagerAdapter extends PagerAdapter {

		/**
		 * Each entry is formatted exceptional-date text, inserted through its string form into an
		 * HTML paragraph; a null list yields no pages.
		 */
		private List<Object> dates = null;

		private DatesExceptionnellesPagerAdapter(List<Object> dates) {
			this.dates = dates;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// One white, centred TextView per page. The view itself is returned as the page key,
			// which isViewFromObject matches by identity and destroyItem removes from the
			// container.
			final TextView tv = new TextView(container.getContext());
			final Object o = dates.get(position);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			tv.setText(Html.fromHtml("<p>"+o+"</p>"));
			container.addView(tv);
			return tv;
		}

		@Override
		public int getCount() {
			return (dates != null) ? dates.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object != null) {
				container.removeView((View) object);
			}
		}

	}

}
