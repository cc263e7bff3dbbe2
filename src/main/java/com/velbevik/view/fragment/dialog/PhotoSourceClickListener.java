/*
 * Delivers the tapped list position of PhotoSourceDialog to a PhotoSourceListener, checking the
 * activity before the parent fragment, then dismisses the dialog. An exception from the listener
 * is logged and skips the dismissal, which leaves the dialog open.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

import com.velbevik.tools.AppUtils;

final class PhotoSourceClickListener implements DialogInterface.OnClickListener {
	private final PhotoSourceDialog owner;

	public PhotoSourceClickListener(PhotoSourceDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// the user chose one, handle the result if provided
		try {
			if (owner.getActivity() instanceof PhotoSourceDialog.PhotoSourceListener) {
				((PhotoSourceDialog.PhotoSourceListener) owner.getActivity()).onPhotoSourceSelected(which);
			} else if (owner.getParentFragment() instanceof PhotoSourceDialog.PhotoSourceListener) {
				((PhotoSourceDialog.PhotoSourceListener) owner.getParentFragment()).onPhotoSourceSelected(which);
			}
			// dismiss after the selection is made
			owner.dismiss();
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
	}
}
