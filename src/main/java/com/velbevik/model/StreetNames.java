/*
 * Resolves street names from the database, searches them by text, loads street geometry from two
 * binary files in the route folder, and builds download URLs for transport name data. Name lookup
 * and search limit streets to cities of the selected guide, narrowed to the main city or its area
 * when the guide sets the matching filter flag. loadStreetPaths walks a node index table with
 * readNodeIndex and turns each node into coordinates with readNodeCoords. Each read reopens its
 * file and seeks from the start. Failures are logged and give the empty string, null, or the
 * segments read so far.
 */
package com.velbevik.model;

import android.database.Cursor;

import com.velbevik.action.AppPaths;
import com.velbevik.dao.BaseDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class StreetNames {

    /**
     * ZSTREETNAME.zcity holds a city SKU. With the area flag set, a street passes when its city is
     * the parent region of a main city, or when the main city's parent region is below 1. With the
     * city flag set, its city must be the guide's main city, or the guide must have none.
     * Otherwise any city of the guide passes. No match gives the empty string.
     */
    public static String getStreetName(int streetNameKey, BaseDao dao) {
        Cursor cursor = null;
        try {
            cursor = dao.rawQuery(" SELECT ZSTREETNAME.ZNAME" +
            " FROM ZSTREETNAME " +
            " left join zguide on zguide.zisselected=1 " +
            " left join zcity city on city.zsku=ZSTREETNAME.zcity " +
            " WHERE  ZSTREETNAME.ZKEY= "+ streetNameKey +" AND ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN ( " +
            "city.zidmtrip in ( select cityarea.zparentregion  from zcity cityarea  where  cityarea.zismain = 1   )  or " +
            " (   select cityarea.zparentregion  from zcity cityarea  where cityarea.zismain = 1    )  < 1)  " +
            "ELSE  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN ( ZSTREETNAME.zcity in ( select zcity.zsku from zcity where zcity.zguide=zguide.zidmtrip and " +
            "zcity.zismain=1     ) or  ( coalesce((select zidmtrip from zcity where zcity.zguide=zguide.zidmtrip and zcity.zismain=1 limit 1 ),-1)) <1 )  " +
            "ELSE ZSTREETNAME.zcity in (select zcity.zsku from zcity where zcity.zguide=zguide.zidmtrip)  END  END) ", null);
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

    public static Cursor searchStreets( String filter, BaseDao dao) {
        Cursor cursor = null;
        try {
            // Applies the same restriction as getStreetName, except that the area branch compares
            // the street's city SKU with the SKUs of main cities. The key is aliased _id, the
            // column name Android cursor adapters expect.
            StringBuilder sql = new StringBuilder(" SELECT ZSTREETNAME.zkey AS _id, ZSTREETNAME.ZNAME AS ZA_ZNAME" +
                    " FROM ZSTREETNAME " +
                    " left join zguide on zguide.zisselected=1 " +
                    " WHERE   " +
                    " ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN ( ZSTREETNAME.zcity in ( select cityarea.zsku  from zcity cityarea  where  cityarea.zismain = 1   )  or " +
                    " (   select cityarea.zidmtrip  from zcity cityarea  where cityarea.zismain = 1  limit 1   )" +
                    "  < 1)  ELSE  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN ( ZSTREETNAME.zcity in " +
                    "(  select zcity.zsku from zcity where zcity.zguide=zguide.zidmtrip and zcity.zismain=1     ) " +
                    "" +
                    "or  ( coalesce((select zidmtrip from zcity " +
                    " where  zcity.zguide=zguide.zidmtrip  and zcity.zismain=1  limit 1 )," +
                    "-1)) <1 )  ELSE  ZSTREETNAME.zcity in " +
                    "(select zcity.zsku from zcity where zcity.zguide=zguide.zidmtrip)  END  END )  AND ");
            // The filter is lowered to match lower(ZNAME), and the accent-stripped form is always
            // the first argument. For example, "café" sets hasAccents and gives '%cafe%' and
            // '%café%', while "cafe" gives only '%cafe%'. A null filter throws here, and the
            // method returns null.
            filter = filter.toLowerCase();
            String filterStrippedAccents = CommonUtils.stripAccents(filter);
            boolean hasAccents = !filter.equalsIgnoreCase(filterStrippedAccents);
            // The second LIKE matches the street name against the unstripped filter.
            sql.append(new StringBuilder("( lower(ZSTREETNAME.ZNAME) like ?")
                    .append(hasAccents ?
                            " OR lower(ZSTREETNAME.ZNAME) like ?" : "")
                    .append(") ").toString());

            sql.append(" order by ZA_ZNAME asc ");
            String[] args = hasAccents
                    ? new String[] { "%" + filterStrippedAccents + "%", "%" + filter + "%" }
                    : new String[] { "%" + filterStrippedAccents + "%" };
            cursor = dao.rawQuery(sql.toString(), args);
        } catch (Throwable exp) {
            AppUtils.logThrowable(exp, false);
            return null;
        }
        // On success the cursor is returned open, and closing it is the caller's job.
        return cursor;
    }

    /**
     * Returns one list of points for each segment of the street. Entry streetKey+1 of the index
     * file, 4 bytes per entry, gives the position of the street's first node entry; entries from
     * there are read one at a time. For example, streetKey 3 skips 16 bytes and reads the int at
     * offset 16. A read error returns the finished segments and drops the open one.
     */
    public static ArrayList<ArrayList<org.mapsforge.core.model.GeoPoint>> loadStreetPaths(int streetKey, BaseDao dao){
        ArrayList<ArrayList<org.mapsforge.core.model.GeoPoint>> paths = new ArrayList<ArrayList<org.mapsforge.core.model.GeoPoint>>();
        try {
            String mapsFolderPath=AppPaths.getInstance(dao.appContext).getRoutePath(dao);
            ArrayList<org.mapsforge.core.model.GeoPoint> segment = new ArrayList<org.mapsforge.core.model.GeoPoint>();
            try (DataInputStream stream = new DataInputStream(
                    new FileInputStream(mapsFolderPath + "/name_to_nodes_dat.PNG"))) {
                stream.skipBytes(4 * (streetKey + 1));
                int nextNodeIndex = stream.readInt();
                // -1 ends the street, -2 ends the current segment
                while (true) {
                    // Any value other than -1 or -2 is a node number into the coordinate file.
                    int pathId = readNodeIndex(nextNodeIndex, mapsFolderPath);
                    if (pathId != -1) {
                        if (pathId == -2) {
                            // A -2 closes the segment even when it is empty, so the result can
                            // hold empty lists, for example when -2 comes just before -1.
                            paths.add(segment);
                            segment = new ArrayList<org.mapsforge.core.model.GeoPoint>();
                        } else {
                            double[] coords = readNodeCoords(pathId, mapsFolderPath);
                            segment.add(new org.mapsforge.core.model.GeoPoint(coords[0], coords[1]));
                        }
                        // Markers and nodes both move to the next entry, and each entry reopens
                        // the file, so the number of opens grows with the street's length.
                        nextNodeIndex++;
                    } else {
                        paths.add(segment);
                        break;
                    }
                }
            }
        } catch (Throwable exp) {
            AppUtils.logThrowable(exp, false);
        }
        return paths;
    }
    /**
     * Reads the big-endian int at entry nodeIndex, where each entry is 4 bytes; for example, index
     * 10 reads bytes 40 to 43.
     */
    private static int readNodeIndex(int nodeIndex, String mapsFolderPath) throws IOException {
        int ret;
        try (DataInputStream stream = new DataInputStream(
                new FileInputStream(mapsFolderPath + "/name_to_nodes_dat.PNG"))) {
            stream.skipBytes(4 * nodeIndex);
            ret = stream.readInt();
        }
        return ret;
    }

    /**
     * Each node is two big-endian doubles, 16 bytes in all, used as the GeoPoint's latitude and
     * then longitude; for example, node 5 starts at byte 80.
     */
    private static double[] readNodeCoords(int nodeIndex, String mapsFolderPath) throws IOException {
        double[] ret = new double[2];
        try (DataInputStream stream = new DataInputStream(
                new FileInputStream(
                        mapsFolderPath + "/coord_streets_node_dat.PNG"))) {
            stream.skipBytes(16 * nodeIndex);
            ret[0] = stream.readDouble();
            ret[1] = stream.readDouble();
        }
        return ret;
    }

    /**
     * Returns the street and station transport-name archive URLs. When the query yields exactly
     * one distinct row, those URLs are built from the city SKU; any other count builds them from
     * the guide SKU. Null is returned only when the query throws.
     */
    public static String[] getTransportUrls(BaseDao dao,  String guideSku) {
        Cursor cursor = null;
        try {
            cursor = dao.rawQuery("SELECT distinct " +
                    "'https://data.travelguide.example/Guides_data_android/'||zcity.zsku||'/transportNameStreet.json.zip' "+
                    ",'https://data.travelguide.example/Guides_data_android/'||zcity.zsku||'/transportNameStation.json.zip' " +
                    " FROM zguide " +
                    " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip WHERE  zguide.zsku= ? " , new String[] { guideSku });
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
                return new String[] {cursor.getString(0), cursor.getString(1)};
            }
            return new String[] {"https://data.travelguide.example/Guides_data_android/"+guideSku+"/transportNameStreet.json.zip", "https://data.travelguide.example/Guides_data_android/"+guideSku+"/transportNameStation.json.zip"};
        } catch (Exception exp) {
            AppUtils.logThrowable(exp, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

}
