/*
 * Shows the entries of one journal day in a RecyclerView, loading them off the main thread each
 * time the view is created. The day key, the edit flag and an index arrive through the arguments
 * built by newInstance, and onCreate reads back the key and the flag. reloadList queries the day's
 * rows and attaches a scaled bitmap to each entry. An entry with a route id but no group name also
 * gets its place name, and the list then goes to a fresh JournalListAdapter. Row taps go through
 * EntryHolder, which either starts a ValidationTask for the entry or opens the note editor for
 * that day.
 */
package com.velbevik.view.fragment.journal;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.JournalBitmapStore;
import com.velbevik.dao.TripDao;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.Poi;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.MtripBaseFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One day of the main journal: its entries, oldest first. In edit mode a tap removes the entry.
 */
public class JournalListFragment extends MtripBaseFragment {

    /** Told when a day's list has emptied, with the day. */
    public interface EntrySelectionListener {
        void onDateChanged(long time);
    }

    /** Hosts of journal day lists. */
    public interface OnEntryChangedListener {
    }

    /**
     * The argument keys must match those read in onCreate; JournalPagerAdapter calls this with a
     * TimeKey's time and index.
     */
    public static JournalListFragment newInstance(long time, boolean editMode, int index) {
        JournalListFragment fragment = new JournalListFragment();
        Bundle args = new Bundle();
        args.putLong("KEY_DATE_J", time);
        args.putBoolean("isEditMode", editMode);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Day key in milliseconds, taken from the arguments; it selects the rows to load and is passed
     * to the note editor, and stays 0 when there are no arguments.
     */
    long selectionKey;
    int extraItemCount;
    private boolean editMode;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            selectionKey = args.getLong("KEY_DATE_J");
            editMode = args.getBoolean("isEditMode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        reloadList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that isNotAttached reports true and a load finishing after the view is gone
        // does not touch the released view.
        recyclerView = null;
    }

    final boolean isNotAttached() {
        return isActivityGone() || recyclerView == null;
    }

    final void reloadList() {
        new AsyncTask<Void, Void, List<JournalPlace>>() {
            @Override
            protected List<JournalPlace> doInBackground(Void... voids) {
                List<JournalPlace> entries = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // A null cursor counts as an empty day because the loop condition checks for
                    // it.
                    cursor = JournalEntryQueries.getDayEntriesExcluding(selectionKey, null, TripDao.getInstance(getContext()));
                    while (cursor != null && cursor.moveToNext()) {
                        JournalPlace entry = JournalEntryQueries.readEntry(cursor);
                        // a picture entry shows its picture
                        entry.image = JournalBitmapStore.loadScaledBitmap(entry.source, getContext());
                        // a check-in names its place
                        if (CommonUtils.isBlank(entry.groupName) && entry.routeId > 0) {
                            // Runs only for a blank group name and a positive route id; a group
                            // name that is already set is kept.
                            entry.groupName = Poi.getNameById(entry.routeId, TripDao.getInstance(getContext()));
                        }
                        entries.add(entry);
                    }
                } catch (Exception e) {
                    // On failure, the entries read before the exception are still returned and
                    // shown, and the cursor is closed in finally either way.
                    AppUtils.logThrowable(e, false);
                } finally {
                    AppUtils.closeCursor(cursor);
                }
                return entries;
            }

            @Override
            protected void onPostExecute(List<JournalPlace> entries) {
                if (!isNotAttached()) {
                    // A new adapter replaces any earlier one, so every reload rebuilds all rows.
                    recyclerView.setAdapter(new JournalListAdapter(entries));
                }
            }
        }.execute();
    }

    final class JournalListAdapter extends RecyclerView.Adapter<JournalListAdapter.EntryHolder> {
        final JournalListFragment fragment = JournalListFragment.this;
        private final List<JournalPlace> entries;
        /**
         * Short time style of the device's default locale, used for the time on each row.
         */
        private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        JournalListAdapter(List<JournalPlace> entries) {
            this.entries = entries;
        }

        final class EntryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final TextView textView;
            final TextView timeView;
            final ImageView pictureView;
            /**
             * Set in onBindViewHolder; it is null until the holder is first bound, which onClick
             * checks.
             */
            JournalPlace entry;

            EntryHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(R.id.descriptionTV);
                timeView = (TextView) view.findViewById(R.id.timeTV);
                pictureView = (ImageView) view.findViewById(R.id.pictureIV);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (entry == null) {
                    return;
                }
                // edit mode removes the entry; otherwise a note opens in its editor
                if (editMode) {
                    // Receives the adapter and the entry's uid; editMode is the flag read in
                    // onCreate, so a change of mode needs a new fragment.
                    new ValidationTask(JournalListAdapter.this, entry.uid).execute();
                } else if (entry.type != 1) {
                    // Outside edit mode, entries of type 1 do nothing; other entries open the
                    // editor with their uid and this day's key.
                    JournalNoteEditFragment.showDialog(getChildFragmentManager(), entry.uid, selectionKey);
                }
            }
        }

        @Override
        public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EntryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.journal_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(EntryHolder holder, int position) {
            JournalPlace entry = entries.get(position);
            holder.entry = entry;
            // Joins place and description: a group name Museum with the description Great view
            // shows both on two lines. A blank group name shows the description, or an empty
            // string if that is missing, and a blank description shows only the group name.
            holder.textView.setText(CommonUtils.isBlank(entry.groupName) ? CommonUtils.orEmpty(entry.description)
                    : CommonUtils.isBlank(entry.description) ? entry.groupName : entry.groupName + "\n" + entry.description);
            holder.timeView.setText(timeFormat.format(new Date(entry.getTimestamp())));
            holder.pictureView.setImageBitmap(entry.image);
            // GONE rather than INVISIBLE, so rows without a bitmap take no space for a picture.
            holder.pictureView.setVisibility(entry.image != null ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }
}
