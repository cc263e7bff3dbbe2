/*
 * Adapts a cursor to a ViewPager in one of two modes, fixed at construction. With a
 * FragmentManager, instantiateItem and destroyItem queue adds and removes in one shared
 * transaction that finishUpdate commits, and a sparse array tracks the live fragment of each
 * position. Without one, pages are plain views added to and removed from the container directly.
 * The cursor is moved to the page's row before createFragment or newView runs, so subclasses read
 * the current row.
 */
package com.velbevik.view.adapter;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager over the rows of a cursor. Built with a FragmentManager, each page is the fragment that
 * createFragment makes from its row; built with the cursor alone, each page is a view made by
 * newView and filled by bindView.
 */
public abstract class CursorPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();
    /**
     * Opened by the first add or remove of an update pass and cleared after its commit, so each
     * pass commits once.
     */
    private FragmentTransaction transaction;
    private Cursor cursor;

    public CursorPagerAdapter(FragmentManager fragmentManager, Cursor cursor) {
        this.fragmentManager = fragmentManager;
        this.cursor = cursor;
    }

    public CursorPagerAdapter(Cursor cursor) {
        this(null, cursor);
    }

    /**
     * Fragment mode must override this; view mode never calls it.
     */
    public Fragment createFragment(Cursor cursor) {
        throw new UnsupportedOperationException("no fragment pages without a FragmentManager");
    }

    public void initColumns(Cursor cursor) {
    }

    public View newView(Cursor cursor, ViewGroup parent) {
        throw new UnsupportedOperationException("no view pages with a FragmentManager");
    }

    public void bindView(View view, Cursor cursor) {
    }

    public final Cursor getCursor() {
        return cursor;
    }

    /** The fragment shown for the page, or null while the page is not created. */
    public final Fragment getFragment(int position) {
        return fragments.get(position);
    }

    public final void close() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public int getCount() {
        // A null or closed cursor counts as no pages, so close() empties the pager on its next
        // update.
        return (cursor == null || cursor.isClosed()) ? 0 : cursor.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 3 moves to the fourth row before the page is built from it.
        cursor.moveToPosition(position);
        if (fragmentManager != null) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            Fragment fragment = createFragment(cursor);
            // The fragment is added to the container's id, so the container must have an id.
            transaction.add(container.getId(), fragment);
            fragments.put(position, fragment);
            return fragment;
        }
        View view = newView(cursor, container);
        bindView(view, cursor);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (fragmentManager != null) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.remove((Fragment) object);
            fragments.remove(position);
            return;
        }
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // The synchronous commit creates the queued fragments' views before the pager matches
            // them in isViewFromObject. Allowing state loss keeps an update made after the state
            // is saved from throwing.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        if (object instanceof Fragment) {
            // A fragment page matches its root view; while the fragment has no view, this is
            // false.
            return ((Fragment) object).getView() == view;
        }
        return view == object;
    }
}
