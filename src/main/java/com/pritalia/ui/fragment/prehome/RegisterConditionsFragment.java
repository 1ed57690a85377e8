/*
 * Fragment that loads the page at the address given to its constructor into a WebView, and goes
 * back when the back button is tapped.
 */
package com.pritalia.ui.fragment.prehome;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.ui.fragment.common.URFragment;

/**
 * Shows a registration condition page (terms of use or privacy rules) in a WebView during sign-up,
 * with a back button to the form.
 */
public class RegisterConditionsFragment extends URFragment {

    private static final Logger logger = Logger.getLogger(RegisterConditionsFragment.class);

    private static final String ARG_URL = "url";

    public RegisterConditionsFragment() {
    }

    /**
     * @param url address of the page to show
     */
    public RegisterConditionsFragment(String url) {
        // Kept in the arguments rather than a field, so the address survives when the system
        // rebuilds the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        setArguments(args);
    }

    @Override
    protected void afterSetContentView() {
        String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
        logger.d("Conditions : " + url);

        WebView webView = (WebView) findViewById(R.id.register_conditions_webview);
        // Links open in the same view, so the user stays in the sign-up
        webView.setWebViewClient(new WebViewClient());
        // Without arguments or an address, the WebView stays empty.
        if (url != null) {
            webView.loadUrl(url);
        }

        findViewById(R.id.prehome_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the tap to the activity's own back handling, the same as the system back
                // key.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.prehome_register_conditions;
    }
}
