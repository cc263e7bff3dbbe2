/*
 * Looks up metro station data for whichever guide is currently marked selected, and caches a map
 * from metro number to line read from a plist file in the route folder. The two queries run on
 * their own and close their cursors in finally. Any Throwable is logged and the method falls back
 * to the empty string or false. The map is parsed lazily and kept in a static field until
 * clearMetroLines drops it, so the next getMetroLines call parses the file again.
 */
package com.velbevik.model;

import android.database.Cursor;

import com.velbevik.action.AppPaths;
import com.velbevik.dao.BaseDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.XmlPropertyParser;

import java.io.FileInputStream;
import java.util.HashMap;

import org.xml.sax.InputSource;

public final class MetroLines {

    /**
     * The join ties the key to the selected guide's city, so a key resolves only within that city;
     * no match or an error gives the empty string.
     */
    public static String getStationName(int subwayStationNameKey, BaseDao dao) {
        Cursor cursor = null;
        try {
            cursor = dao.rawQuery(" SELECT ZSTATIONNAME.zname FROM ZSTATIONNAME" +
                    " LEFT JOIN zguide ON zguide.zisselected=1" +
                    " LEFT JOIN zcity city ON zguide.zidmtrip=city.zguide" +
                    " WHERE " +
                    " city.zidmtrip=ZSTATIONNAME.zcity " +
                    " AND ZSTATIONNAME.ZKEY = ?", new String[]{String.valueOf(subwayStationNameKey)});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable exp) {
            AppUtils.logThrowable(exp, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return "";
    }

    /**
     * True when the guide with this SKU has at least one city with a non-empty station name and
     * that row's primary key is positive; LIMIT 1 stops at the first such row.
     */
    public static boolean hasStationNames(String guide_sku, BaseDao dao) {
        Cursor cursor = null;
        try {
            cursor = dao.rawQuery(" select zstationname.z_pk " +
                    " from zguide left join zcity city on city.zguide=zguide.zidmtrip " +
                    " left join zstationname on zstationname.zcity=city.zidmtrip " +
                    " where " +
                    " zguide.zsku =?" +
                    "  AND ifnull( zstationname.zname , '') != ''" +
                    " " +
                    " LIMIT 1 ", new String[] { guide_sku });
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
        } catch (Throwable exp) {
            AppUtils.logThrowable(exp, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return false;
    }


    /**
     * Cache for getMetroLines; null means not loaded yet, cleared, or the last parse failed.
     */
    private static HashMap<String, String> metroLines;
    public static void clearMetroLines(){
        if (metroLines!= null) {
            metroLines.clear();
            metroLines=null;
        }
    }

    public static HashMap<String, String> getMetroLines(BaseDao dao) {
        if (metroLines == null) {
            try {
                // If opening or parsing throws, the field stays null, so null is returned and the
                // next call tries again.
                metroLines = new XmlPropertyParser(new InputSource(new FileInputStream(AppPaths.getInstance(dao.appContext).getRoutePath(dao)+"/metro_num_to_line.plist")), "key", "string").getValues();
            } catch (Exception exp) {
                AppUtils.logThrowable(exp, false);
            }
        }
        return metroLines;
    }
}
