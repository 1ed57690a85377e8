/*
 * Caches downloaded resources as files named after the MD5 of their url, and serves them while
 * their modification time is younger than the caller's maxAge. getFlux, getImage and getFile share
 * one path: init records the application context, isValid decides whether the file on disk is
 * fresh enough, and otherwise download fetches into a ".tmp" file that replaces the cached copy
 * only on success. A Delivery turns the file into the result, and the callback gets it unless the
 * Activity that asked is finishing. A separate lazily loaded map of Serializable objects is
 * written to disk only when saveCache is called.
 */
package com.pritalia.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritalia.Logger;
import com.pritalia.datas.callback.DataAndCacheCallback;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.datas.parser.Parser;
import com.pritalia.downloader.Downloader;
import com.pritalia.downloader.DownloaderRequest;
import com.pritalia.downloader.DownloaderRequest.DownloadStateListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * File cache of the downloaded flux, images and files, one file per url, kept valid for the max
 * age given by the caller (from the file's last download). It also keeps small objects (the
 * wish lists, the car place text) that survive a restart once saveCache has run.
 */
public class URCache {

	private static final Logger logger = Logger.getLogger(URCache.class);

	private static final String CACHE_DIR = "urcache";
	private static final String OBJECTS_FILE = "urcache_objects";

	/**
	 * Set once by init from the first non-null context; until then the cache and objects files
	 * fall back to the JVM's temporary directory.
	 */
	private static Context appContext;
	/**
	 * Null until first read by getObjects, which loads it from disk.
	 */
	private static HashMap<String, Serializable> objects;
	/** Deliveries still awaited, by the activity that asked for them. */
	private static final Map<Activity, List<Object>> pendingByActivity = new HashMap<>();

	private static synchronized void init(Context ctx) {
		if (appContext == null && ctx != null) {
			appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
			// Objects read before any context came from the fallback directory: read them again
			// from the application's files unless some were kept meanwhile.
			if (objects != null && objects.isEmpty()) {
				// Dropping an empty map makes the next getObjects read the file from the
				// application's files directory instead.
				objects = null;
			}
		}
	}

	private static File getCacheDir() {
		File dir = appContext != null ? new File(appContext.getCacheDir(), CACHE_DIR)
				: new File(System.getProperty("java.io.tmpdir"), CACHE_DIR);
		// mkdirs runs on every call, so a cache directory removed while the app runs is created
		// again.
		dir.mkdirs();
		return dir;
	}

	/**
	 * The cache file name of a url: an MD5 of it, so that any url gives a plain file name.
	 */
	public static String convertUrlToPath(String url) {
		try {
			// MD5 always gives 16 bytes, which are written as 32 lowercase hex characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// If hashing fails, every character outside letters, digits, dot, underscore and
			// hyphen becomes an underscore.
			return url.replaceAll("[^A-Za-z0-9._-]", "_");
		}
	}

	/**
	 * Full path of a cache file. A name that is not a plain file name (a raw url) goes through
	 * convertUrlToPath first, so a url and its converted name give the same file.
	 */
	public static String getCachePathForFilename(String filename) {
		// A 32-character hex name already matches the pattern and is kept as it is, which is why
		// getFlux can convert the url first and pass the result here without hashing it twice; a
		// url fails because of ':' and '/'.
		if (!filename.matches("[A-Za-z0-9._-]{1,128}")) {
			filename = convertUrlToPath(filename);
		}
		return new File(getCacheDir(), filename).getAbsolutePath();
	}

	public static InputStream getElementFromCache(String filename) throws FileNotFoundException {
		return new FileInputStream(getCachePathForFilename(filename));
	}

	/**
	 * Gives the parsed flux of url: from the cache while it is younger than maxAge (and reload is
	 * false), else from the network. A DataAndCacheCallback is told first when nothing is cached.
	 * When the download fails the older cached copy is used if there is one; otherwise a
	 * DataAndErrorCallback gets dataLoadingFailed and any other callback dataLoaded(null).
	 */
	@SuppressWarnings("unchecked")
	public static <T> void getFlux(Context ctx, final String url, long maxAge, boolean reload,
			final DataCallback<T> callback, final Parser<?> parser) {
		init(ctx);
		final File file = new File(getCachePathForFilename(convertUrlToPath(url)));
		// reload bypasses a fresh copy but not the download fallback: if that download fails, the
		// existing file is still delivered.
		if (!reload && isValid(file, maxAge)) {
			// parseFile returns null on any error, so a fresh but unparsable file gives
			// dataLoaded(null).
			callback.dataLoaded((T) parseFile(file, parser));
			return;
		}
		// notInCache is sent only when no file exists at all, not when a copy exists but is too
		// old.
		if (!file.exists() && callback instanceof DataAndCacheCallback) {
			((DataAndCacheCallback<T>) callback).notInCache();
		}
		download(ctx, url, file, callback, new Delivery() {
			@Override
			public Object read(File f) {
				return parseFile(f, parser);
			}
		});
	}

