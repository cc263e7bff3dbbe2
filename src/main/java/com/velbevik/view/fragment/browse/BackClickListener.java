/*
 * Click handler that passes every click to DetailBrowserFragment.closeOrGoBack for the fragment
 * given at construction.
 */
package com.velbevik.view.fragment.browse;

import android.view.View;

final class BackClickListener implements View.OnClickListener
{
    private final DetailBrowserFragment fragment;

    public BackClickListener(DetailBrowserFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        DetailBrowserFragment.closeOrGoBack(fragment);
    }
}
