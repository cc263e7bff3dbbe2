/*
 * Server stand-in: the sample guide as the stand-in's servers know it. It reads the built guide
 * asset (src/main/assets/data/poi_db_main_v1.sqlite, a zip holding the SQLite file that
 * .ci/sample-guide makes from src/main/res/raw) into a read-only database of its own, apart from
 * the app's copy on the device.
 */
package server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SampleGuide {
    static final String ASSETS = "src/main/assets/data/";
    private static SQLiteDatabase database;

    static synchronized SQLiteDatabase database() throws Exception {
        if (database == null) {
            File file = File.createTempFile("sample-guide", ".sqlite");
            file.deleteOnExit();
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(ASSETS + "poi_db_main_v1.sqlite"))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    if (entry.getName().endsWith(".sqlite")) {
                        Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        break;
                    }
                }
            }
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        return database;
    }

    /**
     * Where a place that the guide names lies: a guide or city, by its sku or name (case and
     * underscores aside), at the middle of its points of interest. Null for a place it doesn't know.
     */
    static double[] locate(String place) throws Exception {
        String name = place.trim().replace('_', ' ');
        String sql = "SELECT avg(p.ZLATITUDE), avg(p.ZLONGITUDE) FROM ZPOI p WHERE p.ZLATITUDE IS NOT NULL AND ("
                + "EXISTS (SELECT 1 FROM ZGUIDE g WHERE replace(g.ZSKU, '_', ' ') = ? COLLATE NOCASE OR g.ZNAME = ? COLLATE NOCASE)"
                + " OR p.ZCITY IN (SELECT c.ZIDMTRIP FROM ZCITY c WHERE replace(c.ZSKU, '_', ' ') = ? COLLATE NOCASE OR c.ZNAME = ? COLLATE NOCASE))";
        try (Cursor c = database().rawQuery(sql, new String[]{name, name, name, name})) {
            return c.moveToFirst() && !c.isNull(0) ? new double[]{c.getDouble(0), c.getDouble(1)} : null;
        }
    }

    /**
     * The expense categories or payment modes (ZEXPENSECATEGORIES, ZPAYMENTMODES) as the expense
     * list gives them: id, name, active and the symbol's character code.
     */
    static JSONArray options(String table) throws JSONException {
        JSONArray options = new JSONArray();
        try (Cursor c = database().rawQuery("SELECT ZIDMTRIP, zname, ZACTIVE, zsymbol FROM " + table + " ORDER BY ZIDMTRIP", null)) {
            while (c.moveToNext()) {
                String symbol = c.isNull(3) ? "" : c.getString(3);
                options.put(new JSONObject().put("id", c.getInt(0)).put("name", c.getString(1))
                        .put("active", c.getInt(2) == 1).put("symbol", symbol.isEmpty() ? 0 : symbol.codePointAt(0))
                        .put("translations", new JSONObject().put("en", c.getString(1))));
            }
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            throw new JSONException(String.valueOf(e));
        }
        return options;
    }

    static InputStream asset(String name) throws Exception {
        return new FileInputStream(ASSETS + name);
    }
}