	public static void getImage(Context ctx, String url, long maxAge, final DataCallback<Bitmap> callback) {
		// A width of 0 means the image is decoded at its own size.
		getImage(ctx, url, 0, maxAge, callback);
	}

	/**
	 * Gives the image of url, scaled down to width pixels wide when width is above 0.
	 */
	public static void getImage(Context ctx, String url, final int width, long maxAge,
			final DataCallback<Bitmap> callback) {
		init(ctx);
		File file = new File(getCachePathForFilename(convertUrlToPath(url)));
		Delivery delivery = new Delivery() {
			@Override
			public Object read(File f) {
				return decodeBitmap(f, width);
			}
		};
		// Unlike getFlux, images and files have no reload flag, so a fresh copy is always used.
		if (isValid(file, maxAge)) {
			callback.dataLoaded((Bitmap) delivery.read(file));
		} else {
			download(ctx, url, file, callback, delivery);
		}
	}

	public static void getFile(Context ctx, String url, long maxAge, final DataCallback<byte[]> callback) {
		init(ctx);
		File file = new File(getCachePathForFilename(convertUrlToPath(url)));
		Delivery delivery = new Delivery() {
			@Override
			public Object read(File f) {
				return readBytes(f);
			}
		};
		if (isValid(file, maxAge)) {
			callback.dataLoaded((byte[]) delivery.read(file));
		} else {
			download(ctx, url, file, callback, delivery);
		}
	}

