/*
 * Pager adapter that turns a SparseArray of PictureArgs into PictureFragment pages, one per entry,
 * created on demand through FragmentStatePagerAdapter. setPages swaps the array and notifies the
 * pager so it recounts.
 */
package com.velbevik.view.travel.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.velbevik.view.fragment.PictureFragment;

public final class TabPagerAdapter extends FragmentStatePagerAdapter {
    private SparseArray<PictureFragment.PictureArgs> pages;

    public TabPagerAdapter(FragmentManager fragmentmanager, SparseArray<PictureFragment.PictureArgs> sparsearray) {
        super(fragmentmanager);
        // pages ends up as the array that was passed in, which may be null; getCount treats null
        // as zero pages.
        pages = new SparseArray<>();
        pages = sparsearray;
    }

    public final void setPages(SparseArray<PictureFragment.PictureArgs> sparsearray) {
        pages = sparsearray;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        if (pages == null) {
            return 0;
        } else {
            return pages.size();
        }
    }

    @Override
    public final Fragment getItem(int i) {
        // SparseArray.get treats i as a key, not a position, so a missing key passes null args to
        // newInstance.
        return PictureFragment.newInstance(pages.get(i));
    }
}
