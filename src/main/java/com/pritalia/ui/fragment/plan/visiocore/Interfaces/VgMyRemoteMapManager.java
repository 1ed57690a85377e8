/*
 * The config carries the server URL, the credentials and the callback, and callers fill it before
 * list or downloadMap. A request that starts answers through listFinished or mapDownloadFinished
 * with an ErrorCode, and the list answer also carries the parser that read the list.
 */
package com.pritalia.ui.fragment.plan.visiocore.Interfaces;

/**
 * Lists the maps that the map server offers and downloads one of them; both answer through the
 * callback of the configuration.
 */
public interface VgMyRemoteMapManager {
	class VgMyRemoteMapManagerConfig {
		public String mUsername;
		public String mPassword;
		public String mServerURL;
		public VgMyRemoteMapManagerCallback mCallback;
	}

	interface VgMyRemoteMapManagerCallback {
		enum ErrorCode {
			eSuccess, eNetworkError, eInvalidContent, eFileError
		}

		void listFinished(VgMyRemoteMapManager pRemoteMapManager, ErrorCode pErrorCode,
				com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyMapManagerListParser pListParser);

		void mapDownloadFinished(VgMyRemoteMapManager pRemoteMapManager, ErrorCode pErrorCode, long pMapID);
	}

	/** False when the request could not be issued. */
	boolean list();

	/**
	 * False when no download could be started; otherwise mapDownloadFinished follows.
	 */
	boolean downloadMap(long pMapID);

	/**
	 * Where a downloaded map's description is stored, known before the download.
	 */
	String getLocalConfigPathForMap(long pMapID);

	void release();
}
