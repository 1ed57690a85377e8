/*
 * Builds the page lists for the login incitation and tutorial screens from string and drawable
 * resources through LoginIncitationPageBean.Builder. Every method returns a new mutable list
 * holding one page.
 */
package com.pritalia.ui.utils;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.ui.bean.LoginIncitationPageBean;

import java.util.ArrayList;
import java.util.List;

public class LoginIncitationPageUtils {

    /**
     * Builds a page with an image resource, title and subtitle. The text is read from resources at
     * call time, so it follows the current locale.
     */
    public static List<LoginIncitationPageBean> createInstaplyPages(Context context) {
        List<LoginIncitationPageBean> pages = new ArrayList<LoginIncitationPageBean>();

        pages.add(new LoginIncitationPageBean.Builder().setImageResource(R.drawable.incitation_picture_instaply)
                .setTitle(context.getString(R.string.instaply_incitation_title))
                .setSubtitle(context.getString(R.string.instaply_incitation_text))
                .create());

        return pages;
    }

    /**
     * Builds the same kind of page as the first method, with its own image and its title and
     * message strings.
     */
    public static List<LoginIncitationPageBean> createMeetMyFriendsPages(Context context) {
        List<LoginIncitationPageBean> pages = new ArrayList<LoginIncitationPageBean>();
        pages.add(new LoginIncitationPageBean.Builder().setImageResource(R.drawable.incitation_picture_meetme)
                .setTitle(context.getString(R.string.meetme_incitation_title))
                .setSubtitle(context.getString(R.string.meetme_incitation_message))
                .create());

        return pages;
    }

    /**
     * Unlike the other two methods, this page sets a background drawable instead of an image
     * resource, loaded at call time from the context's resources.
     */
    public static List<LoginIncitationPageBean> createSmartParkTutorialPages(Context context) {
        List<LoginIncitationPageBean> pages = new ArrayList<LoginIncitationPageBean>();
        pages.add(new LoginIncitationPageBean.Builder().setTitle(context.getString(R.string.tutorial_title1))
                .setSubtitle(context.getString(R.string.tutorial_content1))
                .setBackgroundImage(context.getResources().getDrawable(R.drawable.tuto_smartpark))
                .create());
        return pages;
    }

}
