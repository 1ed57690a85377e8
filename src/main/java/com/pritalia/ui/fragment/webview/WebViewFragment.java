/*
 * Web page screen. The two-argument constructor stores the title and the URL as fragment
 * arguments; getTitle reads the title and afterSetContentView loads the URL into the layout's
 * WebView, with JavaScript on. Every link the page follows is loaded back into that same WebView.
 */
package com.pritalia.ui.fragment.webview;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritalia.R;
import com.pritalia.ui.fragment.common.URContainerFragment;

/**
 * Shows a web page in the app, with its own title in the action bar. Links open in the same view.
 */
public class WebViewFragment extends URContainerFragment {

	private static final String TITLE_KEY = "TITLE_KEY";
	private static final String URL_KEY = "URL_KEY";

	/**
	 * The framework rebuilds fragments through this no-argument constructor and restores the
	 * arguments set before.
	 */
	public WebViewFragment() {
	}

	public WebViewFragment(String title, String url) {
		Bundle args = new Bundle();
		args.putString(TITLE_KEY, title);
		args.putString(URL_KEY, url);
		setArguments(args);
	}

	@Override
	public String getTitle(Context ctx) {
		// Without arguments the title is empty.
		return getArguments() != null ? getArguments().getString(TITLE_KEY) : "";
	}

	@Override
	protected void afterSetContentView() {
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading here keeps every link inside this view instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		// This needs the arguments from the two-argument constructor; getTitle tests for null, but
		// this line does not.
		webview.loadUrl(getArguments().getString(URL_KEY));
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_webview;
	}
}
