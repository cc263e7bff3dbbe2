/*
 * Click handler for BookingActivity's email-share button; it shares text built by
 * WebHtmlHelper.link from the intent's URL, with a single space as the second argument.
 */
package com.velbevik.view.web;

import android.view.View;

import com.velbevik.io.share.ShareHelper;

final class ShareClickListener
        implements View.OnClickListener
{
    private final BookingActivity activity;

    public ShareClickListener(BookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        String url = this.activity.getIntent().getStringExtra("url_web_view_key");

        ShareHelper.shareTextMessage(this.activity, WebHtmlHelper.link(url, " "));
    }
}
