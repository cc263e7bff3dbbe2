/*
 * Opens a full-screen, title-less dialog that shows the album of one journal category. showAlbum
 * stores the category key under current_category_key. onViewCreated adds an AlbumBrowserFragment
 * with the same bundle, which that fragment reads to query its pictures.
 */
package com.velbevik.view.fragment.journal.album;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.BaseDialog;

public class JournalAlbumDialog extends BaseDialog {

    public static void showAlbum(FragmentManager fm, int categoryKey) {
        // dismissTag is called with the tag that show uses below.
        dismissTag(fm, JournalAlbumDialog.class.toString());
        JournalAlbumDialog dialog = new JournalAlbumDialog();
        // setStyle is applied before show so that the dialog is created with the full-screen
        // theme.
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle arg = new Bundle();
        arg.putInt("current_category_key", categoryKey);
        dialog.setArguments(arg);
        dialog.show(fm, JournalAlbumDialog.class.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trip_journal_album_dialog, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // A browser fragment is added only when the container does not already hold one.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_container_album) != null) {
            return;
        }
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        Fragment f = new AlbumBrowserFragment();
        // Sharing the bundle gives the browser the current_category_key written by showAlbum.
        f.setArguments(getArguments());
        // The fragment is added by container id without a tag, which is why the check above looks
        // it up by id.
        trans.add(R.id.fragment_container_album, f);
        trans.commit();
    }
}
