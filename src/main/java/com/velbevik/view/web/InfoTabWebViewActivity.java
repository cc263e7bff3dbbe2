/*
 * Web view for the info tab. Back walks the page history while the WebView has focus; otherwise it
 * deletes the loaded file for URL-loaded pages and opens the exploration map.
 */
package com.velbevik.view.web;

import android.app.Activity;
import android.content.Intent;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;

import java.io.File;

public class InfoTabWebViewActivity extends WebViewActivity {
    @Override
    public final void onBackAction() {
        if (this.webView.isFocused() && this.webView.canGoBack()) {
            this.webView.goBack();
            return;
        }
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("is_load_web_view_key", false)) {
            new File(intent.getStringExtra("url_web_view_key")).delete();
        }
        // The map is opened without calling finish here.
        AppNavigator.openExplorationMap((Activity) this);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.info_tab_web_view_activity;
    }
}
