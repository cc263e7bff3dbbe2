/*
 * Forwards a click to ExpenseFragment.choosePhotoSource for the fragment given to the constructor,
 * which opens the photo source chooser; the clicked view is ignored.
 */
package com.velbevik.view.fragment.expense;

import android.view.View;

final class PictureClickListener implements android.view.View.OnClickListener {
    private final ExpenseFragment fragment;

    public PictureClickListener(ExpenseFragment receiptFragment) {
        this.fragment = receiptFragment;
    }

    @Override
    public final void onClick(View view) {
        ExpenseFragment.choosePhotoSource(this.fragment);
    }
}
