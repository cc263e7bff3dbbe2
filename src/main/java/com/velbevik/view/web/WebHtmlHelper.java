/*
 * Static helpers that prepare HTML for a WebView or for text widgets. applyWebSettings configures
 * a WebView. buildPage rewrites placeholders and graphics paths, then adds a head with asset
 * stylesheets, fonts and CSS that hides some classes, and wraps the content in a styled body.
 * toSpanned reshapes headings, list items and table cells into markup for Html-based text, passing
 * it through fixImageTags. The small wrappers build inline tags around their arguments without
 * escaping them.
 */
package com.velbevik.view.web;

import android.content.Context;
import android.os.Build;
import android.text.Spanned;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.action.AppPaths;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebHtmlHelper {


    /**
     * Non-greedy, so two headings on one line match separately; group 1 is the heading text.
     */
    private static final Pattern HEADING_PATTERN = Pattern
            .compile("<h2>(.+?)</h2>");


    public static void applyWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();

        // Configure the WebView

        settings.setLoadWithOverviewMode(true);
        // Together with overview mode, a wide page is first shown zoomed out to fit the view's
        // width.
        settings.setUseWideViewPort(true);


        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays available, but the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);

        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);



        // The per-WebView third-party cookie setting exists only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Scripts in pages loaded from file URLs may not read other files or other origins.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);


    }

    public static String buildPage(final Context context, String orig,
                                   final String authorImagePath,
                                   BaseMtripActivity activity, boolean mergeTrips,
                                   boolean fullScreen) {

        // Null becomes an empty string, so the later replace calls never see null.
        orig = CommonUtils.orEmpty(orig)
                .replace("www.cityguide.example", "cityguide.example");

        // Init Trip Dao
        if (mergeTrips && activity != null) {
            // The returned instance is discarded; the call runs only for the setup getInstance
            // performs.
            TripDao.getInstance(activity.getApplicationContext());
        }

        // Fills the support email placeholder and removes empty alt attributes from image tags.
        orig = orig.replace("[SUPPORT_EMAIL]",
                AppPreferences.getSupportEmail()).replace("img alt=\"\" src=",
                "img src=");


        final String graphicsDirectory = AppPaths.getInstance(context).getGraphicsDir();


        orig = orig
                .replaceAll(
                        "url\\('graphics/(.+?)\\.(png|jpg|gif|jpeg|PNG|JPG|GIF|JPEG)'",
                        "url(file://" + graphicsDirectory + "/$1.$2")
                .replaceAll(
                        "url\\(/graphics/(.+?)\\.(png|jpg|gif|jpeg|PNG|JPG|GIF|JPEG)",
                        "url(file://" + graphicsDirectory + "/$1.$2")
                .replaceAll(
                        "\"/graphics/(.+?)\\.(png|jpg|gif|jpeg|PNG|JPG|GIF|JPEG)\"",
                        "\"file://" + graphicsDirectory + "/$1.$2\"");

        final String versionNumber = AppUtils.getAppVersionName(context);
        // Example: with version "3.2" and no author image path, #VERSION# becomes "v3.2"; with a
        // path, a credit line follows the version.
        if (!CommonUtils.isBlank(authorImagePath)) {
            orig = orig.replace(
                    "#VERSION#",
                    String.format(
                            "v%s <br/> <span style='font-size:8px'> Guide picture: Creative commons - %s </span>",
                            versionNumber, authorImagePath));
        } else {
            orig = orig.replace("#VERSION#", "v" + versionNumber);
        }


        // The iphone, journal, pay and online classes are always hidden and android is shown. The
        // genius class is hidden only when mergeTrips is set and the state reports it disabled.
        String css = "";
        css += " .iphone { display:none;} .android {display:block;}";

        css += " .journal {display:none;} ";

        if (mergeTrips) {
            try {
                AppState state = AppState.getState(context);
                if (!state.geniusEnabled) {
                    css += " .genius {display:none;} ";
                }
            } catch (Exception e) {
                // If the state cannot be read, the genius class stays visible.
                AppUtils.logThrowable(e, false);
            }
        }

        css += " .pay {display:none;} ";
        css += " .online {display:none;} ";


        String header = "<head> <meta name=\"viewport\" " +
                "content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"/>"

                + " <link href=\"file:///android_asset/css/new_global.css\" rel=\"stylesheet\" type=\"text/css\" />" + " "
				+ "<link href=\"file:///android_asset/css/custom.css\" "
				+ "rel=\"stylesheet\" type=\"text/css\" /> <style > "
				+ ".android {} .full { width:100%;} " + "  "
				+ "@font-face { font-family: 'mtrip'; src: "
				+ "url('file:///android_asset/fonts"
				+ "/mtrip.ttf'); } "
				+ " "
				+ "@font-face { font-family: 'RobotoCondensed-Bold'; src: "
				+ "url('file:///android_asset/fonts"
				+ "/RobotoCondensed-Bold.ttf'); } "
				+ " "
				+ "@font-face { font-family: 'OpenSans-Regular'; src: "
				+ "url('file:///android_asset/fonts"
				+ "/OpenSans-Regular.ttf');}"

				+ css + " "
				+ " </style> </head>";


        // Full screen removes all body padding; otherwise 10px is kept on top, left and right.
        String body = "<body style=\"" + (fullScreen ? "padding:0px 0px 0px 0px;" : "padding:10px 10px 0px 10px;") + " margin:0px;"
                + "font-family:OpenSans-Regular, Arial, Helvetica, sans-serif; font-size:15px; "
                + "\">  "
                + orig + "</body>  ";

        String html = header + body;
        // Only the comment markers are removed, so text that sat inside HTML comments becomes part
        // of the page.
        html = html.replaceAll("-->", "").replaceAll("<!--", "");

        return html;
    }

    public static String bold(String text) {
        return "<b>" + text + "</b>";
    }

    public static String underline(String text) {
        return "<u>" + text + "</u>";
    }

    /**
     * A null or empty color returns the text without a font tag.
     */
    public static String colorize(String text, String color) {
        if (color != null && color.length() > 0) {
            return "<font color='" + color + "'>" + text + "</font>";
        } else {
            return text;
        }
    }

    public static String strong(String text) {
        return "<strong>" + text + "</strong>";
    }

    public static String link(String url, String text) {
        // The leading space separates the link from the text it is appended to.
        return " <a href=\""
                + url
                + "\" style=\"font-family:Arial, Helvetica, sans-serif;font-size: 10px;font-weight: normal;color: #999;text-decoration: underline;\">"
                + text + "</a>";
    }

    public static String anchor(String href) {
        return "<a href='" + href + "' >" + href + "</a>";
    }

    public static Spanned toSpanned(String html, final Context context) {
        try {
            if (CommonUtils.isBlank(html)) {
                return null;
            }
            int colorMain = AppUtils.getColorValue(context, R.color.mainColor);
            // The mask drops the alpha byte; for example 0xFF1A2B3C gives "#1A2B3C".
            String mainColorText = String.format("#%06X", 0xFFFFFF & colorMain);
            Matcher matcher = HEADING_PATTERN.matcher(html);
            // The matcher keeps scanning the original string while html is reassigned. replace
            // uppercases every occurrence of the heading text, including ones outside headings.
            while (matcher.find()) {
                String headingText = matcher.group(1);
                // literal replacement: heading text may contain regex characters such as '$' or '('
                html = html
                        .replace(headingText, headingText.toUpperCase());
            }
            // Each h2 body gets the main color and three nested small tags. Each li becomes a line
            // break and a bullet, each tr a break, and each td an em-space indent before the
            // result is trimmed.
            return AppUtils
                    .fromHtml(fixImageTags(
                            html.replaceAll("<h2>",
                                    "<h2>" + "<font color='" + mainColorText
                                            + "'>"
                                            + "<small><small><small>")
                                    .replaceAll("</h2>",
                                            "</small></small></small></font>"
                                                    + "</h2>")
                                    .replaceAll("<li>", "<br/>&#8226; ")
                                    .replaceAll("</li>", "")).replaceAll("</tr>", "").replaceAll("<tr>", "<br>").replaceAll("<td>", "&emsp;").replaceAll("</td>", " ").trim());
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);

        }
        // Both blank input and a failure during conversion return null.
        return null;
    }

    /** The text of an HTML fragment: tags dropped, entities decoded. */
    public static String htmlToText(String html) {
        return android.text.Html.fromHtml(CommonUtils.orEmpty(html)).toString();
    }

    /** Non-breaking spaces and runs of white space become single spaces. */
    public static String normalizeText(String text) {
        return CommonUtils.orEmpty(text).replace('\u00A0', ' ').replaceAll("\\s+", " ");
    }

    /**
     * Also turns "color:#" into "color:\#", so "color:#fff" becomes "color:\#fff".
     */
    public static String fixImageTags(String orig) {
        return orig.replace("img alt=\"\" src=", "img src=").replace(
                "color:#", "color:\\#");
    }

    public static String newlinesToBreaks(String text) {
        // Each CRLF or LF becomes one br tag; a lone CR is left in place.
        return CommonUtils.orEmpty(text).replaceAll("(\r\n|\n)", "<br/>");
    }

}
