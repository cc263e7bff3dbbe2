/*
 * Holds one guide pack's metadata read from a JSON pack object. The plain constructor takes the
 * short name, free window, titles and languages. The Context constructor resolves the locale title
 * and reads installed and owned state from preferences. Availability combines owned, paid and
 * free, and equality goes by short name, ignoring case.
 */
package com.velbevik.model;

import android.content.Context;

import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Guide
{
    private String key;
    public String title;
    public String shortName;
    private JSONObject titles;
    private JSONArray languages;
    public boolean installed;
    public boolean paid;
    public boolean free;
    public boolean owned;
    public boolean selected = false;
    public boolean visible = false;
    public int level = 4;
    
    
    public Guide()
    {
    }

    
    public Guide(String key, JSONObject pack)
    {
        // A null pack leaves every field at its default, so key and titles stay null.
        if (pack==null) return;

        this.key = key;
        // Only a dot after the first character splits the key: "a.b.rome" gives "rome", while
        // ".rome" and "rome" stay whole.
        int dot = key.lastIndexOf(".");
        shortName = dot>0 ? key.substring(dot + 1, key.length()) : key;
        free = isFreeNow(pack);
        titles = pack.optJSONObject("titles");
        languages = pack.optJSONArray("languages");
    }


    public Guide(String key, JSONObject pack, int filterCount, Context context)
    {
        if (pack==null) return;

        // Unlike the other constructor, shortName is the full key, and no free window or language
        // list is read.
        level = filterCount;
        this.key = key;
        shortName = key;
        titles = pack.optJSONObject("titles");
        title = getTitle(context);
        installed = AppPreferences.isLocatePrivatePoi(key, context);

        // Owned when any of three per-key preference flags is set, or when the pack is installed.
        owned = AppPreferences.isListPoiAroundMe(key, context)
                        || AppPreferences.isAlwaysShowAccommodation(key, context)
                        || installed;
        // Also writes the pack's nb_pois_full_version, which optInt gives as 0 when absent, into
        // preferences under this key.
        AppPreferences.setMapMode(CommonUtils.orEmpty(this.key), pack.optInt("nb_pois_full_version"), context);
    }


    public final String getTitle(Context context)
    {
        return titleForLanguage(AppPreferences.getCurrentLocale(context).getLanguage());
    }


    public final String getName()
    {
        return CommonUtils.orEmpty(key);
    }


    private String titleForLanguage(String language)
    {
        try
        {
            // A null titles object makes this call throw; the exception is logged and the
            // key-derived title is used instead.
            String title = titles.optString(language);
            if (!CommonUtils.isBlank(title)) return title;

            title = titles.optString("es");
            if (!CommonUtils.isBlank(title)) return title;            // fallback
        }
        catch (Exception e)
        {
            AppUtils.logThrowable(e, false);
        }

        return fallbackTitle();
    }


    private String fallbackTitle()
    {
        if (CommonUtils.isBlank(key)) return "";

        try
        {
            // With no dot, lastIndexOf gives -1, so the whole key is returned; "x.y.lima" yields
            // "lima".
            return key.substring(key.lastIndexOf(".") + 1, key.length());
        }
        catch (Exception e)
        {
            AppUtils.logThrowable(e, false);
            return "";
        }
    }


    /**
     * True only when the free flag is set and today's start of day lies between the start and end
     * dates, both days inclusive; any failure counts as not free.
     */
    private static boolean isFreeNow(JSONObject pack)
    {
        try
        {
            if (pack == null || !pack.optBoolean("free")) return false;

            Date today = CommonUtils.startOfDayDate(new Date());

            if (today.before(CommonUtils.startOfDayDate(new Date(CommonUtils.toMillis(pack.optInt("free_start_date"))))))
                return false;

            return !today.after(CommonUtils.startOfDayDate(new Date(CommonUtils.toMillis(pack.optInt("free_end_date")))));
        }
        catch (Exception e)
        {
            AppUtils.logThrowable(e, false);
        }

        return false;
    }


    public final boolean isAvailable()
    {
        return owned || paid || free;
    }


    public final ArrayList<String> getLanguages()
    {
        ArrayList<String> result = new ArrayList<String>();

        if (languages != null)
            for (int i = 0, n = languages.length(); i < n; i++)
                result.add(languages.optString(i));

        return result;
    }


    @Override
    public final boolean equals(Object o)
    {
        if (o == null) return false;
        // Two guides match when their short names are equal ignoring case; other types fall back
        // to Object identity.
        if (o instanceof Guide) return ((Guide) o).shortName.equalsIgnoreCase(shortName);
        return super.equals(o);
    }
}
