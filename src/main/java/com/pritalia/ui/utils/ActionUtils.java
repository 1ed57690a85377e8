package com.pritalia.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.component.ShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers that start user actions from any screen.
 */
public class ActionUtils
{
    /**
     * Shares.
     *
     * @param mcontext            the mcontext
     * @param shareTextCommun     the share text commun
     * @param shareTextFacebook   the share text facebook
     * @param shareSubject        the share subject
     * @param shareImage          the share image
     * @param shareLink           the share link
     * @param analyticsInfos      the analytics params
     */
    public static void share(final Context mcontext, String shareTextCommun, String shareTextFacebook, String shareSubject, String shareImage, String shareLink, String... analyticsInfos)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // If no app handles text/plain, no dialog is shown at all.
        List<ResolveInfo> resInfo = mcontext.getPackageManager().queryIntentActivities(shareIntent, 0);

        ArrayList<ResolveInfo> appsInfos = new ArrayList<ResolveInfo>();

        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo)
            {
                // Facebook is left out of the list
                if (!resolveInfo.activityInfo.packageName.contains("com.facebook.katana"))
                {
                    appsInfos.add(resolveInfo);
                }
            }

            ShareDialog shareDial = new ShareDialog();

            // prepare shared params
            Bundle bundle = new Bundle();
            // This list can be empty while the dialog is still shown, when the only matching apps
            // were filtered out above.
            bundle.putParcelableArrayList("SHARE_APPS_LIST", appsInfos);
            bundle.putString("SHARE_TEXT_COMMUN", shareTextCommun);
            bundle.putString("SHARE_TEXT_FACEBOOK", shareTextFacebook);
            String urlImage = WebserviceUrlBuilder.getInstance(mcontext).getImageUrl(shareImage);
            bundle.putString("SHARE_IMG", urlImage);
            bundle.putString("SHARE_LINK", shareLink);
            // Only the subject is optional in the bundle. The other values are stored even when
            // null.
            if (shareSubject != null)
                bundle.putString("SHARE_SUBJECT", shareSubject);

            bundle.putStringArray("SHARE_ANALYTICS_PARAMS", analyticsInfos);

            shareDial.setArguments(bundle);
            // The context must be a ContainerActivity, or this cast throws.
            shareDial.show(((ContainerActivity) mcontext).getSupportFragmentManager(), "");
        }


    }
}
