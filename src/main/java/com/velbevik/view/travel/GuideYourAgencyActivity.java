/*
 * Shows the contact page of the user's current group. initServices sets the layout and starts a
 * background lookup of the current GroupInfo; on the UI thread the result fills the name, a
 * comma-joined address and the logo, hides each contact row whose field is blank and gives the
 * others a listener built with the group. A non-blank description is rendered in a WebView created
 * at that point, whose link handling opens PDFs or asks before opening a browser. The static
 * helpers dial, mail or open pages for a given activity and group, and onDestroy tears the WebView
 * down.
 */
package com.velbevik.view.travel;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.action.GuideLauncher;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Description;
import com.velbevik.model.GroupInfo;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.web.WebHtmlHelper;
import com.velbevik.view.web.WebPageDialog;

import java.io.File;

public class GuideYourAgencyActivity extends BaseMtripActivity {
    /**
     * Created only when the group has a description and null otherwise, which onDestroy allows
     * for.
     */
    protected WebView webView;
    private LinearLayout webContainer;

    @Override
    public final void onBackAction() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            // The WebView is destroyed and detached from its container, and both fields are
            // cleared.
            this.webView.destroy();
            this.webView = null;
        }
        if (this.webContainer != null) {
            this.webContainer.removeAllViews();
            this.webContainer = null;
        }
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.guide_your_agency_activity);
        AnalyticsLogger.logActivityView("Message-agency");
        findViewById(R.id.infoIB).setOnClickListener(new AgencyBackClickListener(this));
        new AsyncTask<Void, Void, GroupInfo>() {
            @Override
            protected final GroupInfo doInBackground(Void... params) {
                return loadCurrentGroup();
            }

            private GroupInfo loadCurrentGroup() {
                GroupInfo info = null;
                // Any lookup error is logged and yields null, so no group data is shown.
                try {
                    return GroupInfo.findCurrent(TripDao.getInstance(getApplicationContext()));
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return info;
                }
            }

            @Override
            protected final void onPostExecute(GroupInfo result) {
                super.onPostExecute(result);
                // Nothing is filled when there is no current group or the activity is finishing.
                if (result != null && !isFinishing()) {
                    Context ctx = getApplicationContext();
                    ((TextView) findViewById(R.id.titleTV)).setText(result.groupName);
                    // Address parts are chained in the order address1, address2, city, country,
                    // zip code, each added only if non-blank: address1 "1 Main St", a blank
                    // address2, city "Lyon", a blank country and zip "69001" give "1 Main St,
                    // Lyon, 69001".
                    String description = joinNonEmpty(result.address1, "");
                    String description2 = joinNonEmpty(result.address2, description);
                    String description3 = joinNonEmpty(result.city, description2);
                    String description4 = joinNonEmpty(result.country, description3);
                    // description2 is reused to hold the final joined address.
                    description2 = joinNonEmpty(result.zipCode, description4);
                    ImageView headerView = (ImageView) findViewById(R.id.hearderLogoIV);
                    headerView.getLayoutParams().width = AppPreferences.getInstance(getApplicationContext()).screenWidth / 2;
                    ((TextView) findViewById(R.id.addressTV)).setText(description2);
                    String path = AppPaths.getInstance(getApplicationContext()).getGraphicsDir() + "/" + result.getLogoFileName();
                    File file = new File(path);
                    // Loading starts when the logo is cached locally or a remote URL exists, but
                    // the view then stays visible only when pictureBig is non-blank.
                    if (file.exists() || !CommonUtils.isBlank(result.pictureBig)) {
                        ImageLoader.loadFromUrl(result.getLogoFileName(), result.pictureBig, headerView, AppPaths.getInstance(getApplicationContext()).getGraphicsDir());
                        if (CommonUtils.isBlank(result.pictureBig)) {
                            headerView.setVisibility(View.GONE);
                        }
                    } else {
                        headerView.setVisibility(View.GONE);
                    }
                    // Each contact row is hidden when its field is blank; otherwise it gets a
                    // listener built with this activity and the group.
                    if (CommonUtils.isBlank(result.phone)) {
                        findViewById(R.id.phoneITV).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.phoneITV).setOnClickListener(new AgencyItemClickListener(GuideYourAgencyActivity.this, result));
                    }
                    if (CommonUtils.isBlank(result.email)) {
                        findViewById(R.id.mailITV).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.mailITV).setOnClickListener(new AgencyDetailClickListener(GuideYourAgencyActivity.this, result));
                    }
                    if (CommonUtils.isBlank(result.website)) {
                        findViewById(R.id.websiteITV).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.websiteITV).setOnClickListener(new AgencyShareClickListener(GuideYourAgencyActivity.this, result));
                    }
                    if (CommonUtils.isBlank(result.twitterPage)) {
                        findViewById(R.id.twitterITV).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.twitterITV).setOnClickListener(new AgencyBookClickListener(GuideYourAgencyActivity.this, result));
                    }
                    if (CommonUtils.isBlank(result.facebookPage)) {
                        findViewById(R.id.facebookITV).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.facebookITV).setOnClickListener(new AgencyMapClickListener(GuideYourAgencyActivity.this, result));
                    }
                    // Without a description the info section is hidden and the method returns
                    // before any WebView is created, so webView stays null.
                    if (CommonUtils.isBlank(result.description)) {
                        findViewById(R.id.groupInfoLL).setVisibility(View.GONE);
                        return;
                    }
                    GuideYourAgencyActivity.this.webContainer = (LinearLayout) findViewById(R.id.webviewLL);
                    // The WebView is built in code and added to webviewLL only after its settings,
                    // client and content are set.
                    GuideYourAgencyActivity.this.webView = new WebView(GuideYourAgencyActivity.this);
                    WebHtmlHelper.applyWebSettings(GuideYourAgencyActivity.this.webView);
                    GuideYourAgencyActivity.this.webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                            try {
                                // PDF links open outside the page; other parseable links prompt
                                // before opening in a browser, and the WebView does not load them
                                // itself.
                                if (url != null && url.endsWith(".pdf")) {
                                    GuideLauncher.openPdf(GuideYourAgencyActivity.this, url);
                                    return true;
                                } else if (!(url == null || Uri.parse(url) == null)) {
                                    BaseMainMtripActivity activity = GuideYourAgencyActivity.this;
                                    // Shows a confirm dialog with Cancel and OK, a message naming
                                    // "Browser", and the url as the last argument.
                                    AppNavigator.showDialogWithTitle(activity.getSupportFragmentManager(),
                                            activity.getString(R.string.Cancel),
                                            activity.getString(R.string.OK),
                                            activity.getString(R.string.Link_will_be_opened_in_STRING__, "Browser"),
                                            R.string.Link_will_be_opened_in_STRING__,
                                            url);
                                    return true;
                                }
                            } catch (Exception e) {
                                // Exceptions are logged, and the WebView is left to handle the
                                // url.
                                AppUtils.logThrowable(e, false);
                            }
                            return false;
                        }
                    });
                    // Upper-case <BR> tags are lowered before the description goes through
                    // WebHtmlHelper.buildPage; the page is loaded as UTF-8 HTML with no base URL
                    // and with about:blank as the history URL.
                    GuideYourAgencyActivity.this.webView.loadDataWithBaseURL(
                            null,
                            WebHtmlHelper.buildPage(ctx,
                            result.description.replaceAll("<BR>", "<br>"),
                            "",
                            GuideYourAgencyActivity.this,
                            false,
                            false),
                            "text/html",
                            "UTF-8",
                            "about:blank"
                    );
                    GuideYourAgencyActivity.this.webContainer.addView(GuideYourAgencyActivity.this.webView);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Appends part to base with ", " between them, and only when part is non-blank; a blank base
     * gets part alone, and a blank part returns base unchanged.
     */
    private static String joinNonEmpty(String part, String base) {
        String result = base;
        if (!CommonUtils.isBlank(part)) {
            if (!CommonUtils.isBlank(base)) {
                result = base + ", ";
            }
            result = result + part;
        }
        return result;
    }

    static void showAbout(GuideYourAgencyActivity activity) {
        Context applicationContext = activity.getApplicationContext();
        AppNavigator.showHtmlPage(activity.getSupportFragmentManager(),
                Description.findCategoryText(TripDao.getInstance(activity.getApplicationContext()), 6),
                activity.getString(R.string.About),
                "file://" + AppPaths.getInstance(applicationContext).getBaseDir(), -1, true, false);
    }

    static void callPhone(GuideYourAgencyActivity activity, GroupInfo info) {
        try {
            String phone = info.phone;
            // A missing phone number returns without dialing.
            if (phone == null) {
                return;
            }
            // drop a bracketed part such as an optional area prefix
            int indexOf = phone.indexOf("(");
            int lastIndexOf = phone.lastIndexOf(")");
            // The text from the first "(" to the last ")", inclusive, is removed wherever it
            // occurs, and then the spaces: "+33 (0)1 23 45" becomes "+33 1 23 45" and dials
            // tel:+3312345. A ")" before the "(" makes subSequence throw, which is logged, and
            // nothing is dialed.
            if (indexOf != -1 && lastIndexOf != -1) {
                lastIndexOf++;
                phone = phone.replace(phone.subSequence(indexOf, lastIndexOf), "");
            }
            AppUtils.startDial(activity.getApplicationContext(), "tel:" + phone.replace(" ", ""));
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    static void sendMail(GuideYourAgencyActivity activity, GroupInfo info) {
        // The email is appended after "mailto: ", including the space, and handed to
        // AppUtils.openLink with this activity.
        AppUtils.openLink("mailto: " + info.email, activity, -1, true, false);
    }

    static void openWebsite(GuideYourAgencyActivity activity, GroupInfo info) {
        try {
            // The website opens in the in-app WebPageDialog only when it is non-empty and
            // Uri.parse gives a value; otherwise nothing happens.
            if (info.website != null && info.website.length() > 0 && Uri.parse(info.website) != null) {
                WebPageDialog.show(activity.getSupportFragmentManager(), -1, info.website, false, true, false);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    static void openTwitter(GuideYourAgencyActivity activity, GroupInfo info) {
        try {
            if (CommonUtils.isBlank(info.twitterPage)) {
                return;
            }
            // Unlike the website, the Twitter page opens through AppNavigator.openExternalUrl,
            // after a non-blank check and a parse check.
            if (Uri.parse(info.twitterPage) != null) {
                AppNavigator.openExternalUrl(info.twitterPage, activity);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    static void openFacebook(GuideYourAgencyActivity activity, GroupInfo info) {
        try {
            // Same checks as for the website, but the Facebook page opens through
            // AppNavigator.openExternalUrl.
            if (info.facebookPage != null && info.facebookPage.length() > 0 && Uri.parse(info.facebookPage) != null) {
                AppNavigator.openExternalUrl(info.facebookPage, activity);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }
}
