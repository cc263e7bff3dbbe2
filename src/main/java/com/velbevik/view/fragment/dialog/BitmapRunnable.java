/*
 * Wraps an AddPoiDialogFragment and a Bitmap, both fixed at construction, so the static call
 * AddPoiDialogFragment.displayPicture(fragment, bitmap) can be passed anywhere a Runnable is
 * accepted.
 */
package com.velbevik.view.fragment.dialog;

import android.graphics.Bitmap;

final class BitmapRunnable implements Runnable
{
    private final AddPoiDialogFragment fragment;
    private final Bitmap bitmap;

    public BitmapRunnable(AddPoiDialogFragment fragment, Bitmap bitmap)
    {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        AddPoiDialogFragment.displayPicture(fragment, bitmap);
    }

}
