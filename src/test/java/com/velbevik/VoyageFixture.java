/*
 * Sets up a signed-in user and a voyage for tests without going through the network. signIn writes
 * a fixed user into the preferences, and load reads a JSON resource and replaces its date and time
 * placeholders relative to now. putVoyage combines the two: it signs in, writes the voyage row,
 * saves group infos and details through the app's own code, and copies any document files into the
 * graphics directory. startWithVoyage and openVoyage wrap this for UI tests that first need the
 * home screen.
 */
package com.velbevik;

import android.content.ContentValues;
import android.content.Context;

import com.velbevik.action.AppPaths;
import com.velbevik.action.VoyageImporter;
import com.velbevik.dao.TripDao;
import com.velbevik.model.GroupInfo;
import com.velbevik.model.UserProfile;
import com.velbevik.model.VoyageQueries;
import com.velbevik.tools.AppPreferences;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Puts a signed-in traveller and a voyage in place as the app's own sign-in and voyage sync would
 * leave them: the user preference as AccountApi's login saves it, the ZVOYAGE row as
 * VoyageImporter.importVoyages inserts it (less ZDATA, whose key is hidden) and the voyage's
 * details through VoyageImporter.saveVoyage, as VoyageSync runs it on the server's answer.
 */
public final class VoyageFixture {
    /**
     * These are fixed ids, so tests can look up the same user that signIn saves.
     */
    public static final int USER_ID = 21001;
    public static final int VOYAGE_ID = 21100;

    private VoyageFixture() {
    }

    public static void signIn(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        // Starts from the user already stored, so fields not set here keep their saved values.
        UserProfile user = prefs.loadUserData(context);
        user.setAddress("token-21001", context);
        user.setPhone("+54 11 5555 2100", context);
        user.setFirstName("Ana", context);
        user.setLastName("Traveller", context);
        user.setAvatarUrl("ana", context);
        user.setEmail("ana@traveller.example", context);
        user.setNationality("ana-traveller", context);
        // userId is set on the object directly and reaches the preferences only through
        // saveUserData below.
        user.userId = USER_ID;
        prefs.saveUserData(user, context);
    }

    /** Reads test resource voyages/NAME.json; @D+n@ is the date n days on, @T+n@ the time n hours on (UTC). */
    public static JSONObject load(String name) throws Exception {
        String text;
        // The \A delimiter makes next() return the whole stream as one token; an empty file has no
        // token, so next() throws.
        try (InputStream in = VoyageFixture.class.getResourceAsStream("/voyages/" + name + ".json");
             Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            text = s.next();
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Matches @D+n@ or @T-n@: group 1 is the kind and group 2 the signed count, whose plus
        // sign is stripped before parsing.
        Matcher m = Pattern.compile("@([DT])([+-]\\d+)@").matcher(text);
        StringBuffer sb = new StringBuffer();
        long now = System.currentTimeMillis();
        while (m.find()) {
            // Example: @D+3@ becomes the GMT date three days from now (3 * 86400000 ms), and @T-2@
            // becomes the GMT date-time two hours ago; the long literals keep the multiplication
            // in long arithmetic.
            int n = Integer.parseInt(m.group(2).replace("+", ""));
            m.appendReplacement(sb, m.group(1).equals("D") ? day.format(now + n * 86400000L) : time.format(now + n * 3600000L));
        }
        m.appendTail(sb);
        return new JSONObject(sb.toString());
    }

    /** Starts the app to its home screen, then signs in and puts the voyage of voyages/NAME.json in place. */
    public static JSONObject startWithVoyage(AppDriver driver, String name) throws Exception {
        driver.launch();
        // Throwing here fails the calling test at the start rather than later on a missing screen.
        if (AppSession.startToHome(driver, System.out) == null) {
            throw new AssertionError("the start did not reach the home screen");
        }
        return putVoyage(driver.app(), name);
    }

    /** Opens the voyage screen (GuideVoyageActivity) from the front screen, as the app's voyage links do. */
    public static void openVoyage(AppDriver driver) {
        // The 10 s settle gives the voyage screen and its sync time to end before the message is
        // checked.
        AppNavigator.openVoyage(driver.front());
        driver.settle(10000);
        // the screen's voyage sync (PT get_voyage) needs a hidden key and ends in the app's message
        if (driver.find("You are not connected to the Internet") != null) {
            driver.back();
        }
    }

    /** Signs in and puts the voyage of voyages/NAME.json in place as the traveller's main voyage. */
    public static JSONObject putVoyage(Context context, String name) throws Exception {
        signIn(context);
        JSONObject returned = load(name);
        JSONObject voyage = returned.getJSONObject("voyage");
        int id = voyage.getInt("id");
        TripDao db = TripDao.getInstance(context);
        // Dates are parsed as GMT midnight, so the stored start and end times do not shift with
        // the machine's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        ContentValues values = new ContentValues();
        values.put("zidmtrip", id);
        values.put("zname", voyage.optString("name"));
        values.put("ZGROUPID", VoyageQueries.getGroupId(voyage));
        values.put("zstartdate", sdf.parse(voyage.getString("start_date")).getTime());
        values.put("zenddate", sdf.parse(voyage.getString("end_date")).getTime());
        values.put("zshouldupdate", "1");
        values.put("ZTRAVELTYPE", voyage.optString("voyage_type"));
        values.put("ZCREATORID", voyage.optInt("creator_id"));
        values.put("ZROLE", voyage.optString("role", "traveler"));
        // zjson keeps the whole voyage object alongside the separate columns filled above.
        values.put("zjson", voyage.toString());
        // SQLite's replace inserts the row or, when a row with the same unique key already exists,
        // replaces that row.
        db.replace("ZVOYAGE", values);
        GroupInfo.saveFromJson(db, voyage.optJSONArray("group_infos"), -1, false);
        db.setTransactionSuccessful();
        db.beginTransaction();
        VoyageQueries.updateVoyageOfflineState(db, id);
        // saveVoyage receives the whole answer, not only its voyage object, and the id ties the
        // saved details to the row written above.
        VoyageImporter.saveVoyage(db, returned, id, true, null);
        // the documents' files, where the document download (ContentSyncTasks.syncDocument) leaves them
        JSONArray documents = voyage.optJSONArray("documents");
        // A voyage without a documents array skips the loop, because documents is then null.
        for (int i = 0; documents != null && i < documents.length(); i++) {
            JSONObject document = documents.getJSONObject(i);
            String url = document.optString("url");
            // The resource name is the last path segment of the document's url; a url with no
            // slash is used whole, since lastIndexOf gives -1 and substring starts at 0.
            try (InputStream in = VoyageFixture.class.getResourceAsStream("/voyages/" + url.substring(url.lastIndexOf('/') + 1))) {
                // Documents with no matching resource are skipped, and an existing file of the
                // same name is overwritten.
                if (in != null) {
                    // Example: a document with id 7 is copied to doc_7 in the graphics directory.
                    Files.copy(in, new File(AppPaths.getInstance(context).getGraphicsDir(), "doc_" + document.getInt("id")).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return returned;
    }
}
