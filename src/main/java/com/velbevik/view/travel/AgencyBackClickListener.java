/*
 * Click listener that holds its GuideYourAgencyActivity and, on every click, calls that activity's
 * static showAbout helper with it, ignoring which view was clicked.
 */
package com.velbevik.view.travel;

import android.view.View;

final class AgencyBackClickListener
        implements android.view.View.OnClickListener
{
    private final GuideYourAgencyActivity activity;

    public AgencyBackClickListener(GuideYourAgencyActivity guideyouragencyactivity)
    {
        activity = guideyouragencyactivity;
    }

    @Override
    public final void onClick(View view)
    {
        GuideYourAgencyActivity.showAbout(activity);
    }
}
