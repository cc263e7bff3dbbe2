package com.velbevik.view.web;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Picture;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.navigation.ListNavigator;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;
import com.velbevik.view.fragment.dialog.MessageDialog;
import com.velbevik.view.fragment.riskalert.RiskAlertDialog;
import com.velbevik.view.travel.GuideLoadVoyageActivity;

import java.util.HashMap;

/**
 * The WebViewDialogFragment loads an URL or some HTML content in a new WebView. A new WebView is created each time the
 * fragment view is created.
 * <p/>
 * If the layout contains previous and next buttons, they are used to browse the WebView history.
 */
public class WebViewDialogFragment extends LocationPermissionFragment implements BaseDialog.DialogListener {

    /**
     * The constant SHOW_CP_T_C.
     */
    public static final String SHOW_CP_T_C = "SHOW_CP_T_C";

    private static final int REQUEST_FAILED_WEB_REQUEST = 7;

    private static final int REQ_CODE_WIFI_SETTINGS = 116;

    /**
     * Shows the web view dialog for given URL, loaded as a web page.
     *
     * @param manager      the manager
     * @param pIntRequest  the request id
     * @param url          the url
     * @param isLoad       ignored, the URL is always loaded as a web page
     * @param areAllRules  whether the share button is shown
     * @param removeHeader whether the document body padding is removed
     */
    public static void show(FragmentManager manager,
                              int pIntRequest,
                              String url,
                              boolean isLoad,
                              boolean areAllRules,
                              boolean removeHeader) {
        // The isLoad argument is ignored and true is passed instead, so the URL is always loaded
        // as a web page; -18 means no background colour, and the share flag is forwarded while
        // removeFullView stays false.
        show(manager, pIntRequest, url, true, null, null, false, -18, areAllRules, false, removeHeader);
    }

    /**
     * Shows the web view dialog for given URL.
     *
     * @param manager        the dialog fragment manager
     * @param id             the id
     * @param url            the URL to open
     * @param isLoad         If true the URL is loaded as a web page. If false, the data is built as HTML code and
     *                       displayed with the URL as base URL.
     * @param areAllRules    whether the share button is shown
     * @param removeFullView does the webview remove the document body padding
     * @return the web view dialog fragment
     */
    public static WebViewDialogFragment show(final FragmentManager manager,
                                             final int id,
                                             final String url,
                                             final boolean isLoad,
                                             final String data,
                                             final String url_title,
                                             boolean showBestApp,
                                             int webViewBkg,
                                             boolean areAllRules,
                                             boolean showArticleBkg,
                                             boolean removeFullView) {
        // Delegates with no JavaScript, no copy travel info button, transport id -1, no extra
        // headers and the top and bottom bars kept; the removeFullView value lands in the
        // removeHeader slot, so it controls the body padding.
        return show(manager,
                id,
                url,
                isLoad,
                data,
                url_title,
                showBestApp,
                webViewBkg,
                null,
                false,
                -1,
                areAllRules,
                false,
                null,
                true,
                showArticleBkg,
                removeFullView);
    }

    /**
     * Show web view dialog fragment. Any dialog previously shown with the same id is dismissed first.
     *
     * @return the web view dialog fragment
     */
    public static WebViewDialogFragment show(final FragmentManager manager,
                                             int id,
                                             String url,
                                             boolean isLoad,
                                             String data,
                                             String url_title,
                                             boolean showBestApp,
                                             int webViewBkg,
                                             String js,
                                             boolean pub,
                                             int transportId,
                                             boolean areAllRules,
                                             boolean removeFullView,
                                             HashMap<String, String> webviewExtraHeaders,
                                             boolean showBtn,
                                             boolean showArticleBkg,
                                             boolean removeHeader) {
        // The tag is built from the class name plus the request id, so two dialogs with the same
        // id share one tag and the older one is dismissed before the new one is shown.
        final String tag = WebViewDialogFragment.class.toString() + id;
        BaseDialog.dismissTag(manager, tag);
        final WebViewDialogFragment instance = new WebViewDialogFragment();
        instance.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        // The showBtn argument is not forwarded; true is always passed, so the back action
        // dismisses the dialog instead of finishing the activity.
        instance.setArguments(buildArguments(id,
                url,
                isLoad,
                data,
                url_title,
                showBestApp,
                webViewBkg,
                js,
                pub,
                transportId,
                areAllRules,
                removeFullView,
                webviewExtraHeaders,
                true,
                showArticleBkg,
                removeHeader));
        instance.show(manager, tag);
        return instance;
    }

