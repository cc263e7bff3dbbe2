/*
 * Full-screen, untitled dialog that hosts a JournalEntryPageFragment as a child and forwards that
 * child's callbacks upward. showAlbum closes any open instance and passes the selected index and
 * entry ids as arguments, and onViewCreated hands that same argument bundle to the child page.
 * Saved-entry and sync callbacks go first to a parent fragment that implements the matching
 * listener, otherwise to the activity. A sync request also starts auto-sync itself before
 * relaying.
 */
package com.velbevik.view.fragment.journal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.view.fragment.journal2.JournalBaseFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;

public class JournalAlbumDialogFragment extends BaseDialog
        implements JournalBaseFragment.OnSyncListener,
        JournalNoteEditFragment.OnEntrySavedListener {

    public static void showAlbum(FragmentManager fm,
                                 int selectedIndex, String[] jeIdLocals, String jeIdLocal) {

        // dismissTag gets the same tag that show uses below, so an album already open under this
        // class's tag is closed before the new one is shown.
        dismissTag(fm, JournalAlbumDialogFragment.class.toString());

        JournalAlbumDialogFragment dialog = new JournalAlbumDialogFragment();
        dialog.setStyle(STYLE_NO_TITLE, R.style.Theme_Mtrip_Dialog_FullScreen);

        Bundle args = new Bundle();
        // These three keys reach the child page, because onViewCreated gives it this same bundle;
        // the single id goes under KY_JEIDLOCAL1 and the array under KY_JEIDLOCAL.
        args.putInt("current_selection", selectedIndex);
        args.putString("KY_JEIDLOCAL1", jeIdLocal);
        args.putStringArray("KY_JEIDLOCAL", jeIdLocals);
        dialog.setArguments(args);

        dialog.show(fm, JournalAlbumDialogFragment.class.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trip_journal_album_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 0. Insert Fragment on layout, unless the child fragment was restored from saved state.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        JournalEntryPageFragment fragment = new JournalEntryPageFragment();
        // The child receives the dialog's own arguments, so the selection and ids given to
        // showAlbum reach the page.
        fragment.setArguments(getArguments());

        ft.add(R.id.fragment_container_album, fragment);
        ft.commit();
    }

    @Override
    public final void onEntrySaved(String jeIdLocal, long jeId, final boolean triggerAutoSync) {
        // The parent fragment is tried before the activity; if neither implements the listener,
        // the save notification is dropped.
        if (getParentFragment() instanceof JournalNoteEditFragment.OnEntrySavedListener) {
            ((JournalNoteEditFragment.OnEntrySavedListener) getParentFragment())
                    .onEntrySaved(jeIdLocal, jeId, triggerAutoSync);
        } else if (getActivity() instanceof JournalNoteEditFragment.OnEntrySavedListener) {
            ((JournalNoteEditFragment.OnEntrySavedListener) getActivity())
                    .onEntrySaved(jeIdLocal, jeId, triggerAutoSync);
        }
    }

    @Override
    public final void onSyncRequested() {
        // Auto-sync starts whether or not a listener is found, then the request is relayed in the
        // same parent-then-activity order as onEntrySaved.
        AutoSyncLauncher.startAutoSync(getContext());

        if (getParentFragment() instanceof JournalBaseFragment.OnSyncListener) {
            ((JournalBaseFragment.OnSyncListener) getParentFragment()).onSyncRequested();
        } else if (getActivity() instanceof JournalBaseFragment.OnSyncListener) {
            ((JournalBaseFragment.OnSyncListener) getActivity()).onSyncRequested();
        }
    }
}
