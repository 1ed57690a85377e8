/*
 * Runs once a cached file has been downloaded: each subclass opens the file through
 * URCache.getElementFromCache, turns its content into a result, and passes that result to the
 * DataCallback given at construction. JSONAfterProcesser hands the stream to a Parser, and
 * JSONObjectAfterProcesser reads the whole file as text and builds one JSONObject from it. Every
 * exception, from opening, reading or parsing, goes to the shared failed method, and the early
 * return after it means the callback gets exactly one answer.
 */
package com.pritalia.cache;

import com.pritalia.Logger;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.datas.parser.Parser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Work done on a downloaded cache file once its download has ended: read it and hand the result
 * to a callback. The callback may be null when the caller wants no answer.
 */
public abstract class AfterProcesser {

	private static final Logger logger = Logger.getLogger(AfterProcesser.class);

	public abstract void doProcessing(String filename);

	/**
	 * A file that can't be read or parsed is told to a DataAndErrorCallback as a failure while
	 * online (the server did answer); another callback gets null.
	 */
	protected static void failed(DataCallback<?> callback, String filename, Exception e) {
		logger.e("processing failed for " + filename, e);
		// The failure is reported with true as the connection flag and an empty message, because
		// the file was downloaded; a DataAndErrorCallback never receives dataLoaded here.
		if (callback instanceof DataAndErrorCallback) {
			((DataAndErrorCallback<?>) callback).dataLoadingFailed(true, "");
		} else if (callback != null) {
			callback.dataLoaded(null);
		}
	}

	/**
	 * Parses the file with the given parser.
	 */
	public static class JSONAfterProcesser<T> extends AfterProcesser {

		private final DataCallback<T> callback;
		private final Parser<T> parser;

		public JSONAfterProcesser(DataCallback<T> callback, Parser<T> parser) {
			this.callback = callback;
			this.parser = parser;
		}

		@Override
		public void doProcessing(String filename) {
			T result;
			try {
				// The name is resolved by getCachePathForFilename, so either a raw url or its
				// converted name finds the same file; a missing file throws and ends in failed.
				InputStream is = URCache.getElementFromCache(filename);
				try {
					result = parser.parse(is);
				} finally {
					// The stream is closed even when the parser throws; that exception still
					// reaches the catch below.
					is.close();
				}
			} catch (Exception e) {
				failed(callback, filename, e);
				return;
			}
			if (callback != null) {
				// A null callback means nobody waits for an answer, so the parsed result is
				// dropped.
				callback.dataLoaded(result);
			}
		}
	}

	/**
	 * Reads the file as one JSON object.
	 */
	public static class JSONObjectAfterProcesser extends AfterProcesser {

		private final DataCallback<JSONObject> callback;

		public JSONObjectAfterProcesser(DataCallback<JSONObject> callback) {
			this.callback = callback;
		}

		@Override
		public void doProcessing(String filename) {
			JSONObject result;
			try {
				InputStream is = URCache.getElementFromCache(filename);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int count;
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
				}
				is.close();
				// The JSONObject constructor throws when the text is not a single JSON object, and
				// that case also goes to failed.
				result = new JSONObject(os.toString("UTF-8"));
			} catch (Exception e) {
				failed(callback, filename, e);
				return;
			}
			if (callback != null) {
				callback.dataLoaded(result);
			}
		}
	}
}
