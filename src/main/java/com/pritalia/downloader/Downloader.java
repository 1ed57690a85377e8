/*
 * Sends one DownloaderRequest to DownloadService as an Intent and routes the reply back through a
 * Messenger that wraps a main-thread Handler. The Handler decodes the reply bundle into one of the
 * three listener calls, so listeners always run on the main looper. Each call makes a new Handler
 * bound to its own request, while stopService stops the service for every caller.
 */
package com.pritalia.downloader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.pritalia.Logger;

import java.util.HashMap;

/**
 * Hands a DownloaderRequest to DownloadService and brings its answer back to the request's
 * listener on the main thread.
 */
public class Downloader {

	private static final Logger logger = Logger.getLogger(Downloader.class);

	public static void callRemoteDownloader(Context ctx, final DownloaderRequest request) {
		// Requests for the same method and url share one callback name: DownloadService runs a
		// url once at a time and tells every requester waiting under that name.
		String callbackName = request.getMethod() + " " + request.getUrl();
		logger.d("callRemoteDownloader : " + callbackName);

		// The Handler is bound to the main looper whatever thread calls this method, so listener
		// calls can touch the UI.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				DownloaderRequest.DownloadStateListener listener = request.getListener();
				if (listener == null) {
					return;
				}
				Bundle data = msg.getData();
				// The status is -1 when the reply carries no status code.
				int statusCode = data.getInt(DownloadService.STATUSCODE_KEY, -1);
				String url = data.getString("downloaded");
				// 304 is checked before the success flag, so an unchanged answer reports
				// elementNotChangedSinceLastDL even when "succes" is set.
				if (statusCode == 304) {
					listener.elementNotChangedSinceLastDL(statusCode, url);
				} else if (data.getBoolean("succes")) {
					listener.elementDownloaded(statusCode, url);
				} else {
					listener.elementFailed(statusCode, url);
				}
			}
		};

		Intent intent = new Intent(ctx, DownloadService.class);
		intent.putExtra(DownloadService.URL_KEY, request.getUrl());
		intent.putExtra(DownloadService.PATH_KEY, request.getPath());
		intent.putExtra(DownloadService.METHOD_KEY, request.getMethod());
		intent.putExtra(DownloadService.LASTDLDATE_KEY, request.getLastDL());
		if (request.getPostData() != null) {
			intent.putExtra(DownloadService.POST_DATA_KEY, request.getPostData());
		}
		if (request.getExtraHeaders() != null) {
			// The headers are copied into a HashMap because an Intent extra needs a Serializable
			// value, and a plain Map is not declared as one.
			intent.putExtra(DownloadService.EXTRA_HEADERS_KEY, new HashMap<String, String>(request.getExtraHeaders()));
		}
		intent.putExtra(DownloadService.CALLBACK_KEY, callbackName);
		intent.putExtra("MESSENGER_NAME", new Messenger(handler));
		ctx.startService(intent);
	}

	public static void stopService(Context ctx) {
		ctx.stopService(new Intent(ctx, DownloadService.class));
	}
}
