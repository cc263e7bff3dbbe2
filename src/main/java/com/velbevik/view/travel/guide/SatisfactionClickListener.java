/*
 * Click listener that captures an AccommodationHolder and an AccommodationListener and, on click,
 * passes both to the holder's static showMoreOptions method, ignoring the clicked view.
 */
package com.velbevik.view.travel.guide;

import android.view.View;

final class SatisfactionClickListener
        implements android.view.View.OnClickListener
{
    private final VoyageGuideAdapter.AccommodationHolder holder;
    private final VoyageGuideAdapter.AccommodationListener item;

    public SatisfactionClickListener(VoyageGuideAdapter.AccommodationHolder h, VoyageGuideAdapter.AccommodationListener w)
    {
        this.holder = h;
        this.item = w;
    }

    @Override
    public final void onClick(View view)
    {
        VoyageGuideAdapter.AccommodationHolder.showMoreOptions(holder, item);
    }
}
