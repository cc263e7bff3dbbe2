/*
 * Builds HTML text for the user's main voyage: a "My trip to" title naming its destinations, and a
 * description with visit dates, an optional public link and the current group's name and website.
 * One SQL query supplies the data. Failures are logged, and the text built so far is kept.
 */
package com.velbevik.model;

import android.content.Context;
import android.database.Cursor;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BaseDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.web.WebHtmlHelper;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

public final class VoyageSummary
{
    public String title;
    public String description;


    /**
     * Never returns null; description starts empty, and title stays null when no destination name
     * is found.
     */
    public static VoyageSummary buildSummary(BaseDao baseDao)
    {
        VoyageSummary summary = new VoyageSummary();
        Cursor cursor = null;

        try
        {
            summary.description = "";
            Context c = baseDao.appContext;

                        // The inner query lists one row per destination guide name of the voyage
                        // flagged main, newest start date first. The outer aggregate has no GROUP
                        // BY, so it collapses these into a single row. Its first column joins the
                        // names with commas, e.g. "Lima,Cusco", and its other columns come from
                        // one of the grouped rows.
                        String sql = " SELECT "
                            + "group_concat(ZDESTINATIONS_zguidename,'"
                            + ","
                            + "') "
                            + ",ZVOYAGE_zjson"
                            + ",ZVOYAGE_ZSTARTDATE "
                            + ",ZVOYAGE_ZENDDATE "
                            + "   from ( SELECT "
                            + " ZDESTINATIONS.zguidename as ZDESTINATIONS_zguidename "
                            + "  ,ZVOYAGE.zjson as ZVOYAGE_zjson "
                            + " ,ZVOYAGE.ZSTARTDATE as ZVOYAGE_ZSTARTDATE"
                            + " ,ZVOYAGE.ZENDDATE  as ZVOYAGE_ZENDDATE "
                            + " FROM ZDESTINATIONS  "
                            + " LEFT JOIN ZVOYAGE ON ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip  "
                            + " WHERE "
                            + " zvoyage.zismain=1  "
                            + "  group by ZDESTINATIONS.zguidename  "
                            + " order by ZVOYAGE.ZSTARTDATE desc "
                            + " ) ";

            cursor = baseDao.rawQuery(sql, null);
            // The aggregate returns exactly one row even with no matching destinations, so this
            // body runs once; with no matches the name and json columns are null.
            while (cursor != null && cursor.moveToNext())
            {
                String guideName = cursor.getString(0);
                if (!CommonUtils.isBlank(guideName))
                {
                    // The whole comma-joined list fills the title's placeholder.
                    summary.title = c.getString(R.string.My_trip_to_STRING, guideName);
                    c.getString(R.string.My_trip_to_STRING);
                    long startDate = cursor.getLong(2);
                    long endDate = cursor.getLong(3);

                    // Dates above 1 count as set. Both set and equal gives the single-day
                    // sentence, and both set and different gives the from-to range. Only a start
                    // gives the single-day sentence, and neither gives the sentence without dates.
                    if ((startDate>1) && (endDate>1))
                    {
                        // Dates pass through CommonUtils.convertTimeZone and are formatted in the
                        // default locale's medium date style.
                        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                        if (startDate == endDate)
                            summary.description += c.getString(R.string.I_ll_be_visiting__1_STRING_on__2_STRING,
                                            guideName,
                                            df.format(new Date(CommonUtils.convertTimeZone(startDate, true))));
                        else
                            summary.description += c.getString(
                                            R.string.I_ll_be_visiting__1_STRING_from__2_STRING_to__3_STRING,
                                            guideName,
                                            df.format(new Date(CommonUtils.convertTimeZone(startDate, true))),
                                            df.format(new Date(CommonUtils.convertTimeZone(endDate, true))));
                    }
                    else if (startDate>1)
                    {
                        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

                        summary.description += c.getString(R.string.I_ll_be_visiting__1_STRING_on__2_STRING,
                                        guideName,
                                        df.format(new Date(CommonUtils.convertTimeZone(startDate, true))));
                    }
                    else
                    {
                        summary.description += c.getString(R.string.I_ll_be_visiting_STRING, guideName);
                    }
                }

                String json = cursor.getString(1);

                // A public_url in the voyage JSON is appended as a bold link after two line
                // breaks; malformed JSON throws into the catch, which logs it and keeps the text
                // built so far.
                if (!CommonUtils.isBlank(json))
                {
                    String publicUrl = CommonUtils.orEmpty(new JSONObject(json).optString("public_url"));
                    if (!CommonUtils.isBlank(publicUrl))
                    {
                        summary.description += "<br>" + "<br>" +
                                        WebHtmlHelper.bold(c.getString(
                                                        R.string.Check_out_my_trip_details_at_tow_points__STRING,
                                                        WebHtmlHelper.anchor(publicUrl)));
                    }
                }

                // Two breaks always separate the trip text from the group lines, which are added
                // only for a current group with a non-blank name or website.
                summary.description += "<br>" + "<br>";
                GroupInfo groupInfo = GroupInfo.findCurrent(baseDao);

                if (groupInfo != null)
                {
                    if (!CommonUtils.isBlank(groupInfo.groupName))
                    {
                        summary.description += c.getString(R.string.Sent_via_STRING, groupInfo.groupName) + "<br>";
                    }

                    if (!CommonUtils.isBlank(groupInfo.website))
                    {
                        summary.description += WebHtmlHelper.anchor(groupInfo.website);
                    }
                }
            }
        }
        catch (Exception e)
        {
            AppUtils.logThrowable(e, false);
        }
        finally
        {
            // The cursor is closed here on every path, and the summary is returned even after an
            // exception.
            if (cursor != null)
                cursor.close();
        }

        return summary;
    }
}
