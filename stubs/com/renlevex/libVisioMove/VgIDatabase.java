// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads a map description: an XML file whose root holds the map's secret, its modules, its layers
 * (each with its height range) and its places (each on a layer, at a longitude and latitude):
 * {@code <visiomap secret="0"><module name="Map"/><layer name="0" heightMin="0" heightMax="4"/>
 * <place id="A01" layer="0" longitude="13.18" latitude="55.70"/></visiomap>}.
 * A map that comes with a licence address is only loaded once that licence server grants it.
 */
public class VgIDatabase {
    private final VgIEngine mEngine;

    VgIDatabase(VgIEngine pEngine) {
        mEngine = pEngine;
    }

    public boolean loadConfiguration(String pConfigurationFile, long pSecret, String pLicenseURL) {
        unloadConfiguration();
        if (pConfigurationFile == null || !new File(pConfigurationFile).isFile()) {
            mEngine.mLastError = VgErrorCode.eFileNotFound;
            return false;
        }
        Element lRoot;
        try {
            Document lDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(pConfigurationFile));
            lRoot = lDocument.getDocumentElement();
        } catch (Exception e) {
            mEngine.mLastError = VgErrorCode.eInvalidConfiguration;
            return false;
        }
        String lSecret = lRoot.getAttribute("secret");
        if (lSecret.length() > 0 && Long.parseLong(lSecret) != pSecret) {
            mEngine.mLastError = VgErrorCode.eInvalidSecret;
            return false;
        }
        if (pLicenseURL != null && pLicenseURL.length() > 0 && !isLicenseGranted(pLicenseURL, pSecret)) {
            mEngine.mLastError = VgErrorCode.eInvalidLicense;
            return false;
        }
        NodeList lLayers = lRoot.getElementsByTagName("layer");
        for (int i = 0; i < lLayers.getLength(); i++) {
            Element lLayer = (Element) lLayers.item(i);
            mEngine.mLayerManager.mLayers.add(new VgLayer(lLayer.getAttribute("name"),
                    Float.parseFloat(lLayer.getAttribute("heightMin")), Float.parseFloat(lLayer.getAttribute("heightMax"))));
        }
        VgIMapModule lMapModule = null;
        NodeList lModules = lRoot.getElementsByTagName("module");
        for (int i = 0; i < lModules.getLength(); i++) {
            String lName = ((Element) lModules.item(i)).getAttribute("name");
            VgIModule lModule;
            if ("Map".equals(lName)) {
                lModule = lMapModule = new VgIMapModule(mEngine.mLayerManager);
            } else if ("Routing".equals(lName)) {
                lModule = new VgIRoutingModule(mEngine);
            } else if ("Navigation".equals(lName)) {
                lModule = new VgINavigationModule();
            } else {
                lModule = new VgIModule(lName);
            }
            mEngine.mModuleManager.mModules.put(lName, lModule);
        }
        if (lMapModule != null) {
            NodeList lPlaces = lRoot.getElementsByTagName("place");
            for (int i = 0; i < lPlaces.getLength(); i++) {
                Element lElement = (Element) lPlaces.item(i);
                VgLayerRefPtr lLayer = mEngine.mLayerManager.editLayer(lElement.getAttribute("layer"));
                if (!lLayer.isValid()) continue;
                VgPlaceDescriptor lPlace = new VgPlaceDescriptor();
                lPlace.mId = lElement.getAttribute("id");
                lPlace.mLayerName = lLayer.getName();
                lPlace.mViewpoint.setMPosition(new VgPosition(Double.parseDouble(lElement.getAttribute("longitude")),
                        Double.parseDouble(lElement.getAttribute("latitude")), lLayer.get().mHeightMin));
                lMapModule.mPlaces.put(lPlace.mId, lPlace);
            }
        }
        mEngine.mLastError = VgErrorCode.eSuccess;
        return true;
    }

    public void unloadConfiguration() {
        mEngine.mLayerManager.mLayers.clear();
        mEngine.mModuleManager.mModules.clear();
    }

    /** Asks the licence server for this map; only an HTTP 200 answer grants it. */
    private static boolean isLicenseGranted(String pLicenseURL, long pSecret) {
        try {
            HttpURLConnection lConnection = (HttpURLConnection) new URL(pLicenseURL).openConnection();
            lConnection.setConnectTimeout(5000);
            lConnection.setReadTimeout(5000);
            lConnection.setRequestMethod("POST");
            lConnection.setDoOutput(true);
            lConnection.getOutputStream().write(("secret=" + pSecret).getBytes("UTF-8"));
            int lCode = lConnection.getResponseCode();
            lConnection.disconnect();
            return lCode == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        }
    }
}
