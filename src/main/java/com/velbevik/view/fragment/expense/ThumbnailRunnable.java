package com.velbevik.view.fragment.expense;

import android.graphics.Bitmap;

/**
 * Passes a decoded receipt thumbnail to showThumbnail from a posted Runnable.
 */
final class ThumbnailRunnable implements Runnable {
    private final Bitmap bitmap;
    private final ExpenseFragment fragment;

    public ThumbnailRunnable(ExpenseFragment expenseFragment, Bitmap bitmap) {
        this.fragment = expenseFragment;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        ExpenseFragment.showThumbnail(this.fragment, this.bitmap);
    }
}
