/*
 * Runs each request on a new thread through fetch, which opens an HTTP connection to the server
 * URL plus a path with Basic credentials from the config, streams the body into a file and maps
 * the outcome to an ErrorCode. list saves into the temp path and then parses that file.
 * downloadMap saves into the per-map path that getLocalConfigPathForMap also gives, so a caller
 * can load the map from there after success. answer posts the callback to the fragment's activity
 * and drops it when the fragment was released or has no activity.
 */
package com.pritalia.ui.fragment.plan.visiocore.Blocks;

import android.app.Activity;
import android.util.Base64;

import com.pritalia.Logger;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyRemoteMapManager;
import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyRemoteMapManager.VgMyRemoteMapManagerCallback.ErrorCode;
import com.renlevex.libVisioMove.VgIApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the map server, as the configured user, for the list of its maps ("list", a JSON object
 * with a "maps" array) and downloads one ("download/ID", its description), which it keeps under
 * the storage path. Both run on a worker thread and answer on the UI thread.
 */
public class VgMyRemoteMapManagerImpl implements VgMyRemoteMapManager {

	private static final Logger logger = Logger.getLogger(VgMyRemoteMapManagerImpl.class);

	/**
	 * Cleared by release; any answer that arrives after that is dropped, so its callback never
	 * runs.
	 */
	private PlanFragment mFragment;
	private VgMyRemoteMapManagerConfig mConfig;
	private final String mStoragePath;
	private final String mTempPath;

	public VgMyRemoteMapManagerImpl(PlanFragment pFragment, VgIApplication pApplication, VgMyRemoteMapManagerConfig pConfig,
			String pStoragePath, String pTempPath) {
		mFragment = pFragment;
		mConfig = pConfig;
		mStoragePath = pStoragePath;
		mTempPath = pTempPath;
	}

	@Override
	public boolean list() {
		// Returning false means no thread started and the callback will not be called.
		if (!isConfigured() || mTempPath.length() == 0) {
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File lList = new File(mTempPath, "vg_map_list.json");
				VgMyMapManagerListParser lParser = new VgMyMapManagerListParser();
				ErrorCode lCode = fetch("list", lList);
				// Parsing runs only after a successful fetch; a fetch failure keeps its own code,
				// and the parser is still passed to the callback.
				if (lCode == ErrorCode.eSuccess && !lParser.parseContent(lList)) {
					lCode = ErrorCode.eInvalidContent;
				}
				// Copied into a final local so the runnable built below can capture it.
				final ErrorCode lResult = lCode;
				answer(new Runnable() {
					@Override
					public void run() {
						mConfig.mCallback.listFinished(VgMyRemoteMapManagerImpl.this, lResult, lParser);
					}
				});
			}
		}).start();
		return true;
	}

	@Override
	public boolean downloadMap(final long pMapID) {
		if (!isConfigured() || mStoragePath.length() == 0) {
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File lConfig = new File(getLocalConfigPathForMap(pMapID));
				// Creates the map's folder when it is missing; if that fails, nothing is fetched
				// and eFileError is reported.
				final ErrorCode lResult = lConfig.getParentFile().isDirectory() || lConfig.getParentFile().mkdirs()
						? fetch("download/" + pMapID, lConfig) : ErrorCode.eFileError;
				answer(new Runnable() {
					@Override
					public void run() {
						mConfig.mCallback.mapDownloadFinished(VgMyRemoteMapManagerImpl.this, lResult, pMapID);
					}
				});
			}
		}).start();
		return true;
	}

	@Override
	public String getLocalConfigPathForMap(long pMapID) {
		// The path depends only on the id, so downloading the same map again overwrites its file.
		return new File(new File(mStoragePath, "RenleVex/" + pMapID), "vg_config.xml").getAbsolutePath();
	}

	@Override
	public void release() {
		mFragment = null;
	}

	private boolean isConfigured() {
		// Only the callback and a non-empty server URL are required; the username and password are
		// not checked here.
		return mConfig != null && mConfig.mCallback != null && mConfig.mServerURL != null && mConfig.mServerURL.length() > 0;
	}

	private void answer(Runnable pRunnable) {
		// Read once into a local so that the null check and the use see the same reference.
		PlanFragment lFragment = mFragment;
		Activity lActivity = lFragment == null ? null : lFragment.getActivity();
		if (lActivity != null) {
			lActivity.runOnUiThread(pRunnable);
		}
	}

	/** Saves what the server answers at pPath into pFile. */
	private ErrorCode fetch(String pPath, File pFile) {
		try {
			// The path is appended as it is, so the server URL must end with a slash: a base
			// ending in "/" plus "list" gives ".../list".
			HttpURLConnection lConnection = (HttpURLConnection) new URL(mConfig.mServerURL + pPath).openConnection();
			lConnection.setConnectTimeout(10000);
			lConnection.setReadTimeout(20000);
			String lCredentials = mConfig.mUsername + ":" + mConfig.mPassword;
			// NO_WRAP keeps the encoded credentials on one line, as a header value needs.
			lConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(lCredentials.getBytes("UTF-8"), Base64.NO_WRAP));
			// getResponseCode sends the request; any status but 200, redirects included, counts as
			// a network error.
			if (lConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				logger.e("réponse " + lConnection.getResponseCode() + " du serveur de plans pour " + pPath);
				lConnection.disconnect();
				return ErrorCode.eNetworkError;
			}
			InputStream lIn = lConnection.getInputStream();
			OutputStream lOut = new FileOutputStream(pFile);
			byte[] lBuffer = new byte[8192];
			int lRead;
			// Copies until read reports the end of the stream.
			while ((lRead = lIn.read(lBuffer)) > 0) {
				lOut.write(lBuffer, 0, lRead);
			}
			lOut.close();
			lIn.close();
			lConnection.disconnect();
			return ErrorCode.eSuccess;
		} catch (Exception e) {
			logger.e("serveur de plans injoignable pour " + pPath, e);
			return ErrorCode.eNetworkError;
		}
	}
}
