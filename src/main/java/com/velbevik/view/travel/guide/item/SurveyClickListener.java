/*
 * Click listener for the survey button. It stores the holder and the callback, and each click
 * calls the callback through SurveyViewHolder.notifySurveyClick, ignoring the clicked view.
 */
package com.velbevik.view.travel.guide.item;

import android.view.View;

final class SurveyClickListener
        implements android.view.View.OnClickListener
{
    private final SurveyViewHolder holder;
    private final SurveyViewHolder.SurveyCallback callback;

    public SurveyClickListener(SurveyViewHolder holder, SurveyViewHolder.SurveyCallback callback)
    {
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view)
    {
        SurveyViewHolder.notifySurveyClick(callback);
    }
}
