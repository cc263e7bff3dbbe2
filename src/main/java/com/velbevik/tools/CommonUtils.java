/*
 * Static helpers used across the app, with no instances and no shared state beyond a log tag and
 * one SecureRandom. String, number and list helpers handle null input gently, mostly returning the
 * input, an empty value or a default. The date helpers convert between real UTC times and stored
 * times that keep the default zone's wall-clock reading, and they find day bounds with a
 * default-zone Calendar. File helpers make parent folders on demand and close the streams they are
 * given; copyDirectory and saveResponseBody build on copyStreamToFile and closeQuietly. The
 * encrypt helpers cut or pad the key text to a fixed key length.
 */
package com.velbevik.tools;

import android.database.Cursor;
import android.util.Log;

import com.velbevik.dao.entity.GuideState;
import com.velbevik.download.ReadyCheck;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain helpers: strings, numbers, dates, files, archives and the app's ciphers.
 */
public final class CommonUtils {

    private static final String TAG = "CommonUtils";
    /**
     * Milliseconds in 24 hours (24 × 60 × 60 × 1000); the day helpers divide by it, so a 23-hour
     * daylight-saving day comes out as about 0.96 of a day.
     */
    private static final long DAY_MS = 86400000L;
    /**
     * One generator shared by all callers; only randomLocalToken uses it.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private CommonUtils() {
    }

    /**
     * Logs at error level under TAG, using the throwable's string form as the message and passing
     * the throwable for its stack trace.
     */
    public static void logThrowable(Throwable t, boolean report) {
        Log.e(TAG, String.valueOf(t), t);
    }

    // ---- strings ----

