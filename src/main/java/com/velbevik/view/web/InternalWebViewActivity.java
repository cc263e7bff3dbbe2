package com.velbevik.view.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.GuideLauncher;
import com.velbevik.io.share.ShareHelper;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.component.navigation.ListNavigator;
import com.velbevik.view.fragment.contact.ContactHelper;

public class InternalWebViewActivity
        extends WebViewActivity
{
    private NavigationButtons navigationHelper;
    /**
     * A field initializer, so the client exists before the base initServices requests it through
     * createWebViewClient.
     */
    WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Blank URLs skip all special cases and fall through to loadUrl.
            if (!CommonUtils.isBlank(url))
            {
                // This exact control URL, compared ignoring case, closes the screen.
                if ("luxe://notification/close".equalsIgnoreCase(url)) {
                    InternalWebViewActivity.this.finish();
                    return true;
                }
                if (url.startsWith("luxe://renew/guide_code/")) {
                    String guideCode = url.replace("luxe://renew/guide_code/", "");
                    if (!CommonUtils.isBlank(guideCode)) {
                        InternalWebViewActivity.this.setResult(-1);
                        InternalWebViewActivity.this.finish();
                    }
                    return true;
                }
                if (url.endsWith(".pdf")) {
                    GuideLauncher.openPdf(InternalWebViewActivity.this, url);
                    return true;
                }
            }
            // Every other URL, including tel: and mailto: links, loads in this same WebView,
            // unlike in handleUrl.
            view.loadUrl(url);
            return true;
        }

        @Override
        public final void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            if (InternalWebViewActivity.this.isFinishing()) {
                return;
            }
            if (InternalWebViewActivity.this.navigationHelper != null) {
                // Called with no items after every page; the history buttons read their state from
                // the WebView itself.
                InternalWebViewActivity.this.navigationHelper.setItems(null, -1);
            }
            Intent intent = InternalWebViewActivity.this.getIntent();
            if (intent != null) {
                String javascript = intent.getStringExtra("webview_javascript_key");
                if (!CommonUtils.isBlank(javascript)) {
                    InternalWebViewActivity.this.webView.loadUrl(javascript);
                }
            }
            // Sent after every finished page, while initServices sends it once only for URL-loaded
            // pages.
            InternalWebViewActivity.this.sendMessageWithArg(95);
        }
    };

    @Override
    public final void onBackAction() {
        // Finishes even when the page has history; the history buttons are the way to navigate
        // within it.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cleared before the superclass destroys the WebView and its container.
        this.navigationHelper = null;
        if (this.webViewClient != null) {
            this.webViewClient = null;
        }
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected final void initServices(Bundle savedInstanceState) {
        // Must run first, because it sets the layout and creates the WebView used by everything
        // below.
        super.initServices(savedInstanceState);
        final RelativeLayout previousPicLL = (RelativeLayout)findViewById(R.id.previousPictureRL);
        final RelativeLayout nextPicLL = (RelativeLayout)findViewById(R.id.nextPictureRL);
        this.navigationHelper = new InternalWebViewActivity.NavigationButtons(previousPicLL, nextPicLL);

        final View backButton = findViewById(R.id.openInWebViewBtn);
        backButton.setOnClickListener(new BackClickListener(this));
        final View shareButton = findViewById(R.id.shareBtn);
        // With HAS_SHARE_FEATURE the share button is shown, and the open-in-browser button is
        // hidden further down.
        if (this.getIntent().getBooleanExtra("HAS_SHARE_FEATURE", false)) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new ForwardClickListener(this));
        }
        else {
            shareButton.setVisibility(View.GONE);
        }


        final View copyTravelInfoButton = findViewById(R.id.copyTravelInfoBtn);
        // The copy-travel-info button is shown only when SHOW_CP_T_C is set.
        if (this.getIntent().getBooleanExtra("SHOW_CP_T_C", false)) {
            copyTravelInfoButton.setVisibility(View.VISIBLE);
            copyTravelInfoButton.setOnClickListener(new ReloadClickListener(this));
        }
        else {
            copyTravelInfoButton.setVisibility(View.GONE);
        }


        if (this.getIntent().getBooleanExtra("is_load_web_view_key", false)) {
            sendEmptyHandlerMessage(95);
        }

        // Open-in-browser is GONE with the share feature; otherwise it gets a listener when
        // ALL_EXT_B is true (the default), and is INVISIBLE, keeping its space, when ALL_EXT_B is
        // false.
        if (this.getIntent().getBooleanExtra("HAS_SHARE_FEATURE", false)) {
            findViewById(R.id.openInBrowserBtn).setVisibility(View.GONE);
        }
        else if(this.getIntent().getBooleanExtra("ALL_EXT_B", true)){
            findViewById(R.id.openInBrowserBtn).setOnClickListener(new OpenInBrowserClickListener(this));

        }
        else{
            findViewById(R.id.openInBrowserBtn).setVisibility(View.INVISIBLE);
        }


        // Hides both the share toolbar and the top bar, leaving only the web content.
        if (this.getIntent().getBooleanExtra("WEB_VIEW_REMOVE_TOP_BOTTOM_BAR", false)) {

            View toolBar = findViewById(R.id.shareToolBarRL);
            toolBar.setVisibility(View.GONE);

            View topBar = findViewById(R.id.top_bar_layout);
            topBar.setVisibility(View.GONE);

        }
    }

    @Override
    protected final WebViewClient createWebViewClient()
    {
        return this.webViewClient;
    }

    /**
     * Opens the intent's URL outside the app; it does the same as onOpenInBrowserClick.
     */
    static void onOpenInWebViewClick(InternalWebViewActivity activity) {
        AppNavigator.openExternalUrl(activity.getIntent().getStringExtra("url_web_view_key"), activity);
    }

    /**
     * Shares the intent's URL as plain text through a chooser.
     */
    static void onShareClick(InternalWebViewActivity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getIntent().getStringExtra("url_web_view_key"));
        ShareHelper.startShareChooser(activity, intent);
    }

    static void onCopyTravelInfoClick(InternalWebViewActivity activity) {
        // Passes -1 as the transport id when TRANSPORT_ID is absent.
        ContactHelper.showContactDialog(activity.getSupportFragmentManager(),
                activity.getIntent().getIntExtra("TRANSPORT_ID", -1));
    }

    static void onOpenInBrowserClick(InternalWebViewActivity activity) {
        AppNavigator.openExternalUrl(activity.getIntent().getStringExtra("url_web_view_key"), activity);
    }

    @Override
    protected final int getLayoutResId()
    {
        return R.layout.internal_web_view_activity;
    }

    /**
     * Same mapping as in BookingActivity: onMovedBackward steps the WebView forward and
     * onMovedForward steps it back, guarded by null and canGo checks.
     */
    private final class NavigationButtons
            extends ListNavigator<String>
    {
        public NavigationButtons(View previousView, View nextView)
        {
            super(previousView, nextView, (byte) 0);
            updateButtonState(this.nextView, false);
            applyButtonState(this.prevView, false);
        }

        @Override
        public final void onMovedBackward()
        {
            if (InternalWebViewActivity.this.webView == null) {
                return;
            }

            if (InternalWebViewActivity.this.webView.canGoForward()) {
                InternalWebViewActivity.this.webView.goForward();
            }
        }

        @Override
        public final void onMovedForward()
        {
            if (InternalWebViewActivity.this.webView == null) {
                return;
            }
            if (InternalWebViewActivity.this.webView.canGoBack()) {
                InternalWebViewActivity.this.webView.goBack();
            }
        }

        @Override
        public final void updateButtonState(View view, boolean enabled)
        {
            if (InternalWebViewActivity.this.webView == null) {
                return;
            }
            enabled = InternalWebViewActivity.this.webView.canGoForward();
            if (enabled) {
                if ((view instanceof ViewGroup)) {
                    view.findViewById(R.id.nextPictureIV).setEnabled(true);
                }
                else {
                    view.setEnabled(true);
                }
            }
            else if ((view instanceof ViewGroup)) {
                InternalWebViewActivity.this.findViewById(R.id.nextPictureIV).setEnabled(false);
            }
            else {
                view.setEnabled(false);
            }
            view.setEnabled(enabled);
        }

        @Override
        public final void applyButtonState(View view, boolean enabled)
        {
            if (InternalWebViewActivity.this.webView == null) {
                return;
            }
            enabled = InternalWebViewActivity.this.webView.canGoBack();
            if (enabled) {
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
