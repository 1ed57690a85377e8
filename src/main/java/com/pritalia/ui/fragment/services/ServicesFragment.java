/*
 * Shows a list of services beside a detail panel for the selected one: a zone label, an optional
 * Brightcove video, call and route buttons, a title and an HTML description in a WebView.
 * afterSetContentView wires the views, then fills the list either from the static _serviceList
 * kept by an earlier instance or by loading it through Datas. initView picks the starting row and
 * hands it to updateServiceInfos. Tapping a row goes through onItemClick, which restyles the
 * tapped row and its two neighbours before calling updateServiceInfos again. _currentService is
 * set only in updateServiceInfos, and it is the state that the video touch, call and plan handlers
 * read.
 */
package com.pritalia.ui.fragment.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Schedule;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.HoraireBean;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ServicesFragment - Fragment for services
 */
public class ServicesFragment extends URContainerFragment implements AdapterView.OnItemClickListener {
	// logger
	private static final Logger logger = Logger.getLogger(ServicesFragment.class);
	// service list
	private static List<Service> _serviceList;
	// view
	private ListView _lv;
	// layouts
	private ImageView _playBtn;
	// video
	private BrightcoveVideoView _videoView;
	/**
	 * Brightcove catalog that updateServiceInfos uses to fetch a service's video by its id; it is
	 * created once per view setup.
	 */
	private Catalog _videoCatalog;
	// current service
	private Service _currentService;
	// services id
	private int _currentServiceId = -1;

	/**
	 * Finds the visible list row showing the given service, or null
	 * 
	 * @param targetService
	 *            service shown by the wanted row
	 */
	private ServiceIconView findView(Service targetService) {
		ListView parent = _lv;

		ServiceIconView targetView = null;

		// Only rows currently attached to the ListView are scanned, matched by their tag with
		// equals, so a service scrolled off screen yields null and callers check for it.
		for (int i = 0; i < parent.getChildCount(); i++) {

			if (parent.getChildAt(i).getTag().equals(targetService)) {
				targetView = (ServiceIconView) parent.getChildAt(i);
				break;
			}
		}
		return targetView;
	}

	@Override
	protected String getCapptainActivityName() {
		return "Services List";
	}

	@Override
	public String getTitle(Context ctxt) {
		return getString(R.string.menu_services);
	}

