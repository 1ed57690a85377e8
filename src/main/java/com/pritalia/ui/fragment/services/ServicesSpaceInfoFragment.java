/*
 * Shows the details of one service: a header title with its first word plain and the rest bold, a
 * single-row list holding a WebView with the service content styled by the space's CSS, an
 * optional button that opens the service URL, and the action bars. The service travels in the
 * argument bundle and is read back in onCreate, so afterSetContentView and getTitle run only after
 * that.
 */
package com.pritalia.ui.fragment.services;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.EspaceService;
import com.pritalia.datas.bean.ServiceEspaceService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.StringUtils;

import java.util.List;

public class ServicesSpaceInfoFragment extends ServicesSpaceAbstractFragment {

    private ServiceEspaceService service;
    
    public static final String MIME_TYPE = "text/html";
    public static final String ENCODING = "utf-8";

    /**
     * espaceService is read from the activity on every construction, including a no-argument
     * rebuild by the framework.
     */
    public ServicesSpaceInfoFragment() {
        this.espaceService = ContainerActivity.getEspaceService();
    }

    public ServicesSpaceInfoFragment(ServiceEspaceService service) {
        this();
        Bundle args = new Bundle();
        // Storing the service in the arguments lets it survive fragment recreation; onCreate reads
        // it back under the same key.
        args.putSerializable("SERVICE_KEY", service);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs arguments to be present, so the fragment must first have been built with the
        // service constructor.
        service = (ServiceEspaceService) getArguments().getSerializable("SERVICE_KEY");
    }

    @Override
    protected void afterSetContentView() {
        super.afterSetContentView();

        TextView mtitle = (TextView) mheader.findViewById(R.id.services_space_info_title);
        String title = service.getTitle();

        // For "Home cleaning service", the parts are "Home" and "cleaning service"; three words
        // give "Home<br/>" followed by a bold " cleaning service". "Car wash" has no line break,
        // and a one-word title gets an empty bold part. The title text is parsed as HTML.
        String[] titleParts = title.split(" ", 2);
        
        String firstWord = titleParts[0];
        
        if ( title.split(" ").length > 2  ) {
            firstWord += "<br/>";
        } 
        String theRest = titleParts.length > 1 ? " " + titleParts[1] : "";
        
        Spanned titleContent = Html.fromHtml(firstWord + "<b>" + theRest + "</b>");
        
        mtitle.setText(titleContent);
        mlist.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The single row (count is 1) builds a fresh WebView on every call and ignores
                // convertView.
                WebView webview = new WebView(getActivity());
                String html = "<html>";
                html += "<head><style>" + espaceService.getStyle() + "</style></head>";
                html += "<body>" + service.getContent() + "</body>";
                html += "</html>";
                webview.loadDataWithBaseURL(null, html, MIME_TYPE, ENCODING, null);
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        ((ContainerActivity)getActivity()).goToURL(url, service.getTitle(), true);
                        // Returning true stops the WebView from navigating; the activity opens the
                        // link instead, with the service title.
                        return true;
                    }
                });
                return webview;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return 1;
            }
        });

        // The button is made visible and wired only when a button name is present; otherwise it
        // stays as the layout defines it.
        if ( StringUtils.isNotEmpty(service.getButtonName())) {
            Button mbutton = (Button) findViewById(R.id.services_space_actions_button);
            mbutton.setVisibility(View.VISIBLE);
            mbutton.setText(service.getButtonName());
            mbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ContainerActivity)getActivity()).goToURL(service.getUrl(), service.getTitle(), true);
                }
            });
        }

        List<EspaceService.ActionEspaceService> actions = espaceService.getActions();
        setActionsBar(actions, mactionsBar);

        setActionsBar(actions, mstickyActionsBarContainer);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_services_space_info;
    }

	@Override
	public String getTitle(Context ctx) {
		// Depends on the service read in onCreate.
		return service.getTitle();
	}
}
