/*
 * Static string checks and formatting helpers. Blank tests treat whitespace-only text as empty,
 * and the integer and e-mail checks work on trimmed text. HTML is converted to plain text, and
 * location labels and news share texts are built from string resources.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.text.Html;

import com.pritalia.R;
import com.pritalia.datas.bean.Actualite;

import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isInteger(String value) {
        if (isEmpty(value)) {
            return false;
        }
        try {
            // " 12 " is accepted; "12.5" or a value beyond the int range throws and gives false.
            Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isEmailInvalid(String email) {
        return !isEmailValid(email);
    }

    /**
     * Plain text of an HTML fragment (tags dropped, entities decoded).
     */
    public static String filterHtml(String html) {
        if (html == null) {
            return null;
        }
        // Html.fromHtml can leave trailing newlines after block tags, which the trim removes.
        return Html.fromHtml(html).toString().trim();
    }

    /**
     * "Level X, area" label of a place; either part may be missing.
     */
    public static String getLocationString(Context context, String level, String area) {
        StringBuilder location = new StringBuilder();
        if (isNotEmpty(level)) {
            location.append(context.getString(R.string.location_level, level));
        }
        if (isNotEmpty(area)) {
            // With only an area, the label is the area alone; with both parts, they are joined by
            // ", ".
            if (location.length() > 0) {
                location.append(", ");
            }
            location.append(area);
        }
        return location.toString();
    }

    public static String getShareTextForNews(Context context, Actualite actualite) {
        StringBuilder text = new StringBuilder();
        if (isNotEmpty(actualite.getTitle())) {
            text.append(filterHtml(actualite.getTitle()));
        }
        if (isNotEmpty(actualite.getHead())) {
            text.append("\n").append(filterHtml(actualite.getHead()));
        }
        // The signature is always added, so a news item with neither title nor head gives text
        // that starts with a newline.
        text.append("\n").append(context.getString(R.string.share_news_signature, context.getString(R.string.pritalia_app_name)));
        return text.toString();
    }

    public static String capitalizeString(String value) {
        if (isEmpty(value)) {
            return value;
        }
        // Blank input is returned as it is. Upper-casing uses the default locale, not
        // HoraireUtils' app locale.
        return value.substring(0, 1).toUpperCase(Locale.getDefault()) + value.substring(1);
    }
}