	@Override
	protected void afterSetContentView() {
		// _serviceList is static, so a list loaded by an earlier instance is reused and no loader
		// is shown.
		if (_serviceList == null) {
			showLoader();
		}
		// service to select initially
		Bundle args = getArguments();
		// A SERVICE_ID argument sets which service initView selects first; without it
		// _currentServiceId stays -1 and the first row is used.
		if (args != null && args.containsKey("SERVICE_ID")) {
			_currentServiceId = args.getInt("SERVICE_ID");
		}
		// init view
		_lv = (ListView) findViewById(R.id.menu_listView);
		_lv.setOnItemClickListener(this);
		// layouts
		_playBtn = (ImageView) findViewById(R.id.play_btn);
		_videoView = (BrightcoveVideoView) findViewById(R.id.video_view);
		_videoView.setMediaController((MediaController) null);
		// set video view size
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int webWidth = displayMetrics.widthPixels;
		ViewGroup.LayoutParams webParam = _videoView.getLayoutParams();
		// The video takes the screen width left beside the icon list and a 4:3 height, e.g. a 1080
		// px screen with a 210 px list gives width 870 and height ceil(870 / 1.333...) = 653.
		webParam.width = webWidth - (int) getResources().getDimension(R.dimen.service_icon_list_width);
		webParam.height = (int) Math.ceil(webParam.width / 1.33333333333333333333333333333);
		// playback click btn
		_videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each press toggles playback: a playing video is paused and the play overlay
				// shown; otherwise a click event is logged with the current service's name and
				// category, playback starts and the overlay is hidden.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (_videoView.isPlaying()) {
						_videoView.pause();
						_playBtn.setVisibility(View.VISIBLE);
					} else {
						Utils.logEvent(_videoView.getContext(), "Click / Video", "Name", _currentService.getName(),
								"Category", _currentService.getCategory());
						_videoView.start();
						_playBtn.setVisibility(View.GONE);
					}
				}
				// Returning false leaves the touch unconsumed, so the video view still handles the
				// event itself.
				return false;
			}
		});
		// on video end
		_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The play overlay comes back once the video ends so the user can start it again.
				_playBtn.setVisibility(View.VISIBLE);
			}
		});
		// video catalog
		_videoCatalog = new Catalog("YOUR_BRIGHTCOVE_READ_TOKEN");
		// list adapter
		ListBaseAdapter<ServiceIconView, Service> lvAdapter = new ListBaseAdapter<ServiceIconView, Service>(
				new ArrayList<Service>()) {

			@Override
			public ServiceIconView buildElementView(Context context) {
				// Every row is a ServiceIconView; the adapter starts with an empty list and
				// initView hands it the services.
				return new ServiceIconView(context);
			}
		};
		_lv.setAdapter(lvAdapter);
		// region datas
		if (_serviceList != null) {
			initView();
		} else {
			refreshDatas();
		}
		// others views
		findViewById(R.id.callButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchCallDialog();
			}
		});
		findViewById(R.id.goButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPlanFragment();
			}
		});
	}

	private void refreshDatas() {
		Datas.getInstance().loadServices(getActivity(), new DataCallback<List<Service>>() {
			@Override
			public void dataLoaded(List<Service> data) {
				// The load finishes asynchronously, so the result is dropped if the fragment was
				// detached meanwhile; a missing activity or null data shows the error view
				// instead.
				if (ServicesFragment.this.isAdded()) {
					if (getActivity() == null || data == null) {
						showErrorView();
					} else {
						// Stored in the static field so later instances skip the load; the same
						// services are also added to the activity's search rows.
						_serviceList = data;
						initView();
						removeLoader();
						ContainerActivity containerActivity = (ContainerActivity) getActivity();
						containerActivity.getSearchRowList().addServices(data);
					}
				}
			}
		}, false);
	}

	private void initView() {
		// With no services, the whole detail scroll view is hidden and nothing is selected.
		if (_serviceList != null && _serviceList.size() > 0) {
			((ListBaseAdapter<ServiceIconView, Service>) _lv.getAdapter()).setDatas(_serviceList);
			int position = 0;
			// Finds the index of _currentServiceId, e.g. ids 5, 8, 12 with target 8 give position
			// 1; an id not in the list leaves position 0.
			if (_currentServiceId != -1) {
				int cpt = 0;
				for (Service service : _serviceList) {
					if (service.getId() == _currentServiceId) {
						position = cpt;
						break;
					}
					cpt++;
				}
				_lv.setSelection(position);
			}
			((ListBaseAdapter<ServiceIconView, Service>) _lv.getAdapter()).setSelectedPosition(position);
			// The chosen service is also passed to a static setter on ServiceIconView before the
			// detail panel is filled.
			ServiceIconView.setCurrentService(_serviceList.get(position));
			updateServiceInfos(_serviceList.get(position));
		} else {
			findViewById(R.id.scrollView).setVisibility(View.GONE);
		}
	}

	private void updateServiceInfos(Service service) {
		if (getActivity() != null) {

			// The analytics agent's previous activity is ended before a new Service Details
			// activity is started with this service's name and category, so each shown service
			// gets its own activity.
			if (_currentService != null) {
				getCapptainAgent().endActivity();
			}
			_currentService = service;
			_currentServiceId = service.getId();

			((ScrollView) findViewById(R.id.scrollView)).fullScroll(View.FOCUS_UP);

			// capptain
			Bundle extras = getCapptainActivityExtra();
			extras.putString("Name", _currentService.getName());
			extras.putString("Category", _currentService.getCategory());
			getCapptainAgent().startActivity(getActivity(), "Service Details", extras);

			// zone & niveau
			String txtNiveauZone = Utils.getLevelAndZoneLabel(getActivity(), service.getLevel(), service.getArea());
			// The zone row is shown only when a level and zone label could be built for the
			// service.
			if (!TextUtils.isEmpty(txtNiveauZone)) {
				TextView txtV = (TextView) findViewById(R.id.zoneTextView);
				txtV.setText(txtNiveauZone);
				findViewById(R.id.zoneLayout).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.zoneLayout).setVisibility(View.GONE);
			}

			// video
			_playBtn.setVisibility(View.GONE);
			// The video block is hidden when the service has no video id; otherwise the video is
			// fetched by that id and started in onVideo.
			if (Utils.isStringEmpty(service.getVideo())) {
				findViewById(R.id.videoLayout).setVisibility(View.GONE);
			} else {
				findViewById(R.id.videoLayout).setVisibility(View.VISIBLE);
				// load video from brightcove
				VideoListener videoListener = new VideoListener() {

					@Override
					public void onVideo(Video video) {
						if (_videoView != null && video != null) {
							_videoView.add(video);
							// The new video is appended, then entries are removed from the front
							// until one remains, so the view holds only the latest service's
							// video.
							while (_videoView.getList().size() > 1) {
								_videoView.remove(0);
							}
							_videoView.start();
						}
					}

					@Override
					public void onError(String error) {
					}
				};
				_videoCatalog.findVideoByID(service.getVideo(), videoListener);
			}

			// call
			Button callButton = (Button) findViewById(R.id.callButton);
			// The call button is enabled and white only when the service has a contact, which is
			// the same field launchCallDialog dials.
			if (!Utils.isStringEmpty(service.getContact())) {
				callButton.setTextColor(Color.WHITE);
				callButton.setEnabled(true);
			} else {
				callButton.setTextColor(Color.GRAY);
				callButton.setEnabled(false);
			}

			// plan
			Button goButton = (Button) findViewById(R.id.goButton);
			ContainerActivity containerActivity = (ContainerActivity) getActivity();
			Service service_recupMap = containerActivity.getListServices().get(service.getId());
			// The route button is enabled only if the location is non-empty, the activity's
			// service lookup by this id gives an entry with at least one map floor position, and
			// the location contains no "http".
			if (StringUtils.isNotEmpty(service.getLocation()) && service_recupMap != null
					&& service_recupMap.getMapEmplacementFloor().size() > 0 && !service.getLocation().contains("http")) {
				goButton.setTextColor(Color.WHITE);
				goButton.setEnabled(true);
			} else {
				goButton.setTextColor(Color.GRAY);
				goButton.setEnabled(false);
			}
			// title
			TextView tv = (TextView) findViewById(R.id.titleTextView);
			tv.setText(service.getName());

			// description
			WebView webView = (WebView) findViewById(R.id.descriWebView);
			// The HTML from buildHTML is loaded with no base URL.
			webView.loadDataWithBaseURL(null, buildHTML(service), "text/html", "UTF-8", null);
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Once the page has loaded, the WebView background is made transparent and the
					// view switches to software rendering.
					view.setBackgroundColor(0x00000000);
					view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					((ContainerActivity) getActivity()).goToURL(url, getTitle(getActivity()));
					return true;
				}
			});
		}
	}

	private String buildHTML(Service service) {
		// Builds a whole page by concatenation: inline CSS, then in order the raw head HTML, a
		// schedules block, a prices block and the description, each added only when its data is
		// present. Service fields are inserted as they are, so they may carry their own markup.
		String res = "<!DOCTYPE html><html><head><title>Service</title><style type=\"text/css\">"
				+ "html,body,p,td, a {font-family:Helvetica,Arial; font-size:9pt; color:#000000;margin:0px;padding:0px; background-color:transparent !important;}"
				+ "     h1, h2, h3 {font-size:11pt;} " + "   h1 {font-size:12pt; text-shadow: #CCCCCC 0px 0px 3px;} "
				+ "   .blueTitle{color:#0b5f76; font-weight:bold; font-size:8pt;} "
				+ "   .service{font-size:8pt} " + "   .serviceBloc{margin: 0 0 20px 0;} "
				+ "   table.recherche{height:100%;} " + "   table.recherche tr{height:100%;} "
				+ "   table.recherche td{vertical-align:middle; color:#FFFFFF}" + "    object{display:none;}"
				+ "</style></head><body>";
		// head
		if (!Utils.isStringEmpty(service.getHead())) {
			res += (service.getHead());
		}
		// horaires
		List<Schedule> schedules = service.getSchedules();
		if (Utils.isNotEmptyList(schedules)) {
			for (int i = 0; i < schedules.size(); i++) {
				HoraireBean bean = new HoraireBean(service.getSchedules().get(i));
				List<String> schedulesList = bean.getListHoraires(getActivity());
				if (schedulesList.size() > 0) {
					for (int j = 0; j < schedulesList.size(); j++) {
						// The schedules heading and its paragraph are opened by the first line of
						// the first schedule.
						if (i == 0 && j == 0) {
							res += "<div class=\"serviceBloc\"><h1 class=\"blueTitle\">"
									+ getString(R.string.services_scheduleTrad) + "</h1><p class=\"service\">";
						}
						// A schedule's title is printed in bold only when there are several
						// schedules; its lines are joined with <br/> and followed by one more,
						// e.g. two schedules A and B of two lines each give <b>A</b>:
						// l1<br/>l2<br/><b>B</b>: l1<br/>l2<br/>.
						if (schedules.size() > 1 && j == 0) {
							res += ("<b>" + bean.getTitle() + "</b>: ");
						}
						if (j != 0) {
							res += ("<br/>");
						}
						res += (schedulesList.get(j));
					}
					res += ("<br/>");
				}
			}
			res += ("</p></div>");
		}
		// prix
		if (service.getPriceServices() != null && !service.getPriceServices().isEmpty()) {
			res += "<div class=\"serviceBloc\"><h1 class=\"blueTitle\">" + getString(R.string.services_priceTrad)
					+ "</h1>";
			for (int i = 0; i < service.getPriceServices().size(); i++) {
				// Each price line starts with the price label, then adds a card label for the
				// types loyalty and loyalty_pro only; other types add nothing.
				res += "<p class=\"service\">" + getString(R.string.services_priceTrad) + " ";
				// - type service
				if (!Utils.isStringEmpty(service.getPriceServices().get(i).getTypeService())) {
					// loyalty
					if (service.getPriceServices().get(i).getTypeService().equals("loyalty")) {
						res += getString(R.string.fid_card);
					} else if (service.getPriceServices().get(i).getTypeService().equals("loyalty_pro")) {
						res += getString(R.string.fid_card_pro);
					}
				}
				res += " : ";
				// price
				if (service.getPriceServices().get(i).getPrice() == 0) {
					res += getString(R.string.services_freeTrad) + " ";
				} else {
					res += (getString(R.string.currency));
					res += (String.format("%.2f", service.getPriceServices().get(i).getPrice()) + " ");
				}
				// condition
				if (!Utils.isStringEmpty(service.getPriceServices().get(i).getCondition())) {
					// A non-empty condition is appended in brackets after the price.
					res += ("(" + service.getPriceServices().get(i).getCondition() + ") ");
				}
				res += ("</p>");
			}
			res += ("</div>");
		}
		// descri
		if (!Utils.isStringEmpty(service.getDescription())) {
			res += ("<div class=\"serviceBloc\"><h1 class=\"blueTitle\">" + getString(R.string.services_descriTrad)
					+ "</h1><p class=\"service\">" + service.getDescription() + "</p></div>");
		}

		return res + "</body></html>";
	}

	/**
	 * Launch plan fragment
	 */
	private void launchPlanFragment() {
		// Opens the plan only for a shown service with a location, passing that location as the
		// place key along with its name and a picto flag, then swapping the main fragment through
		// the activity.
		if (_currentService != null && !Utils.isStringEmpty(_currentService.getLocation())) {
			Utils.logEvent(getActivity(), "Click / Y aller", "Name", _currentService.getName(), "Category",
					_currentService.getCategory());
			// create plan fragment
			PlanFragment f = new PlanFragment();
			Bundle bundle = new Bundle();
			bundle.putString("MAP_PLACE_KEY", _currentService.getLocation());
			bundle.putString("MAP_PLACE_NAME", _currentService.getName());
			bundle.putBoolean("MAP_PLACE_PICTO", true);
			f.setArguments(bundle);
			((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
		}
	}

	/**
	 * Phone dialog
	 */
	private void launchCallDialog() {
		if (!Utils.isStringEmpty(_currentService.getContact())) {
			Utils.logEvent(getActivity(), "Click/ Phone", "Name", _currentService.getName(), "Category",
					_currentService.getCategory());
			// Dots are stripped from the contact before dialing, e.g. 01.23.45.67.89 becomes
			// tel:0123456789; ACTION_DIAL only opens the dialer with the number filled in.
			String url = "tel:" + _currentService.getContact().replace(".", "");
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			startActivity(intent);
		}
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_services;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Playback stops when the fragment stops; any exception thrown by the video view here is
		// ignored.
		try {
			if (_videoView != null) {
				_videoView.stopPlayback();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any loaded video is stopped and removed before switching services, so the old video does
		// not keep playing under the new details.
		if (_videoView != null && _videoView.getList().size() > 0) {
			_videoView.stopPlayback();
			_videoView.clear();
		}
		// we remove actual selectedView
		int selectedPos = ((ListBaseAdapter) parent.getAdapter()).getSelectedPosition();
		if (selectedPos >= 0) {
			if (selectedPos > 0) {
				ServiceIconView serviceView1 = findView(_serviceList.get(selectedPos - 1));
				if (serviceView1 != null) {
					serviceView1.resetViewSelection();
				}
			}
			if ((selectedPos + 1) < _serviceList.size()) {
				ServiceIconView serviceView2 = findView(_serviceList.get(selectedPos + 1));
				if (serviceView2 != null) {
					serviceView2.resetViewSelection();
				}
			}
		}
		((ListBaseAdapter) _lv.getAdapter()).setSelectedPosition(selectedPos, false);
		ServiceIconView serviceView1 = null;
		ServiceIconView serviceView2 = null;
		// we change actual selectedView
		if (position >= 0) {
			if (position > 0) {
				serviceView1 = findView(_serviceList.get(position - 1));
			}
			if ((position + 1) < _serviceList.size()) {
				serviceView2 = findView(_serviceList.get(position + 1));
			}
		}

		if (serviceView1 != null) {
			serviceView1.theOneUnderIsSelected();
		}
		if (serviceView2 != null) {
			serviceView2.theOneAboveIsSelected();
		}
		((ListBaseAdapter) _lv.getAdapter()).setSelectedPosition(position, true);
		((ServiceIconView) view).thisOneIsSelected();
		// position indexes _serviceList directly, which relies on the list rows following the
		// order of _serviceList, as initView filled the adapter from it.
		updateServiceInfos(_serviceList.get(position));
	}

}
