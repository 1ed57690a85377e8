/*
 * Shows a column of service icons beside a detail panel (video, zone, call and map buttons, HTML
 * description) for the selected service. afterSetContentView wires the views and an empty adapter.
 * Data flows loadServicesFidList → refreshDatas → updateView, which picks the initial row and
 * calls updateServiceInfos. onItemClick moves the neighbour decorations and reloads the details.
 * The list is kept in a static field, so a later instance shows it without loading again.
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Schedule;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Services;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.HoraireBean;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ServicesFidFragment
  extends URContainerFragment
  implements AdapterView.OnItemClickListener
{
  /**
   * Static, so it outlives this fragment instance; isDataLoaded and afterSetContentView rely on it
   * being non-null once loaded.
   */
  private static Services _serviceList;
  /**
   * -1 means no service was requested; it is set from the SERVICE_ID argument, then by every
   * updateServiceInfos call.
   */
  private int _currentServiceId = -1;
  private Service _currentService;
  @InjectView(R.id.menu_listView)
  ListView mlist;
  private BrightcoveVideoView _videoView;
  private ImageView _playBtn;
  private Catalog _videoCatalog;

  public int getMainLayoutId()
  {
    return R.layout.fragment_services;
  }

  protected void afterSetContentView()
  {
    View v = getMainLayout();
    ButterKnife.inject(this, v);
    // The loader is only needed without a cached list; otherwise refreshDatas at the end fills the
    // view at once.
    if (_serviceList == null) {
      showLoader();
    }
    Bundle args = getArguments();
    if ((args != null) && (args.containsKey("SERVICE_ID"))) {
      this._currentServiceId = args.getInt("SERVICE_ID");
    }
    mlist.setOnItemClickListener(this);

    _playBtn = ((ImageView)findViewById(R.id.play_btn));
    _videoView = ((BrightcoveVideoView)findViewById(R.id.video_view));
    // Removes the default controls; play and pause come only from the touch listener and the play
    // button overlay.
    _videoView.setMediaController((MediaController) null);
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

    int screenWidth  = displayMetrics.widthPixels;
    ViewGroup.LayoutParams params = this._videoView.getLayoutParams();
    // Video width is the screen width minus the icon column, in pixels.
    params.width = screenWidth - (int)getResources().getDimension(R.dimen.service_icon_list_width);
    // Height gives a 4:3 frame, rounded up: a width of 1001 px gives 750.75, which becomes 751.
    params.height = ((int)Math.ceil(params.width / 1.3333333333333333D));
    _videoView.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        // Only ACTION_DOWN toggles play. Returning false lets the view still handle the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          if (_videoView.isPlaying()) {
            _videoView.pause();
            _playBtn.setVisibility(View.VISIBLE);
          }
          else {
            // Logs the play with the current service's name and category before starting.
            Utils.logEvent(_videoView.getContext(), "Click / Video",new String[] { "Name", _currentService.getName(),"Category", _currentService.getCategory() });
            _videoView.start();
            _playBtn.setVisibility(View.GONE);
          }
        }
        return false;
      }
    });
    _videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      public void onCompletion(MediaPlayer mp) {
        // Shows the play button again when the video ends, matching the paused state.
        _playBtn.setVisibility(View.VISIBLE);
      }
    });
    _videoCatalog = new Catalog("YOUR_BRIGHTCOVE_TOKEN");

    // The adapter starts empty; updateView later fills it with setDatas.
    ListBaseAdapter<ServiceIconView, Service> lvAdapter = new ListBaseAdapter<ServiceIconView, Service>(new ArrayList<Service>()) {
      @Override
      public ServiceIconView buildElementView(Context pContext) {
        return new ServiceIconView(pContext);
      }
    };
    mlist.setAdapter(lvAdapter);

    findViewById(R.id.callButton).setOnClickListener(new View.OnClickListener()
    { 
      public void onClick(View v) {
        launchCallDialog();
      }
    });
    findViewById(R.id.goButton).setOnClickListener(new View.OnClickListener()
    { 
      public void onClick(View v) {
        launchPlanFragment();
      }
    });
    // Cached list from an earlier load: shows it immediately instead of waiting for
    // loadServicesFidList.
    if (_serviceList != null)
      refreshDatas(_serviceList);
  }

  public void loadServicesFidList(Context context)
  {
    Datas.getInstance().loadServices(context, new DataCallback<List<Service>>()
    {
      public void dataLoaded(List<Service> elements) {
        // Results arriving after the fragment was detached are dropped.
        if (isAdded()) {
          // Copies the loaded services into a Services container, then lets
          // findServicesWithLoyalty fill a second one with the subset that is shown.
          Services data = new Services();
          for (Service s : elements) {
            data.add(s);
          }
          Services listServicesFid = new Services();
          data.findServicesWithLoyalty(listServicesFid);
          refreshDatas(listServicesFid);
        }
      }

    } , false);
  }

  public boolean isDataLoaded()
  {
    return _serviceList != null;
  }

  public void updateData(Services data) {
    // Only caches the list; the view is not refreshed until updateView or refreshDatas runs.
    _serviceList = data;
  }

  public void refreshDatas(Services data) {
    // Without an activity only the loader is removed and the data is not kept. With null data
    // nothing happens, so the loader stays.
    if (getActivity() == null) {
      removeLoader();
    }
    else if (data != null) {
      _serviceList = data;
      updateView();

      ContainerActivity activity = (ContainerActivity)getActivity();
      // Adds the shown services to the activity's shared search rows.
      ContainerActivity.getSearchRowList().addServices(_serviceList);
      removeLoader();
    }
  }

  public void updateView() {
    // An empty or missing list leaves the adapter and details unchanged.
    if ((_serviceList != null) && (_serviceList.size() > 0)) {
      ((ListBaseAdapter)mlist.getAdapter()).setDatas(_serviceList);
      int position = 0;
      // Finds the index of the requested id, keeping 0 when it is absent. For example, ids [4, 7,
      // 9] with id 9 give position 2.
      if (_currentServiceId != -1) {
        int cpt = 0;
        for (Service service : _serviceList) {
          if (service.getId() == _currentServiceId) {
            position = cpt;
            break;
          }
          cpt++;
        }
        mlist.setSelection(position);
      }
      ((ListBaseAdapter)mlist.getAdapter()).setSelectedPosition(position);
      // Syncs the rows' shared selection, so the first click deselects this row.
      ServiceIconView.setCurrentService(_serviceList.get(position));
      updateServiceInfos(_serviceList.get(position));
    }
  }

  private void updateServiceInfos(Service service) {
    if (getActivity() != null) {
      // Ends the analytics activity of the previous service before starting one for the new
      // service; the first call has nothing to end.
      if (_currentService != null) {
        getCapptainAgent().endActivity();
      }
      _currentService = service;
      _currentServiceId = service.getId();
      ((ScrollView)findViewById(R.id.scrollView)).fullScroll(View.FOCUS_UP);
      Bundle extras = getCapptainActivityExtra();
      extras.putString("Name", _currentService.getName());
      extras.putString("Category", _currentService.getCategory());
      getCapptainAgent().startActivity(getActivity(), "Service Details", extras);
      String txtNiveauZone = Utils.getLevelAndZoneLabel(getActivity(), service.getLevel(), service.getArea());
      if (!TextUtils.isEmpty(txtNiveauZone)) {
        TextView txtV = (TextView)findViewById(R.id.zoneTextView);
        txtV.setText(txtNiveauZone);
        findViewById(R.id.zoneLayout).setVisibility(View.VISIBLE);
      } 
      else {
        findViewById(R.id.zoneLayout).setVisibility(View.GONE);
      }
      // Hidden because a found video starts playing by itself in onVideo.
      _playBtn.setVisibility(View.GONE);
      if (!Utils.isStringEmpty(service.getVideo()))  {
        findViewById(R.id.videoLayout).setVisibility(View.VISIBLE);
        // The lookup is asynchronous; on error nothing happens and the video layout stays visible.
        _videoCatalog.findVideoByID(service.getVideo(), new VideoListener()
        {
          public void onVideo(Video video){
            if ((ServicesFidFragment.this._videoView != null) && (video != null)) {
              ServicesFidFragment.this._videoView.add(video);
              // Drops older entries from the front so the view holds only the latest video.
              while (ServicesFidFragment.this._videoView.getList().size() > 1) {
            	  ServicesFidFragment.this._videoView.remove(0);
              }

              ServicesFidFragment.this._videoView.start();
            }
          }

          public void onError(String error) {  }
        });
        
        
      }
      else {
        findViewById(R.id.videoLayout).setVisibility(View.GONE);
      }
 
      
      Button callButton = (Button)findViewById(R.id.callButton);
      // Calling is enabled only when the service has a contact, which launchCallDialog dials.
      if (!Utils.isStringEmpty(service.getContact())) {
        callButton.setTextColor(Color.WHITE);
        callButton.setEnabled(true);
      }
      else {
        callButton.setTextColor(Color.GRAY);
        callButton.setEnabled(false);
      }
      
      Button goButton = (Button)findViewById(R.id.goButton);
      // Looks up the activity's own entry for this service id to check its map floors.
      Service s = ((ContainerActivity)getActivity()).getListServices().get(service.getId());
      // The map button is disabled for an empty location, no activity entry, no floor entries, or
      // a location containing "http".
      if ((!StringUtils.isNotEmpty(service.getLocation())) || (s == null) || (s.getMapEmplacementFloor().size() <= 0) || (service.getLocation().contains("http")))
      {
        goButton.setTextColor(Color.GRAY);
        goButton.setEnabled(false);
      }
      else {
        goButton.setTextColor(Color.WHITE);
        goButton.setEnabled(true);
      }
      
      ((TextView)findViewById(R.id.titleTextView)).setText(service.getName());
      WebView webView = (WebView)findViewById(R.id.descriWebView);
      webView.loadDataWithBaseURL(null, buildHTML(service), "text/html", "UTF-8", null);
      webView.setWebViewClient(new WebViewClient()
      {
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          // Transparent background after load so the layout shows through, with software
          // rendering.
          view.setBackgroundColor(Color.TRANSPARENT);
          view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        // Every link is handed to the activity's goToURL with this fragment's title; returning
        // true stops the WebView from loading it itself.
        public boolean shouldOverrideUrlLoading(WebView view, String url){
        	((ContainerActivity)getActivity()).goToURL(url, ServicesFidFragment.this.getTitle(getActivity()));
        	return true;
        }
      });
    }
  }

  private String buildHTML(Service service) {
    // Builds the page from fixed CSS plus the head, schedule, price and description blocks, each
    // only when its data is present.
    String res = "<!DOCTYPE html><html><head><style type=\"text/css\">html,body,p,td, a {font-family:Helvetica,Arial; font-size:9pt; color:#000000;margin:0px;padding:0px; background-color:transparent !important;}     h1, h2, h3 {font-size:11pt;}    h1 {font-size:12pt; text-shadow: #CCCCCC 0px 0px 3px;}    .blueTitle{color:#0b5f76; font-weight:bold; font-size:8pt;}    .service{font-size:8pt}    .serviceBloc{margin: 0 0 20px 0;}    table.recherche{height:100%;}    table.recherche tr{height:100%;}    table.recherche td{vertical-align:middle; color:#FFFFFF}    object{display:none;}    </style></head><body>";

    if (!Utils.isStringEmpty(service.getHead())) {
      res = res + service.getHead();
    }
    List<Schedule> schedules = service.getSchedules();
    if (Utils.isNotEmptyList(schedules)) {
      for (int i = 0; i < schedules.size(); i++) {
        HoraireBean bean = new HoraireBean(service.getSchedules().get(i));
        List<String> schedulesList = bean.getListHoraires(getActivity());
        if (schedulesList.size() > 0) {
          for (int j = 0; j < schedulesList.size(); j++)
          {
            // The schedule block header is written only before the first line of the first
            // schedule.
            if ((i == 0) && (j == 0)) {
              res = res + new StringBuilder().append("<div class=\"serviceBloc\"><h1 class=\"blueTitle\">").append(getString(R.string.services_scheduleTrad)).append("</h1><p class=\"service\">").toString();
            }
            // Titles are shown only with several schedules. A first schedule with lines "Mon 9-18"
            // and "Sat 10-12" yields "<b>title</b>: Mon 9-18<br/>Sat 10-12<br/>".
            if ((schedules.size() > 1) && (j == 0)) {
              res = res + new StringBuilder().append("<b>").append(bean.getTitle()).append("</b>: ").toString();
            }
            if (j != 0) {
              res = res + "<br/>";
            }
            res = res + schedulesList.get(j);
          }
          res = res + "<br/>";
        }
      }
      res = res + "</p></div>";
    }
    if ((service.getPriceServices() != null) && (!service.getPriceServices().isEmpty())) {
      res = res + new StringBuilder().append("<div class=\"serviceBloc\"><h1 class=\"blueTitle\">").append(getString(R.string.services_priceTrad)).append("</h1>").toString();
      for (int i = 0; i < service.getPriceServices().size(); i++) {
        // Each price line repeats the price label, then adds a card label for the types "loyalty"
        // and "loyalty_pro"; other types add nothing before " : ".
        res = res + new StringBuilder().append("<p class=\"service\">").append(getString(R.string.services_priceTrad)).append(" ").toString();
        if (!Utils.isStringEmpty(service.getPriceServices().get(i).getTypeService()))
        {
          if (service.getPriceServices().get(i).getTypeService().equals("loyalty")) {
            res = res + getString(R.string.fid_card);
          }
          else if (service.getPriceServices().get(i).getTypeService().equals("loyalty_pro")) {
            res = res + getString(R.string.fid_card_pro);
          }
        }
        res = res + " : ";
        // A price of exactly 0.0 shows the "free" text; other prices print as a double, so 2.5
        // becomes "2.5 ".
        if (service.getPriceServices().get(i).getPrice() == 0.0D) {
          res = res + new StringBuilder().append(getString(R.string.services_freeTrad)).append(" ").toString();
        } else {
          res = res + new StringBuilder().append(service.getPriceServices().get(i).getPrice()).append(" ").toString();
        }
        if (!Utils.isStringEmpty(service.getPriceServices().get(i).getCondition())) {
          res = res + new StringBuilder().append("(").append(service.getPriceServices().get(i).getCondition()).append(") ").toString();
        }
        res = res + "</p>";
      }
      res = res + "</div>";
    }
    if (!Utils.isStringEmpty(service.getDescription())) {
      res = res + new StringBuilder().append("<div class=\"serviceBloc\"><h1 class=\"blueTitle\">").append(getString(R.string.services_descriTrad)).append("</h1><p class=\"service\">").append(service.getDescription()).append("</p></div>").toString();
    }
    res = res + "</body></html>";
    return res;
  }

  private void launchPlanFragment() {
    if ((_currentService != null) && (!Utils.isStringEmpty(_currentService.getLocation())))
    {
      // Opens the map only when a service with a location is selected, passing its location key,
      // name and a picto flag.
      Utils.logEvent(getActivity(), "Click / Y aller", new String[] { "Name", _currentService.getName(), "Category", _currentService.getCategory() });
      PlanFragment f = new PlanFragment();
      Bundle bundle = new Bundle();
      bundle.putString("MAP_PLACE_KEY", _currentService.getLocation());
      bundle.putString("MAP_PLACE_NAME", _currentService.getName());
      bundle.putBoolean("MAP_PLACE_PICTO", true);
      f.setArguments(bundle);
      ((ContainerActivity)getActivity()).changeMainFragment(f, true, true);
    }
  }
  
  private void launchCallDialog() {
    if (!Utils.isStringEmpty(_currentService.getContact()))
    {
    	Utils.logEvent(getActivity(), "Click/ Phone", new String[] { "Name", _currentService.getName(), "Category", _currentService.getCategory()});
    	 // Removes dots from the contact, so "01.23.45" becomes "tel:012345". ACTION_DIAL opens
    	 // the dialer with the number filled in but does not place the call.
    	 String url = "tel:" + _currentService.getContact().replace(".", "");
    	 Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
    	 startActivity(intent);
    }
  }
  
  public void onStop()
  {
    super.onStop();
    // Stops playback when the fragment stops; any exception from the video view is ignored.
    try {
	      if (_videoView != null) {
	        _videoView.stopPlayback();
	      }
    } catch (Exception localException) {
    }
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Stops and empties the player, so the next service's video does not queue behind the old one.
    if ((_videoView != null) && (_videoView.getList().size() > 0)) {
      _videoView.stopPlayback();
      _videoView.clear();
    }
    ServiceIconView viewBelow;
    ServiceIconView viewAbove = null;
    viewBelow = null;
    int selectedPos = ((ListBaseAdapter)parent.getAdapter()).getSelectedPosition();
    // Clears the shadows around the old selection. With old row 2 and new row 5, rows 1 and 3 are
    // reset, then row 4 gets the bottom-edge style and row 6 the top-edge style.
    if (selectedPos >= 0) {
      if (selectedPos > 0) {
        viewAbove = findView(_serviceList.get(selectedPos - 1));
        if (viewAbove != null)
          viewAbove.resetViewSelection();
      }
      if (selectedPos + 1 < _serviceList.size()) {
        viewBelow = findView(_serviceList.get(selectedPos + 1));
        if (viewBelow != null)
          viewBelow.resetViewSelection();
      }
    }
    ((ListBaseAdapter)mlist.getAdapter()).setSelectedPosition(selectedPos, false);

    viewAbove = viewBelow = null;
    // Rows that are not currently attached come back null and are skipped; they are styled by bind
    // when they are shown.
    if (position >= 0) {
      if (position > 0) {
        viewAbove = findView(_serviceList.get(position - 1));
      }
      if (position + 1 < _serviceList.size()) {
        viewBelow = findView(_serviceList.get(position + 1));
      }
    }
    if (viewAbove != null)
      viewAbove.theOneUnderIsSelected();
    if (viewBelow != null)
      viewBelow.theOneAboveIsSelected();
    ((ListBaseAdapter)mlist.getAdapter()).setSelectedPosition(position, true);
    ((ServiceIconView)view).thisOneIsSelected();
    // Reloads the detail panel for the clicked service.
    updateServiceInfos(_serviceList.get(position));
  }

  /**
   * Linear search over the list's attached children, comparing each row's tag with equals; returns
   * null when the service has no visible row.
   */
  private ServiceIconView findView(Service service) {
    ViewGroup parent = mlist;
    for (int i = 0; i < parent.getChildCount(); i++) {
      if (parent.getChildAt(i).getTag().equals(service)) {
        return (ServiceIconView)parent.getChildAt(i);
      }
    }

    return null;
  }

  /**
   * Activity name reported to analytics for this screen.
   */
  protected String getCapptainActivityName() {
    return "Services Fid List";
  }
}
