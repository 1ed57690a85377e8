/*
 * Holds the values that Downloader puts into the service Intent. The url, path, date and listener
 * are fixed at construction, while the method, headers and body can be changed until the request
 * is sent.
 */
package com.pritalia.downloader;

import java.util.Map;

/**
 * One call for DownloadService: the url, the file the answer is written to, the date of the last
 * download (sent as If-Modified-Since, -1 for none), the method, headers and body, and the
 * listener told of the outcome.
 */
public class DownloaderRequest {

	/**
	 * Told on the main thread of the outcome of a request.
	 */
	public interface DownloadStateListener {

		/**
		 * Called when the service reports success with any status other than 304.
		 */
		void elementDownloaded(int statusCode, String url);

		/**
		 * Called for status 304, whatever the success flag says.
		 */
		void elementNotChangedSinceLastDL(int statusCode, String url);

		/**
		 * Called for every other outcome, with a status of -1 when the reply had none.
		 */
		void elementFailed(int statusCode, String url);
	}

	private String url;
	private String path;
	private long lastDL;
	private DownloadStateListener listener;
	/**
	 * The method stays GET unless setMethod changes it, and Downloader passes it on as given.
	 */
	private String method = "GET";
	private Map<String, String> extraHeaders;
	private String postData;

	public DownloaderRequest(String url, String path, long lastDL, DownloadStateListener listener) {
		this.url = url;
		this.path = path;
		this.lastDL = lastDL;
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public long getLastDL() {
		return lastDL;
	}

	public DownloadStateListener getListener() {
		return listener;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Map<String, String> getExtraHeaders() {
		return extraHeaders;
	}

	public void setExtraHeaders(Map<String, String> extraHeaders) {
		this.extraHeaders = extraHeaders;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}
}
