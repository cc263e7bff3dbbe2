/*
 * Dialog listing the trip's subjects and reporting the chosen subject's id to a
 * SubjectSelectionListener. An AsyncTaskLoader, started in onActivityCreated, reads the rows off
 * the main thread and turns them into SubjectItem objects. onLoadFinished then binds them to the
 * ListView through SubjectAdapter, whose row ids are the subject ids. A click forwards that id to
 * the activity, parent fragment or grandparent fragment, whichever first implements the listener,
 * and then dismisses the dialog. Location results are ignored and no receiver is registered.
 */
package com.velbevik.view.fragment.tripshare;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectItem;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.UnicodeConstants;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;

import java.util.ArrayList;
import java.util.List;

public class SubjectListDialog extends LocationPermissionFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    /**
     * Implemented by whichever host should receive the picked subject id; see onItemClick for the
     * lookup order.
     */
    public interface SubjectSelectionListener {
        void onSubjectSelected(int subjectId);
    }

    /**
     * Set only while a view exists; onDestroyView and onLoaderReset clear it.
     */
    protected SubjectAdapter adapter;

    private ListView listView;

    /**
     * The class name is used as the tag, so any subject list already showing is dismissed before
     * the new one is shown.
     */
    public static void showSubjectList(FragmentManager fragmentManager) {
        BaseDialog.dismissTag(fragmentManager, SubjectListDialog.class.toString());
        SubjectListDialog explainTripDialog = new SubjectListDialog();
        explainTripDialog.setArguments(new Bundle());
        explainTripDialog.show(fragmentManager, SubjectListDialog.class.toString());
    }

    @Override
    public final boolean canRegisterReceiver() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_view_v3, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain a ListView with id listView, or the next line throws.
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses loader id 0 with no arguments. initLoader reuses an existing loader with that id
        // and redelivers its data instead of starting a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both references are dropped so that onLoadFinished and onLoaderReset, which check
        // listView for null, ignore results arriving after the view is gone.
        adapter = null;
        listView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the activity is unavailable, no listener is called and the dialog is not dismissed.
        if (isActivityUnavailable()) {
            return;
        }
        // The activity is checked first, so it wins over any parent fragment that also implements
        // the listener.
        if (getActivity() instanceof SubjectSelectionListener) {
            ((SubjectSelectionListener) getActivity()).onSubjectSelected((int) id);
        } else {
            // Next the parent fragment is checked, then its parent; nothing higher up is searched.
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null) {
                if (parentFragment instanceof SubjectSelectionListener) {
                    ((SubjectSelectionListener) parentFragment).onSubjectSelected((int) id);
                } else if (parentFragment.getParentFragment() instanceof SubjectSelectionListener) {
                    ((SubjectSelectionListener) parentFragment.getParentFragment()).onSubjectSelected((int) id);
                }
            }
        }
        // Runs whether or not a listener received the id.
        dismiss();
    }

    /**
     * Binds SubjectItem rows to a two-text layout. getItemId exposes each item's subjectId, so the
     * ListView passes it to onItemClick as the id.
     */
    public final class SubjectAdapter extends ArrayAdapter<SubjectItem> {
        /**
         * Read once per adapter so every title shares the same dark grey without looking up the
         * resource for each row.
         */
        private final int secondaryTextColor;

        public SubjectAdapter(List<SubjectItem> featuredItems, Context context) {
            // Layout and text-view ids of 0 are passed because getView inflates its own row
            // layout, so ArrayAdapter's default view creation is never used.
            super(context, 0, 0, featuredItems);
            secondaryTextColor = AppUtils.getColorValue(SubjectListDialog.this.getContext(), R.color.darkGreyColor);
        }

        @Override
        public final long getItemId(int position) {
            // Narrowed back to int in onItemClick. Ids from loadSubjects are below 900000, so the
            // cast never truncates.
            return getItem(position).subjectId;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            SubjectViewHolder holder;
            // check if the view already exists if so use it

            if (view == null) {
                final LayoutInflater inflater = (LayoutInflater) parent.getContext().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                //noinspection ConstantConditions
                view = inflater.inflate(R.layout.list_view_v3_item_navigation_subject, parent, false);

                holder = new SubjectViewHolder(view);

                // The holder is stored in the tag so that recycled rows reuse their looked-up
                // child views instead of calling findViewById again.
                view.setTag(holder);
            } else {
                holder = (SubjectViewHolder) view.getTag();
            }

            SubjectItem item = getItem(position);
            //noinspection ConstantConditions

            holder.iconText.setText(item.symbol);
            holder.itemText.setText(item.title);
            // The subject's colour fills the icon background, and the text on it is white, as set
            // in loadSubjects.
            holder.iconText.setBackgroundColor(item.color);
            holder.iconText.setTextColor(item.textColor);
            holder.itemText.setTextColor(secondaryTextColor);

            return view;
        }

        @Override
        public final boolean areAllItemsEnabled() {
            // Every row is clickable, with no separators or disabled items.
            return true;
        }
    }

    @Override
    public final void onLocationResult(int requestId, int resultCode, Location location) {

    }

    @Override
    public Loader<ArrayList<SubjectItem>> onCreateLoader(int i, Bundle bundle) {
        // Built on the activity context; it runs loadSubjects on a background thread each time
        // loading starts.
        return new AsyncTaskLoader<ArrayList<SubjectItem>>(getActivity()) {
            @Override
            public final ArrayList<SubjectItem> loadInBackground() {
                return loadSubjects();
            }

            private ArrayList<SubjectItem> loadSubjects() {
                // Declared outside the try so the finally block can close it, even when the query
                // itself throws.
                Cursor subjectsCursor = null;
                final ArrayList<SubjectItem> resultList = new ArrayList<>();
                try {

                    // Queries the trip store with argument 3. getColumnIndex returns -1 for a
                    // missing column, and the read then throws inside the per-row try.
                    subjectsCursor = SubjectItem.getSubjectScreenItems(TripDao.getInstance(SubjectListDialog.this.getContext()), 3);
                    // A null cursor ends the loop at once and yields an empty list.
                    while (subjectsCursor != null && subjectsCursor.moveToNext()) {
                        try {
                            int curSubjectId = subjectsCursor.getInt(subjectsCursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
                            // Ids of 900000 or more are left out. For example, 900001 is skipped
                            // while 899999 is kept.
                            if (curSubjectId >= 900000) {
                                continue;
                            }
                            String colorStr = subjectsCursor.getString(subjectsCursor.getColumnIndex("ZA_MAINCOLOR"));
                            String symbolStr = subjectsCursor.getString(subjectsCursor.getColumnIndex("ZSYMBOL"));
                            SubjectItem item = new SubjectItem();
                            // A blank or null symbol is replaced by UnicodeConstants.unicodeChar,
                            // so the icon text is never empty.
                            item.symbol = CommonUtils.isBlank(symbolStr) ? UnicodeConstants.unicodeChar : symbolStr;
                            item.title = subjectsCursor.getString(subjectsCursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                            item.subjectId = curSubjectId;
                            // Color.parseColor throws for a null or malformed value, and the inner
                            // catch then drops only this row.
                            item.color = Color.parseColor(colorStr);
                            item.textColor = Color.WHITE;
                            resultList.add(item);
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                } finally {
                    AppUtils.closeCursor(subjectsCursor);
                }
                return resultList;
            }

            @Override
            protected final void onStartLoading() {
                super.onStartLoading();
                // AsyncTaskLoader does not start work on its own. Since no result is cached here,
                // every start reloads from the store.
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The data is the ArrayList built by loadSubjects, which never returns null.
        ArrayList<SubjectItem> list = (ArrayList<SubjectItem>) data;
        // Results that arrive after onDestroyView, when listView is null, are dropped.
        if (listView != null && !isActivityUnavailable()) {
            adapter = new SubjectAdapter(list, getContext());
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Only clears the list when the view still exists, for the same reason as in
        // onLoadFinished.
        if (listView != null && !isActivityUnavailable()) {
            listView.setAdapter(null);
            adapter = null;
        }
    }

    /**
     * Caches a row's child views, looked up once when the row is inflated.
     */
    private static final class SubjectViewHolder {
        public final TextView iconText;
        public final TextView itemText;
        public final ToggleButton visitedToggle;

        public SubjectViewHolder(View convertView) {
            iconText = convertView.findViewById(R.id.iconITV);
            itemText = convertView.findViewById(R.id.itemBtn1);
            visitedToggle = convertView.findViewById(R.id.checkVisiteIV);
        }
    }
}