	/** Reads a bitmap kept under name by saveImage, or null. */
	public static Bitmap getImage(String name) {
		File file = new File(getCachePathForFilename(name));
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public static void saveImage(String name, Bitmap bitmap) {
		try {
			FileOutputStream os = new FileOutputStream(getCachePathForFilename(name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (Exception e) {
			logger.e("saveImage " + name, e);
		}
	}

	public static void removeImage(String name) {
		// The result of delete is ignored, so a missing file is not an error.
		new File(getCachePathForFilename(name)).delete();
	}

	public static Object getObject(String key) {
		return getObjects().get(key);
	}

	public static void putObject(String key, Object value) {
		// The cast throws ClassCastException for a value that is not Serializable, before the map
		// changes.
		getObjects().put(key, (Serializable) value);
	}

	public static void removeObject(String key) {
		getObjects().remove(key);
	}

	/**
	 * Writes the kept objects to disk.
	 */
	public static synchronized void saveCache() {
		// When the map was never loaded, there is nothing newer than the file on disk, so that
		// file is left as it is.
		if (objects == null) {
			return;
		}
		try {
			// The whole map is written over the previous file each time.
			ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(getObjectsFile()));
			os.writeObject(objects);
			os.close();
		} catch (Exception e) {
			logger.e("saveCache", e);
		}
	}

	/**
	 * Drops the deliveries still awaited by an activity that is finishing, so that their answers
	 * no longer reach it.
	 */
	public static void removeDownloadListener(Activity activity) {
		// Entries stay in place while the activity is not finishing, so answers still reach an
		// activity that is only paused.
		if (activity != null && activity.isFinishing()) {
			synchronized (pendingByActivity) {
				pendingByActivity.remove(activity);
			}
		}
	}

	private interface Delivery {
		Object read(File file);
	}

	private static boolean isValid(File file, long maxAge) {
		// The age is in milliseconds and the test is strict: with maxAge 3600000 a file written 10
		// minutes ago is valid, and a maxAge of 0 or less never is.
		return file.exists() && System.currentTimeMillis() - file.lastModified() < maxAge;
	}

	@SuppressWarnings("unchecked")
	private static <T> void download(final Context ctx, String url, final File file,
			final DataCallback<T> callback, final Delivery delivery) {
		// A new object for each call, so two requests from the same activity are tracked
		// separately in its list.
		final Object token = new Object();
		// Only an Activity context is tracked; for any other context, isStillAwaited always
		// returns true and every answer is delivered.
		final Activity activity = ctx instanceof Activity ? (Activity) ctx : null;
		if (activity != null) {
			synchronized (pendingByActivity) {
				if (!pendingByActivity.containsKey(activity)) {
					pendingByActivity.put(activity, new ArrayList<Object>());
				}
				pendingByActivity.get(activity).add(token);
			}
		}
		// The answer goes to a temporary file, so that a failed call leaves the cached copy as it was.
		final File tmp = new File(file.getAbsolutePath() + ".tmp");
		DownloadStateListener listener = new DownloadStateListener() {

			@Override
			public void elementDownloaded(int statusCode, String url) {
				if (tmp.exists()) {
					// The old file is deleted first so that renameTo does not fail on an existing
					// target.
					file.delete();
					tmp.renameTo(file);
				}
				// When no temporary file was written and no older copy exists, the callback
				// receives null.
				deliver(file.exists() ? delivery.read(file) : null);
			}

			@Override
			public void elementNotChangedSinceLastDL(int statusCode, String url) {
				// The unchanged copy gets a new modification time, so its maxAge is counted again
				// from this check.
				file.setLastModified(System.currentTimeMillis());
				deliver(delivery.read(file));
			}

			@Override
			public void elementFailed(int statusCode, String url) {
				logger.d("download failed (" + statusCode + ") : " + url);
				// A partly written temporary file is removed so that it can never replace the
				// cached copy later.
				tmp.delete();
				if (file.exists()) {
					// A stale cached copy is preferred to reporting the failure.
					deliver(delivery.read(file));
				} else if (callback instanceof DataAndErrorCallback && isStillAwaited()) {
					((DataAndErrorCallback<T>) callback).dataLoadingFailed(isInternetConnected(ctx), "" + statusCode);
				} else {
					deliver(null);
				}
			}

			// The token is consumed, so only the first call for a request can return true; on the
			// error branch a false result falls through to deliver(null), which then also finds
			// nothing and delivers nothing.
			private boolean isStillAwaited() {
				if (activity == null) {
					return true;
				}
				synchronized (pendingByActivity) {
					List<Object> pending = pendingByActivity.get(activity);
					boolean awaited = pending != null && pending.remove(token);
					if (pending != null && pending.isEmpty()) {
						// The activity's entry is removed once its list is empty, so the map does
						// not keep a reference to a finished activity.
						pendingByActivity.remove(activity);
					}
					return awaited;
				}
			}

			private void deliver(Object result) {
				if (isStillAwaited()) {
					callback.dataLoaded((T) result);
				}
			}
		};
		DownloaderRequest request = new DownloaderRequest(url, tmp.getAbsolutePath(),
				file.exists() ? file.lastModified() : -1, listener);
		request.setMethod("GET");
		Downloader.callRemoteDownloader(ctx, request);
	}

	private static Object parseFile(File file, Parser<?> parser) {
		try {
			InputStream is = new FileInputStream(file);
			try {
				return parser.parse(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			logger.e("parse error for " + file.getName(), e);
			return null;
		}
	}

	private static Bitmap decodeBitmap(File file, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int sample = 1;
			// The sample size doubles while the image still stays at least width wide: with
			// outWidth 2000 and width 300, 2000/2 and 2000/4 pass, 2000/8 is 250 and fails, so the
			// sample size is 4 and the decoded image is about 500 wide.
			while (options.outWidth / (sample * 2) >= width) {
				sample *= 2;
			}
			// A fresh Options object clears inJustDecodeBounds, which would otherwise make the
			// second decode return no bitmap.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap != null && width > 0 && bitmap.getWidth() > width) {
			// The height keeps the aspect ratio with integer division: a 500 by 400 bitmap scaled
			// to width 300 becomes 300 by 240.
			bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
		}
		return bitmap;
	}

	private static byte[] readBytes(File file) {
		try {
			InputStream is = new FileInputStream(file);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			is.close();
			// Any read error gives null, which then reaches the callback as the byte array.
			return os.toByteArray();
		} catch (Exception e) {
			logger.e("readBytes " + file.getName(), e);
			return null;
		}
	}

	private static File getObjectsFile() {
		// With a context, the objects file lives in the files directory rather than the cache
		// directory, which the system may empty.
		File dir = appContext != null ? appContext.getFilesDir() : getCacheDir();
		return new File(dir, OBJECTS_FILE);
	}

	@SuppressWarnings("unchecked")
	private static synchronized HashMap<String, Serializable> getObjects() {
		if (objects == null) {
			// The empty map is assigned before the file is read, so an unreadable file leaves an
			// empty map instead of being read again on every call.
			objects = new HashMap<>();
			File file = getObjectsFile();
			if (file.exists()) {
				try {
					ObjectInputStream is = new ObjectInputStream(new FileInputStream(file));
					objects = (HashMap<String, Serializable>) is.readObject();
					is.close();
				} catch (Exception e) {
					logger.e("getObjects", e);
				}
			}
		}
		return objects;
	}

	private static boolean isInternetConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}
