/*
 * Hosts a WebView that is built in code and placed in the layout's container. It loads either a
 * URL from the intent, with optional extra HTTP headers, or an HTML page that
 * WebHtmlHelper.buildPage builds on a background thread. Intent extras control the title, the
 * background color, JavaScript to run after each page, and a mode logged as "ads" that hides the
 * top bar and leaves the screen after ten seconds. Links clicked inside the page go through
 * handleUrl. It sends PDFs, phone numbers and mail links elsewhere and opens other links in a new
 * internal web view. Subclasses replace the layout and the client through getLayoutResId and
 * createWebViewClient, both of which initServices calls while it builds the screen.
 */
package com.velbevik.view.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.GuideLauncher;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Picture;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMtripActivity;

import java.io.File;
import java.util.HashMap;

public abstract class BaseWebViewActivity extends BaseMtripActivity {
    /**
     * Shared with subclasses and with their navigation buttons; onDestroy sets it to null, so late
     * callbacks check for null before using it.
     */
    protected WebView webView;
    private LinearLayout webViewContainer;
    /**
     * When true, the next finished page clears the WebView history and resets the flag, so it acts
     * only once.
     */
    private boolean clearHistoryOnLoad = false;

    @Override
    public void onBackAction() {
        // Back walks the page history only while the WebView has focus, can go back and is not
        // showing about:blank; otherwise, or if anything throws, the activity closes.
        try {
            if (this.webView.isFocused() && this.webView.canGoBack() && !"about:blank".equalsIgnoreCase(this.webView.getUrl())) {
                this.webView.goBack();
                // After goBack, the copied history list shows whether the view has reached its
                // first entry (current index 0 or less).
                WebBackForwardList list = this.webView.copyBackForwardList();
                if (list.getSize() > 0 && list.getCurrentIndex() <= 0) {
                    Intent intent = getIntent();
                    // At the first entry, a URL-loaded page (or a missing intent) restarts the
                    // activity only when that entry is about:blank; a generated-HTML page always
                    // restarts.
                    if (intent == null || intent.getBooleanExtra("is_load_web_view_key", false)) {
                        if ("about:blank".equalsIgnoreCase(list.getItemAtIndex(0).getUrl())) {
                            restartActivity();
                            return;
                        }
                        return;
                    }
                    restartActivity();
                    return;
                }
                return;
            }
            closeActivity();
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            closeActivity();
        }
    }

    /**
     * For URL-loaded pages the url_web_view_key extra is used as a file path, and that file is
     * deleted before the activity finishes.
     */
    private void closeActivity() {
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("is_load_web_view_key", false)) {
            new File(intent.getStringExtra("url_web_view_key")).delete();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
        if (this.webViewContainer != null) {
            this.webViewContainer.removeAllViews();
            this.webViewContainer = null;
        }
        getIntent().removeExtra("data_web_view_key");
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void initServices(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call, and the WebView must exist before
        // it is added to the container near the end.
        super.initServices(savedInstanceState);
        getClass().getName();
        new EmptyHolder();

        setContentView(getLayoutResId());

        Intent intent = getIntent();
        // With show_best_app set, the view is logged as "ads", KEY_PUB_COUNT is reset to 0 and the
        // top bar is hidden; the "Web" view is logged only when the layout has a close button.
        final boolean isPubDemand = intent.getBooleanExtra("show_best_app", false);
        final View pubRightBtn = findViewById(R.id.closePub);

        if(isPubDemand){
            AnalyticsLogger.logActivityView("ads");
            prefs.putInt("KEY_PUB_COUNT",0);
            findViewById(R.id.topNavigationBarLL).setVisibility(View.GONE);

            if(pubRightBtn != null) {
                pubRightBtn.setVisibility(View.VISIBLE);
                pubRightBtn.setOnClickListener(new CloseClickListener(this));
            }
        }
        else if(pubRightBtn != null) {
            AnalyticsLogger.logActivityView("Web");
            pubRightBtn.setVisibility(View.GONE);
        }


        String title = intent.getStringExtra("title_key");
        // The title is applied only when it is not blank and the layout has a titleTV view.
        if (!CommonUtils.isBlank(title)) {
            View titleView = findViewById(R.id.titleTV);
            if (titleView != null) {
                ((TextView) titleView).setText(title);
            }
        }



        getClass().getName();
        new EmptyHolder();

        Boolean isLoadWebView = intent.getBooleanExtra("is_load_web_view_key", false);
        // -18 is returned only when KW_VIEW_BKG is absent, so any other value is used as a
        // caller-supplied color below.
        int bkgColor = intent.getIntExtra("KW_VIEW_BKG", -18);
        final String dataWebView = intent.getStringExtra("data_web_view_key");
        final String urlWebView = intent.getStringExtra("url_web_view_key");



        // Created here rather than inflated, so onDestroy can destroy it and detach it from the
        // container.
        this.webView = new WebView(this);
        this.webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Called during initServices, so an overriding subclass must have its client ready by
        // then; the field initializers in BookingActivity and InternalWebViewActivity run at
        // construction, which satisfies this.
        this.webView.setWebViewClient(createWebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning false leaves console messages to the WebView's default handling.
                return false;
            }
        });
        WebHtmlHelper.applyWebSettings(this.webView);
        if ((isLoadWebView)) {
            Intent headerIntent = getIntent();
            // testing if headers have been passed
            HashMap<String,String> headers = null;
            if(headerIntent != null) {
                // Headers come from a serialized HashMap extra; when it is absent, the plain
                // loadUrl overload is used.
                headers = (HashMap<String, String>) headerIntent.getSerializableExtra("WEB_VIEW_EXTRA_HEADER");
            }
            if(headers == null) {
                this.webView.loadUrl(urlWebView);
            }
            else{
                this.webView.loadUrl(urlWebView,headers);
            }
        }
        else {


            // Generated-HTML path: the page is built off the main thread and loaded with
            // urlWebView as the base URL, so relative links resolve against it.
            new AsyncTask() {


                @Override
                protected final Object doInBackground(Object[] params) {
                    String page = null;
                    try {
                        Context context = BaseWebViewActivity.this.getApplicationContext();

                        // show_best_app_new defaults to true; when it is true, attribution text is
                        // read through TripDao, and a failure there only leaves it empty while the
                        // page is still built.
                        boolean showBestApp = BaseWebViewActivity.this.getIntent().getBooleanExtra("show_best_app_new", true);




                        String deviceAttributions = "";

                        if(showBestApp) {
                            try {
                                deviceAttributions = Picture.getCreativeCommonsOwner(TripDao.getInstance(BaseWebViewActivity.this.getApplicationContext()));
                            } catch (Exception e) {
                                AppUtils.logThrowable(e, false);
                            }
                        }
                        page = WebHtmlHelper.buildPage(context, dataWebView, deviceAttributions, BaseWebViewActivity.this, showBestApp,false);
                    } catch (Exception e) {
                        // Any failure leaves page null, and that null is still passed to
                        // loadDataWithBaseURL.
                        AppUtils.logThrowable(e, false);
                    }





                    return page;
                }

                @Override
                protected final void onPostExecute(Object result) {
                    String page = (String) result;
                    super.onPostExecute(page);
                    // Loading is skipped once the activity is finishing or onDestroy has already
                    // cleared the WebView.
                    if (!(BaseWebViewActivity.this.isFinishing())) {
                        if (BaseWebViewActivity.this.webView != null) {
                            BaseWebViewActivity.this.webView.loadDataWithBaseURL(urlWebView, page, "text/html", "utf-8", null);
                        }
                    }
                }
            }
                    .execute(new Void[0]);
        }