    public static boolean isBlank(String s) {
        // Whitespace-only text counts as blank, so "  " is blank here while isEmpty says it is
        // not.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isBlankChars(CharSequence s) {
        // Same test for any CharSequence, run on its toString text.
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * true when every value is blank, including a null array or no arguments; the first non-blank
     * value ends the loop with false.
     */
    public static boolean allBlank(String... values) {
        if (values != null) {
            for (String v : values) {
                if (!isBlank(v)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    public static String toStringOrEmpty(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * Blank text, whitespace-only included, gives the default; other text comes back untrimmed.
     */
    public static String nonBlankOrDefault(String s, String defaultValue) {
        return isBlank(s) ? defaultValue : s;
    }

    /**
     * Lower-cases with the device's default locale, so results for letters such as the dotted and
     * dotless i can differ between locales.
     */
    public static String lower(String s) {
        return s == null ? null : s.toLowerCase(Locale.getDefault());
    }

    /**
     * Only the first char is upper-cased, in the default locale; null and "" come back unchanged.
     */
    public static String capitalizeFirst(String s) {
        if (isEmpty(s)) {
            return s;
        }
        return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }

    /** Removes diacritics: "é" becomes "e". */
    public static String stripAccents(String s) {
        if (s == null) {
            return null;
        }
        // NFD splits a letter such as é into e plus a combining mark, and the regex then deletes
        // every run of combining marks.
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /** Cuts the text at the last occurrence of the separator. */
    public static String trimFromLastOccurrence(String separator, String text) {
        if (text == null) {
            return null;
        }
        // Separator "." and text "a.b.c" give "a.b"; when the separator is absent, the text comes
        // back whole.
        int i = text.lastIndexOf(separator);
        return i < 0 ? text : text.substring(0, i);
    }

    /** Drops the separator from the end of the text. */
    public static String trimTrailing(String separator, String text) {
        if (text != null && text.endsWith(separator)) {
            // Removes one trailing copy only: "a//" with "/" gives "a/".
            return text.substring(0, text.length() - separator.length());
        }
        return text;
    }

    /** Collapses runs of spaces and trims. */
    public static String formatText(String text) {
        // Only spaces and tabs collapse, so inner line breaks stay; trim then removes whitespace
        // at both ends.
        return text == null ? null : text.replaceAll("[ \\t]+", " ").trim();
    }

    /** Breaks the text into lines of at most 40 characters, at spaces. */
    public static String wrapText(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // The -1 limit keeps trailing empty paragraphs, so blank lines survive the wrap.
        for (String paragraph : text.split("\n", -1)) {
            if (out.length() > 0) {
                out.append('\n');
            }
            int lineLength = 0;
            // Splitting on single spaces turns a double space into an empty word, which still
            // takes a separating space.
            for (String word : paragraph.split(" ")) {
                // A word starts a new line when adding it and one space would pass 40 chars; a
                // word longer than 40 is never split. Trace: with 38 chars on the line, a 2-char
                // word gives 38+1+2 = 41 > 40, so a break comes first.
                if (lineLength > 0 && lineLength + 1 + word.length() > 40) {
                    out.append('\n');
                    lineLength = 0;
                } else if (lineLength > 0) {
                    out.append(' ');
                    lineLength++;
                }
                out.append(word);
                lineLength += word.length();
            }
        }
        return out.toString();
    }

    public static String extractHost(String url) {
        if (url == null) {
            return null;
        }
        try {
            String u = url.contains("://") ? url : "http://" + url;
            String host = new URI(u.trim()).getHost();
            // When URI finds no host, or parsing throws, the input comes back unchanged rather
            // than null.
            return host == null ? url : host;
        } catch (Exception e) {
            return url;
        }
    }

    /** The last path segment of a URL or path. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String p = path;
        // The query is cut first so that a slash inside it can't count as the last one;
        // "a/b/f.zip?x=1" gives "f.zip", and a path ending in '/' gives "".
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /**
     * Null elements come out as the text null, and a null or empty collection gives "".
     */
    public static String joinWithComma(Collection<?> values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (Object v : values) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(v);
            }
        }
        return sb.toString();
    }

    /**
     * [1, 2, 3] gives "1,2,3" with no spaces, and a null array gives "".
     */
    public static String joinInts(int[] values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (int v : values) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(v);
            }
        }
        return sb.toString();
    }

    /**
     * Each element is read with optInt, so entries that aren't numbers come out as 0.
     */
    public static String joinJsonInts(JSONArray values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (int i = 0; i < values.length(); i++) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(values.optInt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Null values print as null, and a null array gives "".
     */
    public static String joinObjectsWithSpaces(Object... values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (Object v : values) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(v);
            }
        }
        return sb.toString();
    }

    public static String[] toStringArray(List<?> values) {
        // Null elements stay null instead of becoming "null"; a null list throws
        // NullPointerException on size().
        String[] out = new String[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = values.get(i) == null ? null : String.valueOf(values.get(i));
        }
        return out;
    }

    /** Integers of a comma separated list; the default when the text is blank. */
    public static ArrayList<Integer> parseIntList(String text, ArrayList<Integer> defaultValue) {
        // Blank text returns the given default instance itself; otherwise a new list is built,
        // even if every part fails.
        if (isBlank(text)) {
            return defaultValue;
        }
        ArrayList<Integer> out = new ArrayList<>();
        // Parts that don't parse are dropped: "1, x,3" gives [1, 3], and "x" gives an empty list,
        // not the default.
        for (String part : text.split(",")) {
            try {
                out.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return out;
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // exp is the largest power of 1024 not above the size, found by logarithms: 1536 bytes
        // give exp 1 and "1.5 KB", and 5,000,000 give exp 2 and "4.8 MB".
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    // ---- numbers and values ----

    public static int parseIntOrDefault(String s, int defaultValue) {
        // Null, non-numeric text and values outside the int range all land in the catch and yield
        // the default; surrounding spaces are allowed.
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns 0 for null or unparseable text, so a real 0 can't be told apart from a failure.
     */
    public static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toInt(Object o) {
        return toIntOrDefault(o, 0);
    }

    public static int toIntOrDefault(Object o, int defaultValue) {
        // Numbers are narrowed by intValue, so 3.9 gives 3; anything else goes through its text,
        // so "12" gives 12 and "abc" gives the default.
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        return o == null ? defaultValue : parseIntOrDefault(o.toString(), defaultValue);
    }

    /** true for Boolean.TRUE, a non-zero number, "true"/"1"/"yes", or a non-blank other text. */
    public static boolean toBoolean(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        if (o instanceof Number) {
            // Any non-zero number counts, so 0.5 is true and 0.0 is false.
            return ((Number) o).doubleValue() != 0;
        }
        // Only "0", "false" and "no" (the words in any case) give false; text such as "2" or "off"
        // is true, and blank text is false.
        String s = o.toString().trim();
        if (s.equalsIgnoreCase("false") || s.equals("0") || s.equalsIgnoreCase("no")) {
            return false;
        }
        return s.length() > 0;
    }

    /** The value, or the fallback when it is null. */
    public static int compareNullable(Integer value, int fallback) {
        // Returns the unboxed value, or fallback for null; nothing is compared.
        return value == null ? fallback : value;
    }

    public static int nextPowerOfTwo(int n) {
        // Doubles p from 1 until it reaches n: 5 gives 8, 8 gives 8, and any n of 1 or less gives
        // 1.
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }

    public static Double[] boxDoubles(double[] values) {
        // Null in gives null out; otherwise each value is autoboxed into a new array.
        if (values == null) {
            return null;
        }
        Double[] out = new Double[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = values[i];
        }
        return out;
    }

    /**
     * Nulls every slot in place; the array keeps its length.
     */
    public static void clearArray(Object[] array) {
        if (array != null) {
            java.util.Arrays.fill(array, null);
        }
    }

    public static <T> T getOrNull(int position, List<T> list) {
        // A null list or any index outside 0..size-1 gives null, the same as a stored null
        // element.
        return list != null && position >= 0 && position < list.size() ? list.get(position) : null;
    }

    public static <T> void removeItems(List<T> from, Collection<? extends T> items) {
        if (from != null && items != null) {
            // removeAll drops every element equal to any of the items, not just one copy of each.
            from.removeAll(items);
        }
    }

    /** Fills the cursor's window and puts it back before its first row. */
    public static Cursor rewindCursor(Cursor cursor) {
        if (cursor != null) {
            // Moving to -1 after the count means a caller's moveToNext loop starts at the first
            // row.
            cursor.getCount();
            cursor.moveToPosition(-1);
        }
        return cursor;
    }

    // ---- random keys ----

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static String randomLocalKey() {
        return "local_" + UUID.randomUUID().toString();
    }

    public static String randomLocalToken() {
        // Both parts are hex without leading zeros and are joined with no separator, so the
        // token's length varies.
        return "local_" + Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.currentTimeMillis());
    }

    public static String randomLocalPngName() {
        return "local_" + UUID.randomUUID().toString() + ".png";
    }

    // ---- dates ----

    public static long currentDateStamp() {
        return System.currentTimeMillis();
    }

    public static Date currentGmtDate() {
        return new Date();
    }

    public static long currentUnixSeconds() {
        // Integer division drops the partial second.
        return System.currentTimeMillis() / 1000L;
    }

    public static long nowUnixSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    public static Date dateFromMillis(long millis) {
        return new Date(millis);
    }

    /** A date of a time in seconds. */
    public static Date dateFromTimestamp(long seconds) {
        return new Date(seconds * 1000L);
    }

    public static Date dateFromUnixSeconds(long seconds) {
        return new Date(seconds * 1000L);
    }

    public static long toMillis(long seconds) {
        return seconds * 1000L;
    }

    public static long secondsToMillis(long seconds) {
        return seconds * 1000L;
    }

    /** The wall-clock time of the local millis, kept as a UTC time (as the stored times are). */
    public static long getUtcEpochTimestamp(long localMillis) {
        // Same result as toLocalTime: in a UTC+2 zone, an input of 10:00 UTC becomes 12:00 UTC.
        return toLocalTime(localMillis);
    }

    public static long toSeconds(long millis) {
        // Truncates, so 1999 ms give 1 s.
        return millis / 1000L;
    }

    public static long millisToSeconds(long millis) {
        return millis / 1000L;
    }

    public static long toMillisFromDhm(int days, int hours, int minutes) {
        // The 24L and 60L literals make every step long math; 1 day, 2 h and 30 min give
        // (26×60+30)×60000 = 95,400,000 ms.
        return ((days * 24L + hours) * 60L + minutes) * 60000L;
    }

    /** Shifts a UTC time to the same wall-clock time in the default time zone. */
    public static long toLocalTime(long time) {
        // getOffset(time) includes any daylight-saving shift in force at that instant; in a UTC+2
        // zone, 10:00 UTC becomes 12:00.
        return time + TimeZone.getDefault().getOffset(time);
    }

    /** Shifts a wall-clock time of the default time zone back to UTC. */
    public static long toUtcTime(long time) {
        // The offset is looked up at the given, already shifted time; in a UTC+2 zone, 12:00
        // becomes 10:00.
        return time - TimeZone.getDefault().getOffset(time);
    }

    /**
     * Converts between the stored times (wall-clock times kept as UTC) and real times:
     * toReal shifts a stored time to the real one, else a real time to the stored one.
     */
    public static long convertTimeZone(long time, boolean toReal) {
        // toReal set subtracts the zone offset (stored to real); cleared, it adds the offset (real
        // to stored).
        return toReal ? toUtcTime(time) : toLocalTime(time);
    }

    public static void truncateCalendarToDay(Calendar calendar) {
        // Only the time fields are reset, in the calendar's own zone, so the date stays.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static long startOfDay(long millis) {
        // Calendar.getInstance uses the default zone, so the midnight found is the local one.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        truncateCalendarToDay(c);
        return c.getTimeInMillis();
    }

    public static Date startOfDayDate(Date date) {
        return new Date(startOfDay(date.getTime()));
    }

    /** Start of the day of the time, a stored time first shifted to the real one. */
    public static Date startOfDayDate(long millis, boolean stored) {
        // A stored time is made real first, so that its day is counted in the default zone only
        // once.
        return new Date(startOfDay(stored ? convertTimeZone(millis, true) : millis));
    }

    public static Date floorToDay(Date date) {
        return startOfDayDate(date);
    }

    /** The last millisecond of the day of the date. */
    public static Date ceilToDay(Date date) {
        return new Date(endOfDayMillis(date.getTime()));
    }

    public static long endOfDayMillis(long millis) {
        Calendar c = Calendar.getInstance();
        // Adding a calendar day rather than DAY_MS keeps 23- and 25-hour daylight-saving days
        // right; subtracting 1 then gives 23:59:59.999.
        c.setTimeInMillis(startOfDay(millis));
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis() - 1;
    }

    /** The time of the given day with the current time of day. */
    public static long withCurrentTimeOfDay(long dayMillis) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayMillis);
        // Hour, minute and second come from now, but the millisecond of dayMillis is kept.
        c.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, now.get(Calendar.SECOND));
        return c.getTimeInMillis();
    }

    /** Days from start to end, as a fraction. */
    public static double daysBetween(long start, long end) {
        // 36 hours give 1.5; a negative result means end is before start.
        return (end - start) / (double) DAY_MS;
    }

    public static double daysDifference(long start, long end) {
        return (end - start) / (double) DAY_MS;
    }

    public static long absDaysBetween(long start, long end) {
        // The absolute value is taken before the truncating division, so 36 hours in either order
        // give 1.
        return Math.abs(end - start) / DAY_MS;
    }

    public static long hoursBetween(long start, long end) {
        // Long division truncates toward zero, so -90 minutes give -1 hour.
        return (end - start) / 3600000L;
    }

    public static long secondsBetween(long start, long end) {
        return (end - start) / 1000L;
    }

    public static long millisDifference(long start, long end) {
        return end - start;
    }

    public static boolean isBetweenInclusive(Date start, Date end, Date date) {
        // Both endpoints count as inside; when start is after end, no date is inside.
        return !date.before(start) && !date.after(end);
    }

    // ---- files ----

    public static String ensureDirectory(String path) {
        // The result of mkdirs is ignored, so the path comes back even when the folder couldn't be
        // made.
        new File(path).mkdirs();
        return path;
    }

    public static void createFileIfMissing(File file) throws IOException {
        // Parent folders are made first because createNewFile fails when they are missing; an
        // existing file is left untouched.
        if (!file.exists()) {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        }
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles returns null for a plain file, which then goes straight to delete; failures
        // among the children are ignored, and only the top-level delete sets the result.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static long folderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        // A file counts its length; folders sum their children recursively, and a folder that
        // can't be listed counts 0.
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    public static void copyDirectory(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            // Folders are made even when they are empty, so the tree's shape is copied too.
            dest.mkdirs();
            String[] children = src.list();
            if (children != null) {
                for (String child : children) {
                    copyDirectory(new File(src, child), new File(dest, child));
                }
            }
        } else {
            // copyStreamToFile closes the FileInputStream; its false result for a failed copy is
            // not passed on, so only opening the source throws here.
            copyStreamToFile(new FileInputStream(src), dest.getAbsolutePath());
        }
    }

    /** Copies the stream into the file (its folders made) and closes it; false on failure. */
    public static boolean copyStreamToFile(InputStream in, String path) {
        // Declared outside the try so that finally can close it even when opening the file fails.
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // Copies in 8 KiB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy to " + path, e);
            return false;
        } finally {
            // Both streams are closed whatever happened, so the caller's stream is always used up
            // and closed here.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Close failures are swallowed so that they can't replace the copy's result or its logged
     * error.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    public static boolean saveStreamToFile(InputStream in, String path) {
        return copyStreamToFile(in, path);
    }

    /** Writes the response's body to the file; false when there is none or writing fails. */
    public static boolean saveResponseBody(Response response, String path) {
        // A missing body gives false without writing; copyStreamToFile closes the body's stream.
        ResponseBody body = response.body();
        return body != null && copyStreamToFile(body.byteStream(), path);
    }

    public static String readStreamToString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are gathered first and decoded once as UTF-8, so a multi-byte char split
            // across two buffers still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }

    /** The file's text, null when it can't be read. */
    public static String readFileText(String path) {
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so it also
            // gives null.
            return readStreamToString(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Throws on any failure, unlike writeTextFileChecked, which logs and returns false.
     */
    public static void writeTextFile(String path, String text) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // FileOutputStream replaces any existing content.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    public static void writeFile(String path, String text) throws IOException {
        writeTextFile(path, text);
    }

    /** Writes the text; false when writing fails. */
    public static boolean writeTextFileChecked(String path, String text) {
        try {
            writeTextFile(path, text);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write " + path, e);
            return false;
        }
    }

    /** Unzips the archive into the directory. */
    public static boolean unzipFile(String zipPath, String destDir) {
        // Runs with no cancel check and keeps the archive.
        return extractArchive(zipPath, destDir, false, null, null);
    }

    /**
     * Unzips the archive into the directory; stops with false once the check reports a cancel.
     * The archive is deleted afterwards when deleteArchive is set.
     */
    public static boolean extractArchive(String zipPath, String destDir, boolean deleteArchive,
                                         ReadyCheck readyCheck, GuideState state) {
        File dest = new File(destDir);
        dest.mkdirs();
        ZipInputStream zin = null;
        try {
            // Every written entry must start with the canonical destination plus a separator; the
            // separator stops a sibling folder such as dest2 from matching dest.
            String root = dest.getCanonicalPath() + File.separator;
            zin = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            // Cancel is checked before each entry; on cancel, files already written stay in place
            // and false is returned.
            while ((entry = zin.getNextEntry()) != null) {
                // As in the download loops, isCancelled() is true while the work is still current.
                if (readyCheck != null && !readyCheck.isCancelled()) {
                    return false;
                }
                File out = new File(dest, entry.getName());
                // Entries whose resolved path falls outside the destination, such as names with
                // "../", are skipped rather than failing the whole extraction.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // The parent is made here because an archive need not list folder entries before
                // their files.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // zin.read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((n = zin.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "extract " + zipPath, e);
            return false;
        } finally {
            closeQuietly(zin);
            // Runs on success, failure and cancel alike, so the archive is also deleted when
            // extraction fails.
            if (deleteArchive) {
                new File(zipPath).delete();
            }
        }
    }

    // ---- ciphers ----
    // The keys are the code's hidden strings: the decrypt helpers decode none and throw.

    public static String decryptDesCbc(String key, String data, String salt) {
        // Always throws UnsupportedOperationException without reading its arguments, as do the
        // other decrypt helpers below.
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }

    public static String tryDecryptDesCbc(String key, String data, String salt) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }

    public static String decryptDesHex(String key, String data) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }

    public static String decryptDesHex(String key, String data, String salt) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }

    public static String decryptAesHex(String key, String data) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }

    /** AES (ECB, PKCS5) of the data with the key's UTF-8 bytes, 16 bytes of it. */
    public static byte[] encryptAes(byte[] data, String key) throws Exception {
        // The key bytes are cut or padded with zero bytes to 16, which gives AES-128; bytes past
        // the sixteenth are ignored.
        byte[] k = new byte[16];
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, k, 0, Math.min(raw.length, k.length));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
        // PKCS5 padding rounds up to the next 16-byte block: 20 bytes of data give 32, and exactly
        // 16 also give 32.
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(byte[] data, String key) throws Exception {
        // Delegates unchanged to encryptAes.
        return encryptAes(data, key);
    }

    /** Hex of the DES (ECB, PKCS5) encryption of the text with the key's first 8 UTF-8 bytes. */
    public static String encryptDesHex(String key, String text) throws Exception {
        // DES takes an 8-byte key, so the key text is cut or zero-padded to 8 bytes.
        byte[] k = new byte[8];
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, k, 0, Math.min(raw.length, k.length));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
        byte[] enc = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : enc) {
            // Each byte becomes two lowercase hex digits after masking to 0..255; text of up to 7
            // bytes pads to one 8-byte block and gives 16 chars.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
