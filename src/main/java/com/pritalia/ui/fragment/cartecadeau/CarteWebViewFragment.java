/*
 * Opens a gift-card purchase page in an embedded WebView. The quantity and amount from the
 * fragment arguments, plus the product label, are turned into a URL by the shared URL builder. The
 * view is then configured and the page is loaded. Links tapped inside the page stay in the same
 * WebView, and loading progress is forwarded to the host activity's progress bar.
 */
package com.pritalia.ui.fragment.cartecadeau;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritalia.R;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.ui.fragment.common.URContainerFragment;

public class CarteWebViewFragment extends URContainerFragment {
	/**
	 * Fragment initialization with WebView and progression bar
	 */

	private WebView webview = null;

	@Override
	protected String getCapptainActivityName() {
		return "Gift Card Webview";
	}

	@Override
	protected void afterSetContentView() {
		webview = (WebView) findViewById(R.id.carte_webview);

		Bundle args = getArguments();
		String quantite = args.getString("QUANTITY_KEY");
		String montant = args.getString("PRICE_KEY");
		WebserviceUrlBuilder.getInstance(getActivity())
				.getCarteCadeauBaseUrl();

		String url = WebserviceUrlBuilder.getInstance(getActivity())
				.getCarteCadeauWebviewUrl(quantite, montant,
						getString(R.string.carte_cadeau_product));

		webview.getSettings().setUserAgentString(
                "Mozilla/5.0 (Android CarteCadeauApp CarteCadeauCentre)");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setBackgroundColor(Color.BLACK);
		// Loading the URL here and returning true keeps every navigation inside this WebView
		// rather than handing it to another app.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// Activity progression indicator
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The callback can arrive after the fragment has left its activity, when
				// getActivity() returns null. The WebView reports 0–100, and multiplying by 1000
				// maps that onto the activity's 0–10000 progress range, so 100 fills the bar.
				if (getActivity() != null) {
					getActivity().setProgress(progress * 1000);
				}
			}
		});
		webview.loadUrl(url);
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_carte_webview;
	}

}