        webViewContainer = (LinearLayout) findViewById(R.id.webviewLL);
        // A supplied color paints both the container and the WebView; otherwise only the WebView's
        // background is set and its background drawable is removed.
        if (bkgColor != -18) {
            this.webViewContainer.setBackgroundColor(bkgColor);
            this.webView.setBackgroundColor(bkgColor);
        }
        else {
            this.webView.setBackgroundColor(-1);
            this.webView.setBackgroundResource(0);
        }
        webViewContainer.addView(this.webView);
        TrackingHelper.sendScreenView(urlWebView, false, false, getApplicationContext());

        if (isPubDemand) {
            // In ads mode, DelayedCloseTask runs after 10000 ms on this thread's looper.
            new Handler().postDelayed(new DelayedCloseTask(this), 10000L);
        }

    }

    /**
     * Default client: URL loading is delegated to handleUrl, and the after-page work below runs on
     * every finished page.
     */
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {


            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                return BaseWebViewActivity.this.handleUrl(view, url);
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page finishing after the activity has begun to close does nothing.
                if (BaseWebViewActivity.this.isFinishing()) {
                    return;
                }
                if (BaseWebViewActivity.this.clearHistoryOnLoad) {
                    BaseWebViewActivity.this.clearHistoryOnLoad = false;
                    view.clearHistory();

                }
                if (BaseWebViewActivity.this.webView != null) {
                    Intent intent = BaseWebViewActivity.this.getIntent();
                    if (intent != null) {
                        // This JavaScript is passed to loadUrl after every finished page,
                        // including in-page navigations, so it runs again on each one.
                        String javascript = intent.getStringExtra("webview_javascript_key");
                        if (!CommonUtils.isBlank(javascript)) {
                            BaseWebViewActivity.this.webView.loadUrl(javascript);
                        }
                    }
                }
            }
        };
    }

    protected final boolean handleUrl(WebView view, String url) {
        try {
            if ((url != null) && (url.endsWith(".pdf"))) {
                GuideLauncher.openPdf(this, url);
                return true;
            }
            if ((url != null) && (url.startsWith("tel:"))) {
                AppUtils.dialNumber(getApplicationContext(), url);
                return true;
            }
            if ((url != null) && (url.contains("mailto"))) {
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(mailIntent);
                return true;
            }
            // Only BookingActivity keeps ordinary links inside the same WebView; every other
            // subclass using this method opens them in a new internal web view.
            if ((this instanceof BookingActivity)) {
                view.loadUrl(url);
                return true;
            }

            AppNavigator.openInternalWebView(this, false, "", url);
            return true;
        } catch (Exception e) {
            // Returning false after a failure lets the WebView load the URL itself.
            AppUtils.logThrowableWithMessage(e, true, " Can't launch " + url);
            return false;
        }
    }

    /**
     * Subclasses override this to supply their own layout, which must contain webviewLL.
     */
    protected int getLayoutResId() {
        return R.layout.web_view_activity;
    }
}
