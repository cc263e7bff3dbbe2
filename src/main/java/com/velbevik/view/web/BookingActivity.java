/*
 * A web view screen whose previous and next buttons step through the WebView's own history. It
 * also has an email-share button and an optional contact button. Its WebViewClient field is
 * returned from createWebViewClient, which the base initServices calls. That client routes links
 * to handleUrl (which loads ordinary links in place for this class), refreshes the navigation
 * buttons, runs the intent's JavaScript and sends handler message 95 after each page. Back always
 * finishes the screen rather than walking the history.
 */
package com.velbevik.view.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppSettings;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.NotificationHelper;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.component.navigation.ListNavigator;

public class BookingActivity
        extends WebViewActivity
        implements ActivityCallbacks
{
    /**
     * Null until initServices creates it and again after onDestroy, so onPageFinished checks it
     * before use.
     */
    private NavigationButtons navigationHelper;
    /**
     * A field initializer, so the client exists at construction, before the base initServices asks
     * for it.
     */
    WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return BookingActivity.this.handleUrl(view, url);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (BookingActivity.this.isFinishing()) {
                return;
            }

            if (BookingActivity.this.navigationHelper != null) {
                // Called with no items after every page; NavigationButtons takes its enabled
                // states from the WebView history rather than from a list.
                BookingActivity.this.navigationHelper.setItems(null, -1);
            }

            if (BookingActivity.this.webView != null) {
                Intent intent = BookingActivity.this.getIntent();
                if (intent != null) {
                    String javascript = intent.getStringExtra("webview_javascript_key");
                    if (!CommonUtils.isBlank(javascript)) {
                        BookingActivity.this.webView.loadUrl(javascript);
                    }
                }
            }
            // Sent after every finished page, in addition to the single send at the end of
            // initServices.
            BookingActivity.this.sendMessageWithArg(95);
        }
    };

    @Override
    public final void onBackAction() {
        finish();
    }


    @Override
    public final String getCurrentPositionKey() {
        String name = getClass().getName();
        AppSettings.getInstance(getApplicationContext());
        return "CURRENT_POSITION_POI_" + name + "_" + AppSettings.getAppName();
    }

    @Override
    public final String getOptionalTitle()
    {
        return null;
    }

    @Override
    public final String getOptionalSubtitle() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Both fields are cleared before the superclass destroys the WebView.
        this.navigationHelper = null;
        if (this.webViewClient != null) {
            this.webViewClient = null;
        }
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected final void initServices(Bundle savedInstanceState) {
        // Must run first: it sets the layout and creates the WebView that the lookups and
        // navigation buttons below depend on.
        super.initServices(savedInstanceState);

        Intent intent = getIntent();
        // -1 means NOTIFICATION_ID is absent, so a notification is cancelled only when an id was
        // passed.
        if ((intent != null) && (intent.getIntExtra("NOTIFICATION_ID", -1) != -1)) {
            NotificationHelper.cancelNotification(getApplicationContext(), intent.getIntExtra("NOTIFICATION_ID", -1));
        }
        findViewById(R.id.shareEmailBtn).setOnClickListener(new ShareClickListener(this));





        final RelativeLayout previousPicLL = (RelativeLayout)findViewById(R.id.previousPictureRL);
        final RelativeLayout nextPicLL = (RelativeLayout)findViewById(R.id.nextPictureRL);
        // Built after the WebView exists, so the initial button states reflect its history.
        this.navigationHelper = new NavigationButtons(previousPicLL, nextPicLL);


        final View shareButton = findViewById(R.id.copyTravelInfoBtn);
        // The contact button is shown only when SHOW_CP_T_C is set.
        if (this.getIntent().getBooleanExtra("SHOW_CP_T_C", false)){
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new CopyInfoClickListener(this));
        }
        else {
            shareButton.setVisibility(View.GONE);
        }

        sendEmptyHandlerMessage(95);
    }

    @Override
    protected final WebViewClient createWebViewClient()
    {
        return this.webViewClient;
    }

    @Override
    protected final int getLayoutResId()
    {
        return R.layout.guide_booking_web_view_activity;
    }

    @Override
    public final String getCurrentSubjectKey() {
        String name = getClass().getName();
        AppSettings.getInstance(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + name + "_" + AppSettings.getAppName();
    }



    /**
     * Maps ListNavigator callbacks onto the WebView history: onMovedBackward steps forward and
     * onMovedForward steps back, and each does nothing when the WebView is gone or cannot move
     * that way.
     */
    private final class NavigationButtons
            extends ListNavigator<String>
    {
        public NavigationButtons(View previousView, View nextView)
        {
            super(previousView, nextView, (byte) 0);
            // Sets the initial states at construction; the enabled argument is ignored by both
            // overrides.
            updateButtonState(this.nextView, false);
            applyButtonState(this.prevView, false);
        }

        @Override
        public final void onMovedBackward()
        {
            if (BookingActivity.this.webView == null) {
                return;
            }
            if (BookingActivity.this.webView.canGoForward()) {
                BookingActivity.this.webView.goForward();
            }
        }

        @Override
        public final void onMovedForward()
        {
            if (BookingActivity.this.webView == null) {
                return;
            }
            if (BookingActivity.this.webView.canGoBack()) {
                BookingActivity.this.webView.goBack();
            }
        }

        /**
         * The enabled argument is replaced by canGoForward. For a ViewGroup, the inner
         * nextPictureIV is toggled and then the group itself; a fresh WebView with one page
         * disables both.
         */
        @Override
        public final void updateButtonState(View view, boolean enabled)
        {
            if (BookingActivity.this.webView == null) {
                return;
            }
            enabled = BookingActivity.this.webView.canGoForward();
            if (enabled)
            {
                if ((view instanceof ViewGroup)) {
                    view.findViewById(R.id.nextPictureIV).setEnabled(true);
                }
                else {
                    view.setEnabled(true);
                }

            }
            else if ((view instanceof ViewGroup)) {
                view.findViewById(R.id.nextPictureIV).setEnabled(false);
            }
            else {
                view.setEnabled(false);
            }
            view.setEnabled(enabled);
        }

        @Override
        public final void applyButtonState(View view, boolean enabled)
        {
            if (BookingActivity.this.webView == null) {
                return;
            }
            enabled = BookingActivity.this.webView.canGoBack();
            if (enabled)
            {
                if ((view instanceof ViewGroup)) {
                    view.findViewById(R.id.previousPictureIV).setEnabled(true);
                }
                else {
                    view.setEnabled(true);
                }

            }
            else if ((view instanceof ViewGroup)) {
                view.findViewById(R.id.previousPictureIV).setEnabled(false);
            }
            else {
                view.setEnabled(false);
            }
            view.setEnabled(enabled);
        }
    }

}
