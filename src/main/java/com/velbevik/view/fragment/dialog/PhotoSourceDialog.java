/*
 * Offers a list of photo sources and reports the chosen position through PhotoSourceClickListener:
 * the album or the camera, plus keeping the default photo when asked. showDialog stores that flag
 * in the arguments and replaces any dialog under the class-name tag. buildDialog reads the flag
 * back to build either two or three items.
 */
package com.velbevik.view.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import ar.gob.buenosaires.baturismo.R;

public class PhotoSourceDialog extends MessageDialog {
	public static void showDialog(FragmentManager supportFragmentManager, boolean appendSavePhoto) {
		dismissTag(supportFragmentManager, PhotoSourceDialog.class.toString());
		PhotoSourceDialog newFragment = new PhotoSourceDialog();
		Bundle args = new Bundle();
		args.putInt("facebook-session", -111);
		args.putBoolean("includeKeepPoiPhoto", appendSavePhoto);
		newFragment.setArguments(args);
		newFragment.show(supportFragmentManager, PhotoSourceDialog.class.toString());
	}

	@Override
	protected final AlertDialog buildDialog() {
		// create the dialog to choose a photo data source
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		CharSequence[] items;
		// These positions arrive as photoSourceCode: 0 selects from the album, 1 snaps a photo,
		// and 2 keeps the default photo, which exists only in the three-item list.
		if (getArguments().getBoolean("includeKeepPoiPhoto")) {
			items = new CharSequence[] { getString(R.string.Select_a_photo_from_your_album), getString(R.string.Snap_a_photo), getString(R.string.Keep_the_default_photo) };
		} else {
			items = new CharSequence[] { getString(R.string.Select_a_photo_from_your_album), getString(R.string.Snap_a_photo) };
		}
		builder.setItems(items, new PhotoSourceClickListener(this));
		// create the dialog
		AlertDialog dialog = builder.create();
		// configure the dialog once it is shown
		dialog.setOnShowListener(new PhotoSourceShowListener(this, dialog));
		return dialog;
	}

	/**
	 * Implemented by the activity or the parent fragment to receive the chosen list position.
	 */
	public interface PhotoSourceListener {
		void onPhotoSourceSelected(int photoSourceCode);
	}
}
