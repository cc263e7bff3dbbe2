/*
 * Shows one POI's pictures in a full-screen dialog with no title, by placing a PoiPhotoFragment
 * inside it that receives the same ID_POI_KEY arguments.
 */
package com.velbevik.view.fragment.poiphoto;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.BaseDialog;

public class PoiAlbumDialog extends BaseDialog {


    /**
     * Uses the class name as the fragment tag and calls dismissTag with it before showing, so each
     * call works on the same tag.
     */
    public static void showForPoi(FragmentManager fragmentManager, int poiId) {
        dismissTag(fragmentManager, PoiAlbumDialog.class.toString());
        PoiAlbumDialog dialog = new PoiAlbumDialog();
        dialog.setStyle(STYLE_NO_TITLE, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = new Bundle();
        args.putInt("ID_POI_KEY", poiId);
        dialog.setArguments(args);
        dialog.show(fragmentManager, PoiAlbumDialog.class.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trip_journal_album_dialog, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On recreation the child fragment manager restores the photo fragment itself, so adding
        // it again here would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            PoiPhotoFragment photoFragment = new PoiPhotoFragment();
            // Hands over the dialog's own bundle, so the photo fragment reads ID_POI_KEY from it.
            photoFragment.setArguments(getArguments());
            ft.add(R.id.fragment_container_album, photoFragment);
            ft.commit();
        }
    }

}