    /**
     * Builds the arguments bundle containing information on the web view content to display.
     *
     * @param id             Request id.
     * @param url            if the webview is launched for a url then the url
     * @param isLoad         does the webview load a page on the internet
     * @param data           if the web view is launched for some data, then the data to show
     * @param url_title      the title displayed above the web view
     * @param bkgColor       the background color, -18 for none
     * @param js             the javascript URL loaded once a page is finished
     * @param pub            whether the copy travel info button is shown
     * @param transportId    the transport id
     * @param areAllRules    whether the share button is shown
     * @param fullView       whether the top and bottom bars are removed
     * @param h              extra headers sent when loading the URL
     * @param showBtn        whether the dialog is dismissed instead of finishing the activity
     * @param showArticleBkg boolean to show a background or not
     * @param removeHeader   whether the document body padding is removed
     * @return the arguments bundle
     */
    protected static Bundle buildArguments(int id,
                                           String url,
                                           boolean isLoad,
                                           String data,
                                           String url_title,
                                           boolean showBestApp,
                                           int bkgColor,
                                           String js,
                                           boolean pub,
                                           int transportId,
                                           boolean areAllRules,
                                           boolean fullView,
                                           HashMap<String, String> h,
                                           boolean showBtn,
                                           boolean showArticleBkg,
                                           boolean removeHeader) {
        Bundle b = new Bundle();
        b.putInt("id", id);
        b.putString("data_web_view_key", data);
        b.putString("url_web_view_key", url);
        b.putBoolean("is_load_web_view_key", isLoad);
        b.putString("title_key", url_title);
        b.putBoolean("show_best_app_new", showBestApp);
        b.putInt("KW_VIEW_BKG", bkgColor);
        b.putString("webview_javascript_key", js);
        b.putBoolean(SHOW_CP_T_C, pub);
        b.putInt("TRANSPORT_ID", transportId);
        // A dialog built from HTML data opens other URLs in a new dialog and hides the navigation
        // buttons; a loaded page browses in place.
        b.putBoolean("url_web_force_new_dialog_for_new_url_key", !isLoad);
        b.putBoolean("HAS_SHARE_FEATURE", areAllRules);
        b.putBoolean("WEB_VIEW_REMOVE_TOP_BOTTOM_BAR", fullView);
        b.putBoolean("showArticleBkg", showArticleBkg);
        // The closed button flag is always false here, so the close button only shows when a
        // subclass supplies other arguments.
        b.putBoolean("showClosedBtn", false);
        b.putBoolean("force_dismiss", showBtn);
        // A null map is stored as null, and loadContent then calls loadUrl without headers.
        b.putSerializable("WEB_VIEW_EXTRA_HEADER", h);
        b.putBoolean("removebodyPadding", removeHeader);
        return b;
    }

    /**
     * Counts the history entries added by the current page after it started loading; back
     * navigation steps back that many entries at once so redirects are skipped.
     */
    protected int historyDepth = 0;

