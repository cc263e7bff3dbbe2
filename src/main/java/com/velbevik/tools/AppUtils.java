/*
 * Gathers static helpers the app calls from anywhere: logging entry points that all end in one
 * Log.e call, null-tolerant closers, string, colour, bitmap, file, date and duration formatting,
 * and device, network and permission checks. The only state kept is the private preferences file
 * named by PREFS, which stores the install id and the auto-update switch. Link opening funnels
 * through handleUrl, which dials, writes mail, shows the web view dialog or hands the URL to the
 * system. The contact, action and clickable-source helpers all route into it.
 */
package com.velbevik.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.web.WebViewDialogFragment;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * App-wide helpers: logging, cursors, colours, formats, device and network state, intents.
 */
public final class AppUtils {

    /**
     * Log tag for every error logged through logThrowable.
     */
    private static final String TAG = "AppUtils";
    /**
     * Name of the private preferences file holding "udid" and "auto_update".
     */
    private static final String PREFS = "app_utils";

    /** Size in pixels of the menu icons. */
    public static final int ICON_SIZE_PX = 96;

    private AppUtils() {
    }

    // ---- logging ----

    /** Logs the throwable; report marks one worth reporting, which the log keeps alike. */
    public static void logThrowable(Throwable t, boolean report) {
        // Delegates with no message, so the log text becomes the throwable's string form.
        logThrowable(t, report, null);
    }

    public static void logThrowable(Throwable t, boolean report, String message) {
        // The report flag is accepted but not read, so every variant logs the same way. A null
        // throwable gives the message "null".
        Log.e(TAG, message == null ? String.valueOf(t) : message, t);
    }

    /**
     * This and the following wrappers differ only in name; all of them reach the three-argument
     * logThrowable.
     */
    public static void logThrowableSafe(Throwable t, boolean report) {
        logThrowable(t, report, null);
    }

    public static void logThrowableWithMessage(Throwable t, boolean report, String message) {
        logThrowable(t, report, message);
    }

    public static void logError(Throwable t, boolean report) {
        logThrowable(t, report, null);
    }

    public static void logErrorWithMessage(Throwable t, boolean report, String message) {
        logThrowable(t, report, message);
    }

    public static void logException(Throwable t, boolean report) {
        logThrowable(t, report, null);
    }

    public static void handleException(Throwable t, boolean report) {
        logThrowable(t, report, null);
    }

    /** Errors are reported while the network can carry the report. */
    public static boolean shouldReportErrors(Context context) {
        // Reads the active network on each call, so the answer follows connectivity changes.
        return isNetworkConnected(context);
    }

    // Trace points left in the code: they do nothing.
    public static void beginTiming() {
    }

    public static void checkIfMainThread() {
    }

    public static void debugLog() {
    }

    public static void debugTrace() {
    }

    public static void logAction() {
    }

    public static void logDebug() {
    }

    public static void logFailure() {
    }

    public static void logStep() {
    }

    public static void logTrace() {
    }

    public static void newLine() {
    }

    public static void noOp() {
    }

    public static void noOpG() {
    }

    public static void noOpI() {
    }

    public static void noOpJ() {
    }

    public static void noOpK() {
    }

    public static void onTaskCancel() {
    }

    public static void prepareFinish() {
    }

    public static void reinstateStrictModeStackCheck() {
    }

    public static void trace() {
    }

    public static void traceCall() {
    }

    public static void traceDebug() {
    }

    public static void verifyContext() {
    }

    public static boolean alwaysTrue() {
        return true;
    }

    /**
     * Fixed at false, so code guarded by this check never runs.
     */
    public static boolean isDebug() {
        return false;
    }

    // ---- cursors, streams, tasks ----

    public static void closeCursor(Cursor cursor) {
        // Skips null and already closed cursors, so calling it twice on the same cursor does
        // nothing the second time.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            // Any exception from close is swallowed, not only IOException, so finally blocks can
            // call this without a try of their own.
            try {
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public static Cursor rewindCursor(Cursor cursor) {
        return CommonUtils.rewindCursor(cursor);
    }

    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null) {
            // Passes true, so a running task may be interrupted, not only stopped before it
            // starts.
            task.cancel(true);
        }
    }

