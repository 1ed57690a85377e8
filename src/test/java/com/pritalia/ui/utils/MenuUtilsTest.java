/*
 * Checks that MenuUtils.getJsonMenuList builds one menusList entry per id in the
 * conf_centre_menu_items array, in array order. displayOrder must equal the index, and the title
 * must be the label of the matching entry in getMapMenuItem. The first configured id must be
 * labelled "Actualités".
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.pritalia.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MenuUtilsTest {

    @Test
    public void jsonMenuListFollowsTheConfiguredIdsWithTheirLabels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[] ids = context.getResources().getStringArray(R.array.conf_centre_menu_items);

        JSONArray menus = new JSONObject(MenuUtils.getJsonMenuList(context)).getJSONArray("menusList");

        assertEquals(ids.length, menus.length());
        for (int i = 0; i < ids.length; i++) {
            JSONObject menu = menus.getJSONObject(i);
            assertEquals(ids[i], menu.getString("idCardiweb"));
            assertEquals(i, menu.getInt("displayOrder"));
            // Every configured id must be a key of getMapMenuItem, or get returns null and the
            // test fails here.
            assertEquals(MenuUtils.getMapMenuItem().get(ids[i]).getLabel(context), menu.getString("title"));
        }
        assertEquals("Actualités", menus.getJSONObject(0).getString("title"));
    }
}