    /**
     * Web view client counting the history entries added while a page is loading.
     */
    protected class HistoryWebViewClient extends WebViewClient {
        /**
         * True between pages. A URL override while no page is loading starts a new navigation, so
         * the depth count is reset.
         */
        private boolean loading = true;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself.
            if (loading) historyDepth = 0;
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // From here on, visited history updates belong to the page being loaded and raise
            // historyDepth.
            loading = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loading = true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // For example, a page that redirects twice while loading leaves historyDepth at 2, and
            // one back press then calls goBack twice.
            if (!loading) historyDepth++;
        }
    }

    /**
     * Contains previous and next buttons for browsing web view history.
     */
    private final class NavButtons extends ListNavigator<String> {
        public NavButtons(View previousButton,
                          View nextButton) {
            // No list items are passed; the buttons only mirror the WebView history.
            super(previousButton,
                    nextButton,
                    (byte) 0);
            // Both buttons stay inactive until a page is loaded.
            updateButtonState(nextView, false);
            applyButtonState(prevView, false);
            if (nextView != null && prevView != null) {
                nextView.setEnabled(false); //forward
                prevView.setEnabled(false);
            }
        }

        @Override
        public final void onMovedBackward() {
            // The forward and backward callbacks are swapped against the WebView: a backward move
            // goes forward in history and a forward move goes back.
            if (mWebView == null) return;
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        }

        @Override
        public final void onMovedForward() {
            if (mWebView == null) return;
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }

        /**
         * Enables the button, or its nextPictureIV child when it is a group, only when the WebView
         * can go forward; the argument is ignored.
         */
        @Override
        public final void updateButtonState(View b, boolean newPosition) {
            if (mWebView == null) return;
            boolean active = mWebView.canGoForward();
            if (active) {
                if (b instanceof ViewGroup) {
                    b.findViewById(R.id.nextPictureIV).setEnabled(true);
                } else {
                    b.setEnabled(true);
                }
            } else {
                if (b instanceof ViewGroup) {
                    b.findViewById(R.id.nextPictureIV).setEnabled(false);
                } else {
                    b.setEnabled(false);
                }
            }
            b.setEnabled(active);
        }

        /**
         * Same as updateButtonState but for going back, using the previousPictureIV child.
         */
        @Override
        public final void applyButtonState(View b, boolean newPosition) {
            if (mWebView == null) return;
            boolean active = mWebView.canGoBack();
            if (active) {
                if (b instanceof ViewGroup) {
                    b.findViewById(R.id.previousPictureIV).setEnabled(true);
                } else {
                    b.setEnabled(true);
                }
            } else {
                if (b instanceof ViewGroup) {
                    b.findViewById(R.id.previousPictureIV).setEnabled(false);
                } else {
                    b.setEnabled(false);
                }
            }
            b.setEnabled(active);
        }

        @Override
        public final void setPosition(int aPosition) {
            // Refreshes the button states from the WebView history; -1 is passed as position after
            // each finished page.
            super.setItems(null, aPosition);
        }
    }

    /**
     * Web view client of the popup window opened by the page, e.g. a Facebook login.
     */
    private final class FacebookWebViewClient extends HistoryWebViewClient {

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The handler is neither proceeded nor cancelled, so the page is not loaded.
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            // The Facebook mobile host is loaded in the popup itself.
            String host = Uri.parse(url).getHost();
            // Only the exact host "m.facebook.com" stays in the popup; every other URL goes to
            // AppUtils.handleUrl with id + 1, so nested dialogs get distinct tags.
            if (!CommonUtils.isBlank(host) && host.equals(WHITE_LISTED_HOST)) {
                return false;
            }
            return AppUtils.handleUrl(
                    url,
                    (BaseMtripActivity) WebViewDialogFragment.this.getActivity(),
                    getArguments().getInt("id") + 1,
                    true,
                    getArguments().getBoolean("removebodyPadding"));
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // If the Facebook dialog page terminated loading we close the pop up window.
            String host = Uri.parse(url).getHost();
            if (!CommonUtils.isBlank(host) && !CommonUtils.isBlank(url)) {
                // The popup is closed once a page whose host contains "facebook" and whose URL
                // contains "dialog/oauth" finishes loading.
                if (host.contains(FACEBOOK_DOMAIN) && url.contains(FACEBOOK_DIALOG_PATH)) {
                    if (childWebView != null) {
                        childWebView.setVisibility(View.GONE);
                        webViewContainer.removeView(childWebView);
                        childWebView = null;
                    }
                }
            }
        }
    }

    /**
     * The constant FACEBOOK_DOMAIN.
     */
    protected static final String FACEBOOK_DOMAIN = "facebook";
    /**
     * The constant FACEBOOK_DIALOG_PATH.
     */
    protected static final String FACEBOOK_DIALOG_PATH = "dialog/oauth";

    /**
     * Facebook host.
     */
    protected static final String WHITE_LISTED_HOST = "m." + FACEBOOK_DOMAIN + ".com";

    protected WebView mWebView;
    /**
     * The Web view container.
     */
    FrameLayout webViewContainer;
    /**
     * The Child web view.
     */
    WebView childWebView;
    /**
     * Next and previous buttons for navigation in web view history if enabled. If not enable the reference is null.
     */
    NavButtons navButtons;
    /**
     * The Url.
     */
    String url;
    private boolean is_load_web_view;
    /**
     * the loading view
     */
    protected View loadingView;

    /**
     * Both WebViews are destroyed before the container is cleared and the references dropped, so
     * no native WebView outlives the fragment.
     */
    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        if (childWebView != null) {
            childWebView.destroy();
            childWebView = null;
        }
        if (webViewContainer != null) {
            webViewContainer.removeAllViews();
            webViewContainer = null;
        }
        loadingView = null;
        if (this.navButtons != null) {
            navButtons.release();
        }
        navButtons = null;
        url = null;
        super.onDestroy();
    }

    protected int getLayoutResId() {
        return R.layout.web_view_dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into the container and that container view is returned.
        return inflater.inflate(getLayoutResId(), container);
    }

    @Override
    public final void onDismissed(int id) {

    }

    @Override
    public final void onPositive(int id, String error_key, Object data) {
        // Positive in the no-connection dialog opens the wireless settings; the result triggers a
        // retry in onActivityResult.
        if (id == REQUEST_FAILED_WEB_REQUEST) {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivityForResult(intent, REQ_CODE_WIFI_SETTINGS);
        }
    }

    @Override
    public final void onNegative(int id, String data, Object unknown) {
        // Negative in the no-connection dialog is the try again action.
        if (id == REQUEST_FAILED_WEB_REQUEST) {
            retryLoad();
        }
    }

    /**
     * Retries with null data, so a retry only works for URL loading; HTML content would be rebuilt
     * with no data.
     */
    private void retryLoad() {
        if (!checkConnection()) return;
        loadContent(null, url, is_load_web_view);
    }

    /**
     * When offline, shows a dialog with request id REQUEST_FAILED_WEB_REQUEST and returns false so
     * the caller skips loading.
     */
    private boolean checkConnection() {
        Context ctx = getContext();
        boolean isConnected = AppUtils.isNetworkConnected(ctx);
        if (isConnected) return true;
        MessageDialog.showMessage(
                getChildFragmentManager(),
                AppHelper.getSettingsString(ctx),
                getString(R.string.try_again),
                getString(R.string.You_are_not_connected_to_the_Internet),
                REQUEST_FAILED_WEB_REQUEST, false, null);
        return false;
    }

    /**
     * Load content.
     *
     * @param data    the data
     * @param url     the url
     * @param isLoad_ the is load
     */
    protected void loadContent(final String data, final String url, Boolean isLoad_) {
        // A null isLoad_ would throw while being unboxed.
        if (isLoad_) {
            final Bundle args = getArguments();
            HashMap<String, String> h = null;
            if (args != null) {
                h = (HashMap<String, String>) args.getSerializable("WEB_VIEW_EXTRA_HEADER");
            }
            // The connection check comes after the headers are read and before loading, so nothing
            // is loaded offline.
            if (!checkConnection()) {
                return;
            }
            if (h != null) {
                mWebView.loadUrl(url, h);
            }
            else {
                mWebView.loadUrl(url);
            }
        }
        else {
            // The HTML page is built in the background, then loaded with the URL as base URL.
            AsyncTask<Void, Void, String> buildUrlTask = new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    return buildContent();
                }

                /**
                 * @return The text content of the page to display, or null on error.
                 */
                private String buildContent() {
                    try {
                        Context ctx = getContext();
                        boolean showBestApp = getArguments().getBoolean("show_best_app_new", true);
                        // Stays empty when the attribution is not requested or cannot be read.
                        String attribution = "";

                        if (showBestApp) {
                            try {
                                final TripDao tripDao = TripDao.getInstance(getContext());
                                attribution = Picture.getCreativeCommonsOwner(tripDao);
                            }
                            catch (Exception ex) {
                                AppUtils.logThrowable(ex, isCacheEnabled());
                            }
                        }

                        final BaseMtripActivity activity = (BaseMtripActivity) getActivity();
                        return WebHtmlHelper.buildPage(
                                ctx,
                                data,
                                attribution,
                                activity,
                                showBestApp,
                                isCacheEnabled());
                    }
                    catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(final String result) {
                    // Update the Web view layout once the HTML code is ready.
                    super.onPostExecute(result);
                    // The task may finish after the fragment is detached or destroyed, so the
                    // WebView is only touched when both still exist.
                    if (!isActivityUnavailable() && mWebView != null) {
                        mWebView.loadDataWithBaseURL(url, result, "text/html", "utf-8", null);
                    }
                }
            };
            buildUrlTask.execute();
        }
    }

    /**
     * Is cache enabled boolean.
     *
     * @return the boolean
     */
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_WIFI_SETTINGS) {
            retryLoad();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These calls have no effect on the result.
        getClass().getName();
        new EmptyHolder();
        this.loadingView = view.findViewById(R.id.loadingViewProgress);
        View viewNavPre = view.findViewById(R.id.previousPictureIV);
        View viewNavNext = view.findViewById(R.id.nextPictureIV);
        // History navigation buttons exist only when the layout holds both buttons.
        if (viewNavNext != null) {
            if (viewNavPre != null) {
                navButtons = new NavButtons(viewNavPre, viewNavNext);
            }
        }
        getClass().getName();
        new EmptyHolder();
        Bundle b = getArguments();
        if (b != null) {
            Boolean fullView = b.getBoolean("WEB_VIEW_REMOVE_TOP_BOTTOM_BAR", false);
            if (fullView) {
                View topbar = view.findViewById(R.id.top_bar_layout);
                if (topbar != null) {
                    topbar.setVisibility(View.GONE);
                }
            }
            String url_title = b.getString("title_key");
            if (!CommonUtils.isBlank(url_title)) {
                TextView tv = (TextView) view.findViewById(R.id.titleTV);
                if (tv != null) {
                    tv.setText(url_title);
                }
            }
            // Read before the WebView is created because loading view visibility, share button and
            // loadContent depend on it.
            is_load_web_view = b.getBoolean("is_load_web_view_key", false);
            if (loadingView != null) {
                loadingView.setVisibility(is_load_web_view ? View.VISIBLE : View.GONE);
            }
            url = b.getString("url_web_view_key");
            if (navButtons != null) {
                navButtons.setButtonsVisibility(b.getBoolean("url_web_force_new_dialog_for_new_url_key", true) ? View.GONE : View.VISIBLE);
            }
            View imageShareButton = view.findViewById(R.id.shareBtn);
            if (imageShareButton != null) {
                // Sharing is offered only for loaded URLs and only when requested.
                boolean areAllRules = is_load_web_view && b.getBoolean("HAS_SHARE_FEATURE", false);
                if (areAllRules) {
                    imageShareButton.setVisibility(View.VISIBLE);
                    imageShareButton.setOnClickListener(new WebDialogShareClickListener(this));
                }
                else {
                    imageShareButton.setVisibility(View.GONE);
                }
            }
            // -18 is the marker for no background colour.
            final int bkgColor = b.getInt("KW_VIEW_BKG", -18);
            String data = b.getString("data_web_view_key");
            final FragmentActivity activity = getActivity();
            // A new WebView is created each time the view is created, so history does not survive
            // view recreation.
            this.mWebView = new WebView(activity);

            if (this instanceof RiskAlertDialog) {
                mWebView.setNestedScrollingEnabled(true);
            }

            mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Allow to navigate into history of loaded URL. If buttons are part of the layout they are updated on page loading.
            mWebView.setWebViewClient(new HistoryWebViewClient() {
                // set once the first page has finished loading
                private boolean pageLoaded = false;

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    super.shouldOverrideUrlLoading(view, url);
                    // Subclasses may claim a URL; returning true stops the WebView from loading
                    // it.
                    if(shouldInterceptUrl(url)) {
                        return true;
                    }

                    // Other URLs than the initial one are handled by the application once a page is loaded.
                    final Bundle arguments = getArguments();
                    if (arguments != null) {
                        if (!url.equalsIgnoreCase(arguments.getString("url_web_view_key"))) {
                            // Until the first page has finished, other URLs load in the WebView,
                            // so redirects of the initial page are not handed to the application.
                            if (pageLoaded) {
                                return AppUtils.handleUrl(
                                        url,
                                        (BaseMtripActivity) getActivity(),
                                        arguments.getInt("id") + 1,
                                        arguments.getBoolean("url_web_force_new_dialog_for_new_url_key", true),
                                        arguments.getBoolean("removebodyPadding"));
                            }
                        }
                    }
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (isActivityUnavailable()) return;
                    Bundle b = getArguments();
                    if (b != null) {
                        String js = b.getString("webview_javascript_key");
                        if (!CommonUtils.isBlank(js)) {
                            // The JavaScript is a URL loaded after every finished page, not only
                            // the first one.
                            mWebView.loadUrl(js);
                        }
                    }
                    pageLoaded = true;
                    if (loadingView != null) loadingView.setVisibility(View.GONE);
                    if (navButtons != null) {
                        Bundle args = getArguments();
                        if (args != null && !args.getBoolean("url_web_force_new_dialog_for_new_url_key", true))
                            navButtons.setPosition(-1);
                    }
                }

                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                    // From Android N on, redirects are always loaded by the WebView and skip the
                    // URL checks above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && request.isRedirect()) {
                        return false;  // Let the WebView handle the redirect itself
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });

            mWebView.setWebChromeClient(
                    new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view,
                                                      boolean isDialog,
                                                      boolean isUserGesture,
                                                      Message resultMsg) {
                            // The popup WebView is added on top of the main one in the same
                            // container and is handed back through the transport message; only one
                            // popup is tracked, and a new one replaces the reference.
                            childWebView = new WebView(getContext());
                            childWebView.setVerticalScrollBarEnabled(false);
                            childWebView.setHorizontalScrollBarEnabled(false);
                            childWebView.setWebViewClient(new FacebookWebViewClient());
                            childWebView.getSettings().setJavaScriptEnabled(true);
                            childWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            webViewContainer.addView(childWebView);
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(childWebView);
                            resultMsg.sendToTarget();
                            return true;
                        }

                        @Override
                        public void onCloseWindow(WebView window) {
                            if (childWebView != null) {
                                childWebView.setVisibility(View.GONE);
                                webViewContainer.removeView(childWebView);
                                childWebView = null;
                            }
                        }

                        @Override
                        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                            return false;
                        }
                    });
            // Apply the common web view settings.
            WebHtmlHelper.applyWebSettings(mWebView);
            // Loading starts before the container is looked up; HTML content arrives
            // asynchronously, so the WebView is attached below before it can be shown.
            loadContent(data, url, is_load_web_view);

            // getView() is still null inside onViewCreated, since it is only set once this method
            // returns; this line then throws.
            webViewContainer = (FrameLayout) getView().findViewById(R.id.webviewLL);

            boolean showArticleBkg = b.getBoolean("showArticleBkg");
            if (showArticleBkg) {
                webViewContainer.setBackgroundResource(
                        R.drawable.pref_article_background);
                mWebView.setBackgroundColor(Color.TRANSPARENT);
            }
            else if (bkgColor != -18) {
                webViewContainer.setBackgroundColor(bkgColor);
                mWebView.setBackgroundColor(bkgColor);
            }
            else {
                mWebView.setBackgroundColor(Color.WHITE);
                mWebView.setBackgroundResource(0);
            }
            webViewContainer.addView(mWebView);

            View v = getView().findViewById(R.id.closePub);
            if(v != null) {
                // "is_pub" is never written by buildArguments, so it reads false unless a subclass
                // supplies it.
                boolean ispub = b.getBoolean("is_pub");
                boolean showBtn = b.getBoolean("showClosedBtn");

                if (!ispub && !showBtn) {
                    v.setVisibility(View.GONE);
                }
                else {
                    v.setVisibility(View.VISIBLE);
                    v.setOnClickListener(new WebDialogCloseClickListener(this));
                }
            }

            View backButton = getView().findViewById(R.id.backBtnLL);
            if (backButton != null) {
                backButton.setOnClickListener(new WebDialogBackClickListener(this));
            }

            View copyButton = getView().findViewById(R.id.copyTravelInfoBtn);
            if (copyButton != null) {
                boolean hasShareFeatureArgs = b.getBoolean(SHOW_CP_T_C, false);
                if (hasShareFeatureArgs) {
                    copyButton.setVisibility(View.VISIBLE);
                    copyButton.setOnClickListener(new TransportClickListener(this, b));
                }
                else {
                    copyButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The event parameters are built but not sent anywhere.
        if (is_load_web_view && !CommonUtils.isBlank(url)) {
            getContext();
            new EventParamsBuilder().putString("item_id", url).putString("item_category", "URL");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public final void onBackPressed() {
                navigateBackOrClose();
            }
        };
        dialog.setCancelable(true);
        // The no-title feature must be requested before the dialog content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog closes only through back navigation or the buttons, not by touching outside.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Goes back in the web view history or closes the popup web view. When there is nothing to go back to, the
     * dialog is dismissed or the activity is finished.
     */
    protected final void navigateBackOrClose() {
        boolean handled = true;
        // Order of back handling: popup history, then popup close, then main history, then dismiss
        // or finish.
        if (mWebView != null && !isActivityUnavailable()) {
            if (childWebView != null) {
                // The popup steps back historyDepth entries at once, but only while it can go
                // back; otherwise the popup is closed.
                if (childWebView.canGoBack() && historyDepth > 0) {
                    while (historyDepth > 0) {
                        childWebView.goBack();
                        historyDepth--;
                    }
                    historyDepth = 0;
                } else {
                    childWebView.setVisibility(View.GONE);
                    webViewContainer.removeView(childWebView);
                    childWebView = null;
                }
            } else if (mWebView.canGoBack()) {
                // With no counted redirects a single back step is taken.
                if (historyDepth > 0) {
                    while (historyDepth > 0) {
                        mWebView.goBack();
                        historyDepth--;
                    }
                    historyDepth = 0;
                } else {
                    mWebView.goBack();
                }
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        if (handled) {
            return;
        }
        // Dismisses when the arguments ask for it, or for a voyage dialog inside
        // GuideLoadVoyageActivity; otherwise the whole activity is finished.
        if (getArguments() != null && getArguments().getBoolean("force_dismiss", false)
                || getActivity() instanceof GuideLoadVoyageActivity && this instanceof WebPageDialog) {
            dismiss();
            return;
        }
        getActivity().finish();
    }

    @Override
    public final void onLocationResult(int id, int responseCode, Location location) {

    }

    /**
     * Called by the close button; subclasses decide what closing does.
     */
    protected void onClosed() {

    }

    /**
     * Whether the given URL is intercepted by this fragment instead of being loaded.
     */
    protected boolean shouldInterceptUrl(String url) {
        return false;
    }

    @Override
    public final boolean canRegisterReceiver() {
        return false;
    }
}
