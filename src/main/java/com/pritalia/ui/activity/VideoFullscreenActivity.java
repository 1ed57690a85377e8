/*
 * Shows the trailer page named by the "trailerUrl" extra in a WebView that fills a title-less,
 * full-screen window. The WebView's lifecycle follows the activity's: it is paused and resumed
 * with it and destroyed in onDestroy.
 */
package com.pritalia.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritalia.Logger;

/**
 * Plays a film trailer full screen. The trailer page URL comes in the extra "trailerUrl".
 */
public class VideoFullscreenActivity extends Activity {

    private static final Logger logger = Logger.getLogger(VideoFullscreenActivity.class);

    private WebView _webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The WebView is created before the URL check, so onDestroy still finds it when the screen
        // finishes early for lack of a URL.
        _webView = new WebView(this);
        // With its own WebViewClient, the links the page follows load inside this WebView and not
        // in an outside browser.
        _webView.setWebViewClient(new WebViewClient());
        _webView.setWebChromeClient(new WebChromeClient());
        // Trailer player pages generally rely on JavaScript to start the video.
        _webView.getSettings().setJavaScriptEnabled(true);
        setContentView(_webView);

        String url = getIntent().getStringExtra("trailerUrl");
        // A null or empty extra ends the screen without loading anything.
        if (url == null || url.length() == 0) {
            logger.w("No trailer url");
            finish();
            return;
        }
        logger.d("Trailer " + url);
        _webView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the WebView stops its timers and media while the screen is hidden.
        _webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the playback with the page.
        _webView.destroy();
        super.onDestroy();
    }

}
