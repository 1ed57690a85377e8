/*
 * Runs the install on a new thread: it copies the raw map resource into a folder of the app's
 * files named from a string resource, and only when the copy succeeds does it store the path. The
 * listener then gets RESULT_OK or RESULT_CANCELED together with the intent it was started with.
 * saveParkingLots is separate and static: it parses an installed description file, takes each
 * place with a parking attribute, and stores the lots and the floors that hold them in shared
 * preferences for another reader.
 */
package com.pritalia.ui.fragment.plan.visiocore.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pritalia.Logger;
import com.pritalia.R;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Installs the map that comes with the app: copies its description into the app's files and
 * writes its path as "vg_config_xml" into the preferences file that the intent's "preferenceID"
 * names. The listener hears the result on the UI thread.
 */
public class InstallHelper {

	private static final Logger logger = Logger.getLogger(InstallHelper.class);

	public interface MapInstallListener {
		void installFinished(int resultCode, Intent data);
	}

	private final Activity mActivity;
	private final MapInstallListener mListener;

	public InstallHelper(Activity pActivity, MapInstallListener pListener) {
		mActivity = pActivity;
		mListener = pListener;
	}

	public void startInstall(final Intent pIntent) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int lResult = install(pIntent.getStringExtra("preferenceID")) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
				// The listener is always called on the UI thread, whether the install succeeded or
				// not.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mListener.installFinished(lResult, pIntent);
					}
				});
			}
		}).start();
	}

	private boolean install(String pPreferenceID) {
		File lDirectory = new File(mActivity.getFilesDir(), "RenleVex/" + mActivity.getString(R.string.conf_centre_map_visio_name));
		File lConfig = new File(lDirectory, "vg_config.xml");
		try {
			// An existing folder is reused, and the file in it is overwritten.
			if (!lDirectory.isDirectory() && !lDirectory.mkdirs()) {
				return false;
			}
			InputStream lIn = mActivity.getResources().openRawResource(R.raw.vg_map);
			OutputStream lOut = new FileOutputStream(lConfig);
			byte[] lBuffer = new byte[8192];
			int lRead;
			while ((lRead = lIn.read(lBuffer)) > 0) {
				lOut.write(lBuffer, 0, lRead);
			}
			lOut.close();
			lIn.close();
		} catch (Exception e) {
			logger.e("installation du plan impossible", e);
			return false;
		}
		// Stored only after a full copy; commit writes synchronously on this worker thread, so the
		// path is saved before the listener runs.
		mActivity.getSharedPreferences(pPreferenceID, Context.MODE_PRIVATE).edit().putString("vg_config_xml", lConfig.getAbsolutePath()).commit();
		return true;
	}

	/**
	 * Writes the car park's lots of the installed map into the "smartpark" preferences, as SmartPark
	 * reads them: "parkingLots" (id:name:longitude:latitude:altitude:layer;…) and
	 * "floorsWithParking" (layer;…).
	 */
	public static void saveParkingLots(Context pContext, String pConfigurationFile) {
		StringBuilder lLots = new StringBuilder();
		// Starts with ';' so that every floor, the first included, sits between semicolons and
		// indexOf can match whole names; the leading ';' is cut when stored. For example, layers
		// B1 then B2 give ";B1;B2;", stored as "B1;B2;".
		StringBuilder lFloors = new StringBuilder(";");
		try {
			Element lRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(pConfigurationFile)).getDocumentElement();
			Map<String, String> lAltitudes = new HashMap<String, String>();
			NodeList lLayers = lRoot.getElementsByTagName("layer");
			for (int i = 0; i < lLayers.getLength(); i++) {
				// A lot's altitude is its layer's heightMin; a place on a layer missing from the
				// file gets the text "null".
				lAltitudes.put(((Element) lLayers.item(i)).getAttribute("name"), ((Element) lLayers.item(i)).getAttribute("heightMin"));
			}
			NodeList lPlaces = lRoot.getElementsByTagName("place");
			for (int i = 0; i < lPlaces.getLength(); i++) {
				Element lPlace = (Element) lPlaces.item(i);
				String lLayer = lPlace.getAttribute("layer");
				// getAttribute returns an empty string for a missing attribute, so only places
				// with a parking value are kept.
				if (lPlace.getAttribute("parking").length() > 0) {
					// A place p1 with parking 12, longitude 2.35 and latitude 48.85 on layer B1
					// whose heightMin is -3 gives "p1:12:2.35:48.85:-3:B1;".
					lLots.append(lPlace.getAttribute("id")).append(':').append(lPlace.getAttribute("parking")).append(':').append(lPlace.getAttribute("longitude"))
							.append(':').append(lPlace.getAttribute("latitude")).append(':').append(lAltitudes.get(lLayer)).append(':').append(lLayer).append(';');
					// Each floor is listed once, in the order its first lot appears.
					if (lFloors.indexOf(";" + lLayer + ";") < 0) {
						lFloors.append(lLayer).append(';');
					}
				}
			}
		} catch (Exception e) {
			// Any parse failure returns before writing, so the stored lots and floors stay as they
			// were.
			logger.e("lecture des places de parking du plan impossible", e);
			return;
		}
		// apply writes in the background, unlike the commit used for the install path.
		pContext.getSharedPreferences("smartpark", Context.MODE_MULTI_PROCESS).edit().putString("parkingLots", lLots.toString())
				.putString("floorsWithParking", lFloors.substring(1)).apply();
	}
}
