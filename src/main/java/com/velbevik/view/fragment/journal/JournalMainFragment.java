/*
 * Lists the user's journals through a cursor loader and wires the screen's buttons and pull to
 * refresh to the fragment's action methods. The loader is not started in onViewCreated:
 * onActivityCreated runs JournalAutoSyncTask, which calls initLoader with id 0 after its sync
 * attempt, and reloadData later restarts that same loader. Each finished query is swapped into the
 * SimpleCursorAdapter, and the cursor it replaces is closed. The static setupBoomMenu builds the
 * four menu buttons that JournalPagerFragment shows and whose ids its onClicked switches on.
 */
package com.velbevik.view.fragment.journal;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ar.gob.buenosaires.baturismo.R;

import com.nightonke.boommenu.BoomMenuButton;
import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.TripJournal;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.expense.ExpenseEditDialog;
import com.velbevik.view.fragment.tripshare.SubjectListDialog;

import java.util.Date;

/**
 * The user's journals: picking one makes it the main journal and opens it; the buttons add an
 * entry to the main journal; pull to refresh syncs the journals.
 */
public class JournalMainFragment extends MtripBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /** Host activity of the journal main screen. */
    public interface JournalMainListener {
    }

    /** Journal settings screens. */
    public interface SettingsListener {
    }

    /** Hosts told of the journal page and date shown. */
    public interface JournalListener {
        void onCalendarModeChanged(int position);

        void onDateChanged(long date);
    }

    /** Told when a background journal step has finished. */
    public interface ProgressCallback {
        void onComplete();
    }

    /**
     * Makes the picked journal the main one, then opens the journal screen.
     */
    static final class JournalSelector implements AdapterView.OnItemClickListener {
        final JournalMainFragment fragment;

        JournalSelector(JournalMainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            // The row's _id column is read as a string and passed to JournalSelectTask; the cursor
            // is the adapter's current row, so it must not be closed here.
            new JournalSelectTask(this, true, cursor.getString(cursor.getColumnIndex("_id"))).execute();
        }
    }

    /**
     * Buttons of the journal menu; each id is the string resource that labels it.
     */
    public static void setupBoomMenu(boolean connected, BoomMenuButton boomMenu) {
        Typeface tf = FontManager.getStyledFont(R.style.Headline, boomMenu.getContext());
        int color = AppUtils.getColorValue(boomMenu.getContext(), R.color.mainColor);
        int pressed = AppUtils.getColorValue(boomMenu.getContext(), R.color.mainColor_pressed);
        int size = AppUtils.ICON_SIZE_PX;
        // labels and icons are paired by index and must stay the same length; their four buttons
        // match the four-piece and four-button place enums set below.
        int[] labels = {R.string.Write_a_note, R.string.Import_a_picture, R.string.Take_a_picture, R.string.Check_In};
        String[] icons = {"N", "I", "P", "J"};
        // Builders are cleared first, so setting the menu up again, which JournalPagerFragment
        // does on every load, does not add duplicate buttons.
        boomMenu.clearBuilders();
        boomMenu.setPiecePlaceEnum(com.nightonke.boommenu.Piece.PiecePlaceEnum.DOT_4_1);
        boomMenu.setButtonPlaceEnum(com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum.SC_4_2);
        for (int i = 0; i < labels.length; i++) {
            boomMenu.addBuilder(new com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton.Builder()
                    .iconText(icons[i]).iconTypeface(tf).normalColor(color).highlightedColor(pressed).normalTextRes(labels[i]).buttonId(labels[i]).buttonSize(size));
        }
    }

    /**
     * Read by JournalAutoSyncTask; null before onViewCreated and after onDestroyView.
     */
    SwipeRefreshLayout refreshLayout;
    private SimpleCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_trip_journal_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(new JournalMainRefreshListener(this));
        ListView listView = (ListView) view.findViewById(R.id.journalLV);
        // Starts with no cursor, so rows appear only once the loader delivers one; the from and to
        // arrays bind the single name column to the name TextView.
        adapter = new SimpleCursorAdapter(getContext(), R.layout.guide_trip_journal_main_row, null,
                new String[]{"ZJOURNAL_zname"}, new int[]{R.id.journalNameTV}, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new JournalSelector(this));
        view.findViewById(R.id.resetBtn).setOnClickListener(new JournalMainClickListener(this));
        view.findViewById(R.id.takePictureBtn).setOnClickListener(new JournalMainSecondClickListener(this));
        view.findViewById(R.id.checkInBtn).setOnClickListener(new JournalMainThirdClickListener(this));
        view.findViewById(R.id.writeNoteBtn).setOnClickListener(new JournalMainFourthClickListener(this));
        view.findViewById(R.id.expenseBtn).setOnClickListener(new JournalMainFifthClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the loader starts once the first sync attempt is over
        new JournalAutoSyncTask(this).execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both are cleared so that loader callbacks and tasks arriving after the view is gone take
        // their null branches.
        refreshLayout = null;
        adapter = null;
    }

    final boolean isViewUnavailable() {
        return isActivityGone() || getView() == null;
    }

    final void reloadData() {
        // Uses the same id 0 as the initLoader call in JournalAutoSyncTask, so it replaces that
        // loader and runs a new query.
        getLoaderManager().restartLoader(0, null, this);
    }

    final void syncThenRefresh() {
        new JournalSyncTask(this).execute();
    }

    final void reset() {
        reloadData();
    }

    final void assignPhotoCapture() {
        AppNavigator.takePhotoFromMtripFragment(this);
    }

    final void assignLocationSelection() {
        SubjectListDialog.showSubjectList(getChildFragmentManager());
    }

    final void assignCommentAdd() {
        // A new note starts with no entry id and the current time.
        JournalNoteEditFragment.showDialog(getChildFragmentManager(), null, new Date().getTime());
    }

    final void assignCurrencyExchange() {
        ExpenseEditDialog.showDialog(getChildFragmentManager(), null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader keeps no cached cursor, so every start queries the database again.
        return new AsyncTaskLoader<Cursor>(getContext()) {
            @Override
            public Cursor loadInBackground() {
                return TripJournal.queryJournalSummaries(TripDao.getInstance(getContext()));
            }

            @Override
            protected void onStartLoading() {
                // Calling forceLoad on every start means that returning to the screen re-runs the
                // query instead of reusing the last result.
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (adapter != null) {
            // swapCursor hands back the previous cursor without closing it, so it is closed here;
            // when the view is gone, the new cursor is closed instead of being kept.
            AppUtils.closeCursor(adapter.swapCursor(cursor));
        } else {
            AppUtils.closeCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Releases the adapter's cursor when the loader is reset.
            AppUtils.closeCursor(adapter.swapCursor(null));
        }
    }
}
