/*
 * Checks that the webservice URL builder lets its own common query parameters win over the
 * caller's parameters of the same name. It sets a device id on the static builder and passes a map
 * whose platform, siteId and deviceId clash with the common ones. It then parses the built URL and
 * compares each parameter with the app's resources.
 */
package com.pritalia.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.pritalia.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebserviceUrlBuilderTest {

    @Test
    public void theCommonParametersOverrideTheCallersOnes() {
        Context context = RuntimeEnvironment.getApplication();
        // The device id is set statically before getInstance, so the builder reads it as shared
        // state rather than from the caller's map.
        WebserviceUrlBuilder.setDeviceId("device-1");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("platform", "ios");
        params.put("siteId", "999");
        params.put("deviceId", "other");
        params.put("text", "robe rouge");

        Uri url = Uri.parse(WebserviceUrlBuilder.getInstance(context).getUrl("search", params));

        // The URL starts with the CMS host, then the webservice path, then the method name and the
        // query.
        assertTrue(url.toString().startsWith(context.getString(R.string.conf_pritalia_cms_host)
                + context.getString(R.string.conf_pritalia_cms_path_ws) + "search?"));
        assertEquals("android", url.getQueryParameter("platform"));
        assertEquals(context.getString(R.string.conf_centre_id), url.getQueryParameter("siteId"));
        assertEquals("device-1", url.getQueryParameter("deviceId"));
        assertTrue(url.getQueryParameter("format").endsWith("dpi"));
        assertEquals("robe rouge", url.getQueryParameter("text"));
        // The five distinct names are the four common ones plus the caller's text, so no other
        // caller key adds a parameter of its own.
        assertEquals(5, url.getQueryParameterNames().size());
    }
}