    public static boolean copyStreamToFile(InputStream in, String path) {
        return CommonUtils.copyStreamToFile(in, path);
    }

    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    // JSONObject.wrap turns collections, arrays and maps into JSON types and
                    // returns null for values it cannot convert; put with a null value leaves the
                    // key out. A failing key is logged and skipped while the other keys are still
                    // added.
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (Exception e) {
                    logThrowable(e, false);
                }
            }
        }
        return json;
    }

    public static HashMap<String, String> parseQueryParams(String url) {
        HashMap<String, String> params = new HashMap<>();
        // Always returns a new map, which is empty for a null URL or a URL without a query.
        if (url == null) {
            return params;
        }
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        if (query == null) {
            return params;
        }
        // The encoded query is split before decoding, so an encoded "&" or "=" inside a value does
        // not break the pairs.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without "=" maps to an empty value, and a repeated key keeps its last value:
            // "a=1&b&a=3" gives a=3 and b="".
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(Uri.decode(key), Uri.decode(value));
        }
        return params;
    }

    // ---- strings ----

    public static boolean isBlank(CharSequence s) {
        // Whitespace-only text counts as blank here, while isEmpty treats "  " as not empty.
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String toStringOrEmpty(Object o) {
        return o == null ? "" : o.toString();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (html == null) {
            html = "";
        }
        // From Android N the overload taking a mode is used with the legacy mode; older versions
        // use the single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static String htmlToPlainText(String html) {
        // Trimming drops the trailing newlines that block tags such as p leave in the converted
        // text.
        return fromHtml(html).toString().trim();
    }

    public static String getMimeType(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = ext == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        return type == null ? "*/*" : type;
    }

    // ---- colours and sizes ----

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static int getColorValue(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    /** "#rrggbb" of the colour, alpha dropped. */
    public static String colorToHex(int color) {
        // Masking keeps the low 24 bits, so 0x80FF0000 gives "#ff0000".
        return String.format("#%06x", color & 0xFFFFFF);
    }

    public static String toHexColor(int color) {
        return colorToHex(color);
    }

    /** Parses "#rrggbb" or "rrggbb"; a blank or bad value gives black. */
    public static int parseColor(String value) {
        if (isBlank(value)) {
            return Color.BLACK;
        }
        String v = value.trim();
        try {
            // A missing "#" is added, so "ff8800" parses as "#ff8800". A named colour such as
            // "red" becomes "#red" and falls back to black.
            return Color.parseColor(v.startsWith("#") ? v : "#" + v);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    public static int parseColorOrZero(String value) {
        try {
            // Unlike parseColor, no "#" is added, and any failure, including a null value, gives
            // 0, which is fully transparent black.
            return Color.parseColor(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static float dpToPx(int dp) {
        // Uses the system display metrics, not an activity's: 10 dp at density 2.0 gives 20.0 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int scaleToDensity(int dp, DisplayMetrics metrics) {
        // The float result is truncated: 3 dp at density 1.5 gives 4.5, then 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static void ensureLayoutParams(View view) {
        if (view.getLayoutParams() == null) {
            // Only a view without params gets WRAP_CONTENT in both directions; existing params are
            // kept.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isLargeScreen(Resources resources) {
        int size = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Both large and xlarge pass, since the size constants grow with the screen size.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet(Context context) {
        return isLargeScreen(context.getResources());
    }

    public static boolean hasKeyboard(Resources resources) {
        // Only KEYBOARD_NOKEYS counts as absent, so an undefined keyboard type reads as present.
        return resources.getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    public static int getCpuCount() {
        // Counts the processors available to the VM at the time of the call; the number can change
        // while the app runs.
        return Runtime.getRuntime().availableProcessors();
    }

    // ---- bitmaps ----

    public static Bitmap getDrawableBitmap(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    /** A copy in RGB_565, half the memory of ARGB_8888, that the callers draw on. */
    public static Bitmap compactBitmap(Bitmap bitmap) {
        // A bitmap that is already RGB_565 and mutable is returned unchanged; any other bitmap
        // gets a mutable RGB_565 copy.
        if (bitmap == null || bitmap.getConfig() == Bitmap.Config.RGB_565 && bitmap.isMutable()) {
            return bitmap;
        }
        Bitmap copy = bitmap.copy(Bitmap.Config.RGB_565, true);
        // If copying fails, the original is returned untouched.
        if (copy == null) {
            return bitmap;
        }
        // The original is recycled once the copy exists, so the caller must stop using the bitmap
        // it passed in.
        bitmap.recycle();
        return copy;
    }

    /** Scales the bitmap to fit in width x height, keeping its aspect ratio. */
    public static Bitmap scaleBitmapToFit(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // The smaller of the two ratios wins so that both sides fit: 400x200 into 100x100 scales
        // by 0.25 to 100x50.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Each side is at least one pixel, so a very thin image still gives a valid size.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return;
        }
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                // Missing parent folders are created first so that the stream can be opened.
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // A path ending in ".png" is written as PNG; any other path is written as JPEG at
            // quality 90.
            bitmap.compress(path.toLowerCase(Locale.US).endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            logThrowable(e, false);
        } finally {
            closeQuietly(out);
        }
    }

    /** Decodes the picture at the URI, halving its size until it is at most 1024 px wide or high. */
    public static Bitmap loadDownsampledBitmap(Uri uri, Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's dimensions, so no pixels are decoded.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
        int sample = 1;
        // Traced for 4000x3000: at sample 1 the halved width 2000 is at least 1024, so sample
        // becomes 2. At sample 2 the halved sizes are 1000 and 750, so the loop stops and decoding
        // uses 2, giving about 2000x1500.
        while (options.outWidth / (sample * 2) >= 1024 || options.outHeight / (sample * 2) >= 1024) {
            sample *= 2;
        }
        // Fresh options drop inJustDecodeBounds and carry only the sample size into the second
        // pass.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = context.getContentResolver().openInputStream(uri);
        try {
            // Reads from the stream opened again just above, because the first pass consumed the
            // earlier one.
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
    }

    // ---- files and storage ----

    public static String getExternalAppDir(Context context) {
        // Falls back to the internal files folder when there is no external one.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** A content URI of the file, served by the app's file provider. */
    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider", which getFilePathFromUri checks
        // in order to reverse this mapping.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The file path behind a file or media URI, null when there is none. */
    public static String getFilePathFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            // A file URI already holds the path.
            return uri.getPath();
        }
        // The first path segment names the root folder. For example, /files/photos/a.jpg has the
        // root "files".
        String root = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if ((context.getPackageName() + ".fileprovider").equals(uri.getAuthority())) {
            // a file of getFileUri: its folder is the root named in res/xml/core_file_paths.xml
            File dir = "files".equals(root) ? context.getFilesDir() : "cache".equals(root) ? context.getCacheDir()
                    : "external_files".equals(root) ? context.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
            // For "/files/photos/a.jpg", substring(6) leaves "/photos/a.jpg", which File joins
            // under getFilesDir(). An unknown root falls back to the external storage root.
            return new File(dir, uri.getPath().substring(root.length() + 1)).getPath();
        }
        Cursor cursor = null;
        try {
            // Other URIs are asked for the media DATA column. No row or a failing query ends in
            // null.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            logThrowable(e, false);
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    public static int getAssetSize(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            // Counts the size by reading the whole asset, so the cost grows with its size; a
            // missing asset gives 0.
            int size = 0;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                size += n;
            }
            return size;
        } catch (IOException e) {
            return 0;
        } finally {
            closeQuietly(in);
        }
    }

    private static long freeBytes(File dir) {
        // A missing folder counts as zero free bytes rather than as an error.
        if (dir == null || !dir.exists()) {
            return 0;
        }
        StatFs stat = new StatFs(dir.getPath());
        // getAvailableBytes counts only the space available to apps, not blocks reserved by the
        // system.
        return stat.getAvailableBytes();
    }

    public static long getFreeInternalBytes() {
        return freeBytes(Environment.getDataDirectory());
    }

    public static long getFreeExternalBytes() {
        return freeBytes(Environment.getExternalStorageDirectory());
    }

    public static long getFreeInternalMegabytes() {
        // Integer division by 1 MiB rounds down, so 1.9 MiB free reads as 1.
        return getFreeInternalBytes() / 1048576L;
    }

    public static long getFreeExternalMegabytes() {
        return getFreeExternalBytes() / 1048576L;
    }

    /** Whether external storage has at least the given number of free megabytes. */
    public static boolean hasEnoughFreeExternal(long megabytes) {
        // Compares whole megabytes, so asking for 0 always returns true.
        return getFreeExternalMegabytes() >= megabytes;
    }

    public static boolean hasEnoughFreeInternal(long megabytes) {
        return getFreeInternalMegabytes() >= megabytes;
    }

    // ---- dates and durations ----

    public static String formatDate(String pattern, Date date, Context context) {
        // Builds a new formatter on each call, in the locale from AppPreferences.getCurrentLocale.
        return new SimpleDateFormat(pattern, AppPreferences.getCurrentLocale(context)).format(date);
    }

    /** Formats with the given format, or with the pattern when the format is null. */
    public static String formatDateWith(String pattern, Date date, DateFormat format, Context context) {
        // The pattern is ignored when a format is given.
        return (format != null ? format : new SimpleDateFormat(pattern, AppPreferences.getCurrentLocale(context)))
                .format(date);
    }

    public static DateFormat getDayMonthFormat(Context context) {
        return new SimpleDateFormat("d MMM", AppPreferences.getCurrentLocale(context));
    }

    public static DateFormat getMonthDayFormat(Context context) {
        return new SimpleDateFormat("MMM d", AppPreferences.getCurrentLocale(context));
    }

    public static DateFormat getMonthYearFormat(Context context) {
        return new SimpleDateFormat("MMMM yyyy", AppPreferences.getCurrentLocale(context));
    }

    public static DateFormat getShortDateFormat(Context context) {
        // This and the time format below follow the device's date and time settings rather than
        // the app locale used above.
        return android.text.format.DateFormat.getDateFormat(context);
    }

    public static DateFormat getShortTimeFormat(Context context) {
        return android.text.format.DateFormat.getTimeFormat(context);
    }

    /** "2 h 05 min", "45 min"; with compact, "2h05" and "45min". Blank for no minutes. */
    public static String formatMinutes(int minutes, Context context, boolean compact) {
        // Zero and negative minutes both give an empty string.
        if (minutes <= 0) {
            return "";
        }
        int h = minutes / 60;
        int m = minutes % 60;
        // Under an hour only minutes show, with no leading zero: 45 gives "45 min".
        if (h == 0) {
            return compact ? m + "min" : m + " min";
        }
        // 190 minutes gives h 3 and m 10, printed "3 h 10 min", or "3h10" when compact. The
        // context is not used.
        return compact ? String.format(Locale.US, "%dh%02d", h, m) : String.format(Locale.US, "%d h %02d min", h, m);
    }

    public static String getTimeString(int minutes, Context context, boolean compact) {
        return formatMinutes(minutes, context, compact);
    }

    public static String formatMinutesAsDuration(Context context, long minutes) {
        // Delegates with compact off, after narrowing the long to int.
        return formatMinutes((int) minutes, context, false);
    }

    /** "1 d 2 h 05 min" style duration of the given minutes. */
    public static String formatDurationWithUnits(Context context, long minutes) {
        // 1500 minutes splits into 1 day, 1 hour and 0 minutes: "1 d 1 h 00 min". Hours appear
        // whenever days do, even at zero.
        long d = minutes / 1440;
        long h = (minutes % 1440) / 60;
        long m = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (d > 0) {
            sb.append(d).append(" d ");
        }
        if (h > 0 || d > 0) {
            sb.append(h).append(" h ");
        }
        sb.append(String.format(Locale.US, "%02d", m)).append(" min");
        return sb.toString();
    }

    /** "hh:mm" of a period in milliseconds. */
    public static String formatPeriodNoContext(long millis) {
        // The sign is dropped, so -90 and +90 minutes both give "01:30". Hours are not wrapped at
        // 24.
        long minutes = Math.abs(millis) / 60000L;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** "2h05" of a period in milliseconds. */
    public static String formatPeriodShort(Context context, long millis) {
        long minutes = millis / 60000L;
        // Negative input is not made positive here. 7800000 ms is 130 minutes, printed "2h10".
        return String.format(Locale.US, "%dh%02d", minutes / 60, minutes % 60);
    }

    /** The duration, or the span between departure and arrival when no duration is given. */
    public static String formatRemainingTime(Context context, long durationMillis, long departureTs, long arrivalTs) {
        // Arrival must come after departure; otherwise, with no duration, the result is "0h00".
        long millis = durationMillis > 0 ? durationMillis
                : (departureTs > 0 && arrivalTs > departureTs ? arrivalTs - departureTs : 0);
        return formatPeriodShort(context, millis);
    }

    public static int millisToDays(long millis) {
        // Whole days, rounded toward zero.
        return (int) (millis / 86400000L);
    }

    /** Shifts a UTC time to the same wall-clock time in the default time zone. */
    public static long toLocalTime(long time) {
        // The offset is taken at the given instant, so daylight saving time at that moment counts:
        // 12:00 UTC becomes 14:00 in a zone two hours ahead.
        return time + TimeZone.getDefault().getOffset(time);
    }

    /** A transfer rate in bytes per second, e.g. "1.2 MB/s". */
    public static String formatDataRate(int bytesPerSecond, Context context) {
        // The platform formatter picks the unit and the rounding.
        return Formatter.formatShortFileSize(context, bytesPerSecond) + "/s";
    }

    public static void setExactAlarm(AlarmManager manager, int type, long time, PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M the idle-allowing variant is used so that the alarm still fires in
            // Doze; older versions use setExact.
            manager.setExactAndAllowWhileIdle(type, time, operation);
        } else {
            manager.setExact(type, time, operation);
        }
    }

    // ---- app, device, network ----

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package data only; a lookup failure gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Missing info and a missing version name both give an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return getAppVersionName(context);
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Reads the deprecated int field, hence the suppression; missing info gives 0.
        return info == null ? 0 : info.versionCode;
    }

    /** An id made once per install and kept in the app's preferences. */
    public static String getUdid(Context context) {
        // Stored under "udid" in the PREFS file, so the same id returns across restarts until the
        // app's data is cleared.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("udid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("udid", id).apply();
        }
        return id;
    }

    public static String getNotificationId(Context context) {
        // Returns the same id as getUdid.
        return getUdid(context);
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Only NameNotFoundException counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGoogleMapsInstalled(Context context) {
        return isPackageInstalled("com.google.android.apps.maps", context);
    }

    /** Opens the installed app, or its store page when it is missing and askStore is set. */
    public static void launchApp(String packageName, Activity activity, boolean askStore) {
        // A null launch intent means the package is missing or has no launcher entry. Without
        // askStore, nothing happens in that case.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        } else if (askStore) {
            openPlayStore(packageName, activity);
        }
    }

    public static void openPlayStore(String packageName, Activity activity) {
        try {
            // The market scheme needs a store app. Without one, the https store page goes to
            // whatever handles web links, and a failure there is not caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Any connected type counts, Wi-Fi or mobile.
        return info != null && info.isConnected();
    }

    public static boolean isInternetReachable(Context context) {
        return isNetworkConnected(context);
    }

    /** Whether a Wi-Fi network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Mobile data returns false here; only a connected TYPE_WIFI network passes.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The server is taken as blocked while no network is connected. */
    public static boolean isMtripBlocked(Context context) {
        // Only connectivity is checked; no request to the server is made.
        return !isNetworkConnected(context);
    }

    public static int getWifiLinkSpeed(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // Link speed in Mbps as WifiInfo reports it; a missing manager or connection gives 0.
        return info == null ? 0 : info.getLinkSpeed();
    }

    /** Guides update themselves unless the user turned it off (preference "auto_update"). */
    public static boolean isAutoUpdateEnabled(Context context) {
        // Defaults to true when the preference was never written.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("auto_update", true);
    }

    /** Asks for the photo source (camera or gallery) when the device has a camera. */
    public static boolean shouldAskPhotoSource(Context context) {
        return hasCamera(context);
    }

    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA_ANY covers front, back and external cameras.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAnyLocationPermission(Context context) {
        // Coarse location is checked only when fine location is not granted.
        return hasLocationPermission(context)
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider being on counts as enabled.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    private static boolean hasSensor(Context context, int type) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing SensorManager means the sensor counts as absent.
        return sm != null && sm.getDefaultSensor(type) != null;
    }

    public static boolean hasCompassAndLocation(Context context) {
        PackageManager pm = context.getPackageManager();
        // Checks declared features only, not the hardware's current state or permissions.
        return pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)
                && pm.hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    public static boolean hasNavigationSupport(Context context) {
        // Requires a GPS receiver specifically, not just any location source.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    /** Camera, compass and accelerometer, as augmented reality needs. */
    public static boolean hasFullSensorSupport(Context context) {
        // All three must be present; the magnetic field sensor stands for the compass.
        return hasCamera(context) && hasSensor(context, Sensor.TYPE_MAGNETIC_FIELD)
                && hasSensor(context, Sensor.TYPE_ACCELEROMETER);
    }

    // ---- keyboard ----

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Only the focused view's window token is used; with nothing focused, the keyboard is left
        // as it is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideSoftInput(activity, view.getWindowToken());
        }
    }

    public static void hideSoftInput(Context context, IBinder windowToken) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hides the keyboard however it was shown.
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    // ---- intents and links ----

    public static void dialNumber(Context context, String telUri) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telUri));
        // NEW_TASK lets a context that is not an activity start the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A device without a dialer only gets a log entry; the user sees nothing.
            logThrowable(e, false);
        }
    }

    public static void dialPhone(Context context, String telUri) {
        dialNumber(context, telUri);
    }

    public static void startDial(Context context, String telUri) {
        dialNumber(context, telUri);
    }

    /**
     * Opens a link: "tel:" dials, "mailto:" writes a mail, a web page opens in the web view
     * dialog (id is its tag), anything else goes to the system.
     */
    public static boolean handleUrl(String url, FragmentActivity activity, int id, boolean share, boolean removePadding) {
        if (url == null || activity == null) {
            return false;
        }
        // Only surrounding spaces are trimmed here. tel and mailto URIs also lose inner spaces
        // below, so "tel:+33 1 23" dials "tel:+33123".
        String u = url.trim();
        try {
            if (u.startsWith("tel:")) {
                dialNumber(activity, u.replace(" ", ""));
            } else if (u.startsWith("mailto:")) {
                activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(u.replace(" ", ""))));
            } else if (u.startsWith("http://") || u.startsWith("https://")) {
                // The fourth argument is always true; id, share and removePadding come from the
                // caller.
                WebViewDialogFragment.show(activity.getSupportFragmentManager(), id, u, true, share, removePadding);
            } else {
                // Other schemes, such as geo: or market:, go to the system. A missing handler
                // throws into the catch below.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u)));
            }
            // True means an action was started, not that it completed.
            return true;
        } catch (Exception e) {
            logThrowable(e, false);
            return false;
        }
    }

    public static boolean openLink(String url, FragmentActivity activity, int id, boolean share, boolean removePadding) {
        return handleUrl(url, activity, id, share, removePadding);
    }

    /** A contact row: "phone" dials, "email" writes, "web"/"url" opens the page. */
    public static void handleContactAction(String type, String method, FragmentActivity activity) {
        if (method == null) {
            return;
        }
        // Type matching is a case-insensitive substring test, so "Mobile Phone" dials and "E-Mail"
        // writes.
        String t = type == null ? "" : type.toLowerCase(Locale.US);
        if (t.contains("phone") || t.contains("tel")) {
            // The scheme is added only when missing. Phone and mail links keep their padding,
            // while web links drop it.
            handleUrl(method.startsWith("tel:") ? method : "tel:" + method, activity, -1, true, false);
        } else if (t.contains("mail")) {
            handleUrl(method.startsWith("mailto:") ? method : "mailto:" + method, activity, -1, true, false);
        } else {
            handleUrl(method, activity, -1, true, true);
        }
    }

    /** A named action of a menu entry: the extra is the URL it opens. */
    public static void handleAction(String actionName, BaseMainMtripActivity activity, String extra) {
        // A blank extra falls back to the action name itself as the URL.
        handleUrl(isBlank(extra) ? actionName : extra, activity, -1, true, true);
    }

    /** Appends the sources (name to URL) to the text view as links. */
    public static void appendLinkedText(TextView textView, HashMap<String, String> sources, FragmentActivity activity) {
        // Keeps the text view's current text and adds the links after it.
        SpannableStringBuilder sb = new SpannableStringBuilder(textView.getText());
        appendLinks(sb, sources, activity);
        textView.setText(sb);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Shows the sources (name to URL) in the text view as links. */
    public static void bindSources(TextView textView, HashMap<?, ?> sources, FragmentActivity activity) {
        // Starts empty, so any text already in the view is replaced.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendLinks(sb, sources, activity);
        textView.setText(sb);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void appendLinks(SpannableStringBuilder sb, Map<?, ?> sources, final FragmentActivity activity) {
        for (Map.Entry<?, ?> entry : sources.entrySet()) {
            // Entries are joined with ", " in the map's iteration order.
            if (sb.length() > 0) {
                sb.append(", ");
            }
            // Captured as a final local so that each span opens its own entry's URL.
            final String url = String.valueOf(entry.getValue());
            int start = sb.length();
            sb.append(String.valueOf(entry.getKey()));
            // Each span covers just the appended name, from start to the new end.
            // EXCLUSIVE_EXCLUSIVE keeps text added next to it from being linked.
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    handleUrl(url, activity, -1, true, true);
                }
            }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
