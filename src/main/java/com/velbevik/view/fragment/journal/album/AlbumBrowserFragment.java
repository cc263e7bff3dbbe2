/*
 * Browses the pictures of one journal category and lets the user share the current one.
 * queryPictures reads the category key from the arguments that JournalAlbumDialog supplies. The
 * share icon is wired to ShareClickListener, which calls shareCurrentPicture. Sharing first checks
 * that the picture file exists, then checks storage permission, and shares only when permission is
 * neither pending nor refused.
 */
package com.velbevik.view.fragment.journal.album;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.BitmapStore;
import com.velbevik.dao.TripDao;
import com.velbevik.io.share.ShareHelper;
import com.velbevik.model.Picture;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;
import com.velbevik.view.fragment.poiphoto.PoiPhotoFragment;

public final class AlbumBrowserFragment extends PoiPhotoFragment {

    @Override
    public final Cursor queryPictures() {
        // The default of -1 applies only when the arguments lack the key.
        int catKey = getArguments().getInt("current_category_key", -1);
        return Picture.queryPicturesForCategory(catKey, TripDao.getInstance(getContext()));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A view event is logged once per fragment creation, not on each view recreation.
        AnalyticsLogger.logActivityView("BrowseCategoryAlbum");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pictures can only be browsed here, so the capture button is hidden.
        view.findViewById(R.id.takePictureBtn).setVisibility(View.GONE);
        view.findViewById(R.id.shareIV).setOnClickListener(new ShareClickListener(this));
    }

    /**
     * Static so the listener can call it with the fragment it holds; the path checked and shared
     * comes from getCurrentPicturePath.
     */
    static void shareCurrentPicture(AlbumBrowserFragment albumFragment) {
        // When no file exists at the current path, no permission check runs and a No_Pictures
        // notice is shown instead.
        if (BitmapStore.fileExists(albumFragment.getCurrentPicturePath(), albumFragment.getContext())) {
            // STATE_PERMISSION_ON_GOING leaves the share undone; STATE_PERMISSION_REFUSED means
            // storage permission was refused, so the user is pointed to settings; any other result
            // shares the picture.
            switch (albumFragment.checkStoragePermission(9090)) {
                case STATE_PERMISSION_ON_GOING:
                    break;

                case LocationPermissionFragment.STATE_PERMISSION_REFUSED:
                    // storage permission refused: point the user to the app settings
                    AppNavigator.showDialogWithTitle(albumFragment.getChildFragmentManager(),
                            albumFragment.getString(R.string.Cancel), albumFragment.getString(R.string.Settings),
                            albumFragment.getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, albumFragment.getString(R.string.app_icone_name)),
                            1447, null);
                    break;

                default:
                    // The cast requires the host activity to be a BaseMtripActivity.
                    ShareHelper.shareSavedPicture((BaseMtripActivity)
                            albumFragment.getActivity(), albumFragment.getCurrentPicturePath());
                    break;
            }
        } else {
            AppNavigator.showOkDialogOne((BaseMtripActivity) albumFragment.getActivity(), albumFragment.getString(R.string.No_Pictures));
        }
    }
}
