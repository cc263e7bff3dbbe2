/*
 * Shows a dialog list of sort and date filters for a subject and reports the choice to a parent
 * fragment or activity that implements DateSelectionListener. A background loader reads sort-key
 * rows from loadCursor, which subclasses may replace, and turns them into DateItem rows: plain
 * sort options, an optional trip-period row and thirteen monthly ranges. A tap on most rows
 * reports the type, date range and sort direction at once and closes the dialog. A "distance" row
 * first passes the location permission check and possibly a location request, and only then does
 * applySelection report it. selectedPosition carries the tapped row across that asynchronous path.
 */
package com.velbevik.view.fragment.browse.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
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

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.SubjectItem;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.data.ListItem;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateListFragment extends LocationPermissionFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    private ArrayAdapter<DateListFragment.DateItem> adapter;
    private ListView listView;
    /**
     * Month-year formatter built lazily by getDateFormat and cleared in onDestroy.
     */
    private DateFormat dateFormat;
    /**
     * Copied from the arguments in onCreate and used by loadCursor; stays 0 when no arguments were
     * set.
     */
    private int subjectId;
    private boolean nearAccommodation;
    private boolean onMyWay;
    /**
     * Row index saved when a distance row is tapped, so applySelection can find that row after the
     * permission or location step completes.
     */
    private int selectedPosition;
    private int selectedColor;
    private int unselectedColor;

    public DateListFragment() {
    }

    /**
     * Runs on the main thread with the loader's list. It is skipped when the list view is gone or
     * the activity is unavailable.
     */
    public void onLoadFinished(Loader loader, Object data) {
        java.util.ArrayList items = (ArrayList) data;
        if (this.listView != null && !this.isActivityUnavailable()) {
            this.adapter = new DateAdapter(items, this.getContext());
            this.listView.setAdapter(this.adapter);
        }

    }

    public void onLoaderReset(Loader loader) {
        if (this.listView != null && !this.isActivityUnavailable()) {
            this.listView.setAdapter(null);
            this.adapter = null;
        }

    }

    /**
     * aroundMe and onMyWay are stored under their own keys next to the subject id, and onCreate
     * reads all three back.
     */
    public static void showDateList(FragmentManager fm, int subjectId, boolean aroundMe, boolean onMyWay) {
        BaseDialog.dismissTag(fm, DateListFragment.class.toString());
        DateListFragment fragment = new DateListFragment();
        Bundle args = new Bundle();
        args.putInt("KY_CURRENT_SUBJECT", subjectId);
        args.putBoolean("is_near_my_acco", aroundMe);
        args.putBoolean("is_on_my_way", onMyWay);
        fragment.setArguments(args);
        fragment.show(fm, DateListFragment.class.toString());
    }

    /**
     * These values are read before onActivityCreated starts the loader, so loadCursor sees the
     * subject id.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null) {
            this.subjectId = args.getInt("KY_CURRENT_SUBJECT");
            this.nearAccommodation = args.getBoolean("is_near_my_acco");
            this.onMyWay = args.getBoolean("is_on_my_way");
        }

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.getLoaderManager().initLoader(0, (Bundle) null, this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.list_view_v3, container);
        return res;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.selectedColor = AppUtils.getColorValue(this.getContext(), R.color.darkGreyColor);
        this.unselectedColor = AppUtils.getColorValue(this.getContext(), R.color.ultraLightGreyColor);
        this.listView = (ListView) view.findViewById(R.id.listView);
        this.listView.setOnItemClickListener(this);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);
        switch (requestCode) {
            // Both request codes lead to the same check; only a granted first result continues.
            case 51:
            case 5151:
                // An empty result array, as Android delivers when the request is interrupted,
                // counts as not granted.
                if (grantResult != null && grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    ensureLocation();
                }
        }

    }

    /**
     * Releases the loader under the same id 0 used in onActivityCreated, then drops the adapter
     * and view references. getDateFormat rebuilds the formatter if it is called again.
     */
    public void onDestroy() {
        super.onDestroy();
        this.dateFormat = null;
        this.getLoaderManager().destroyLoader(0);
        this.adapter = null;
        this.listView = null;
    }

    /**
     * Returns true; this dialog asks for locations through requestCurrentLocation and handles them
     * in onLocationResult.
     */
    public final boolean canRegisterReceiver() {
        return true;
    }

    /**
     * Only a result for the callback id R.id.itemBtn1 used in ensureLocation, with a non-null
     * location, completes the pending distance selection. A null location leaves the dialog open.
     */
    public final void onLocationResult(int requestCode, int callbackId, Location result) {
        if (R.id.itemBtn1 == callbackId && result != null) {
            this.applySelection();
        }

    }

    /**
     * With a fresh cached location, the selection is reported at once. Otherwise a request is
     * made, and the answer arrives in onLocationResult.
     */
    private void ensureLocation() {
        if (LocationCache.getInstance().getFreshLocation() == null) {
            this.requestCurrentLocation(R.id.itemBtn1, true);
        } else {
            this.applySelection();
        }

    }

    /**
     * Reports the row saved in selectedPosition, not the current tap. Nothing happens if the
     * adapter is gone or the activity is unavailable, as when the location arrives after teardown.
     */
    private void applySelection() {
        if (this.adapter != null && !this.isActivityUnavailable()) {
            DateListFragment.DateItem item = this.adapter.getItem(this.selectedPosition);
            if (item != null) {
                item.selected = !item.selected;
                this.getSelectionListener().
                        onDateSelected(item.type, item.startDate, item.endDate, item.ascending);
                this.dismiss();
            }

        }
    }

    /**
     * Tries the parent fragment first, then the activity, and returns null when neither implements
     * DateSelectionListener.
     */
    public final DateListFragment.DateSelectionListener getSelectionListener() {
        if (this.getParentFragment() instanceof DateListFragment.DateSelectionListener) {
            return (DateListFragment.DateSelectionListener) this.getParentFragment();
        }
        return this.getActivity() instanceof DateListFragment.DateSelectionListener ?
                (DateListFragment.DateSelectionListener) this.getActivity()
                : null;
    }

    /**
     * Non-distance rows are reported directly. Distance rows need location access and a current
     * location before they are reported, so their position is kept for applySelection.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        DateListFragment.DateItem item = this.adapter.getItem(position);
        if (item != null) {
            if ("distance".equalsIgnoreCase(item.type)) {
                this.selectedPosition = position;
                // The codes STATE_PERMISSION_ON_GOING and STATE_PERMISSION_REFUSED returned by the
                // permission check end the tap here; any other code continues to the checks below.
                switch (this.checkLocationPermission(51)) {
                    case STATE_PERMISSION_ON_GOING:
                        return;
                    case STATE_PERMISSION_REFUSED:
                        AppNavigator.showDialogWithTitle(this.getActivity().getSupportFragmentManager(), this.getString(R.string.Cancel), this.getString(R.string.Settings), this.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, new Object[]{this.getString(R.string.app_icone_name)}), 1445, null);
                        return;
                    default:
                        // Even after the permission check passes, the system permission is tested
                        // again. Without it, a dialog points to the GPS settings instead of trying
                        // to locate.
                        if (!AppUtils.hasLocationPermission(this.getContext())) {
                            AppNavigator.showDialogWithTitle(this.getChildFragmentManager(), this.getString(R.string.Cancel), this.getString(R.string.Settings), this.getString(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings), R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings, null);
                        } else {
                            this.ensureLocation();
                        }
                }
            } else {
                item.selected = !item.selected;
                this.getSelectionListener().
                        onDateSelected(item.type, item.startDate, item.endDate, item.ascending);
                this.dismiss();
            }

        }
    }

    @SuppressLint({"StaticFieldLeak"})
    public Loader<ArrayList<DateListFragment.DateItem>> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader(this.getActivity()) {
            protected final void onStartLoading() {
                super.onStartLoading();
                // Reloads on every start instead of reusing a previous result.
                this.forceLoad();
            }

            public final Object loadInBackground() {
                return this.loadDates();
            }

            private ArrayList<DateListFragment.DateItem> loadDates() {
                ArrayList res = new ArrayList();
                Cursor crs = null;

                try {
                    // The listener supplies the current type and date range that decide which rows
                    // are checked. A null listener throws here, and the catch returns an empty
                    // list.
                    DateListFragment.DateSelectionListener listener = DateListFragment.this.getSelectionListener();
                    String selectedType = listener.getSelectedType();
                    crs = DateListFragment.this.loadCursor();

                    while (crs != null && crs.moveToNext()) {
                        // Columns are read by position: 0 is the item count, 1 the label and 2 the
                        // type. The sort direction comes from the named column, where 1 means
                        // ascending.
                        int count = crs.getInt(0);
                        String type = crs.getString(2);
                        // Rows other than the two date types become plain sort options with no
                        // dates, and are dropped when their count is 0 or less.
                        if (!"trip_dates".equalsIgnoreCase(type) && !"ac_date".equalsIgnoreCase(type)) {
                            if (count > 0) {
                                String label = crs.getString(1);
                                boolean selected = type.equalsIgnoreCase(selectedType);
                                final boolean ascending = crs.getInt(crs
                                        .getColumnIndex("ZSORTKEYCONFITEM_ZASCEND")) == 1;
                                res.add(new DateItem(type, label, count, selected,
                                        null, null,
                                        ascending));
                            }
                            continue;
                        }

                        // The first date row adds the trip period (if known) and the next 13 months, then ends the list
                        Trip trip = Trip.getCurrent(
                                TripDao.getInstance(DateListFragment.this.getContext()));
                        // The trip row is added only when the current trip has dates. It uses this
                        // cursor row's type and label with the trip's start and end times.
                        if (trip.hasDates()) {
                            String label = crs.getString(1);
                            boolean selected = type.equalsIgnoreCase(selectedType);
                            Date acTripStartDate = new Date(trip.getStartDate());
                            Date acTripEndDate = new Date(trip.getEndDate());
                            res.add(new DateItem(type, label, count, selected, acTripStartDate, acTripEndDate,
                                    crs.getInt(crs.getColumnIndex("ZSORTKEYCONFITEM_ZASCEND")) == 1));
                        }

                        // The first month runs from the current moment, not from midnight on the
                        // first, to the end of the current month. A call on 14 March at 10:00
                        // covers 14 March 10:00 to 31 March 23:59:59.999.
                        Calendar cal = Calendar.getInstance();
                        Date startDate = cal.getTime();
                        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
                        cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
                        cal.set(Calendar.SECOND, cal.getActualMaximum(Calendar.SECOND));
                        cal.set(Calendar.MILLISECOND, cal.getActualMaximum(Calendar.MILLISECOND));
                        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                        Date endDate = cal.getTime();
                        // Resets the calendar to now, so the loop's month step starts from the
                        // current date rather than from the end of the month.
                        cal.setTime(startDate);
                        Date selectedStartDate = listener.getStartDate();
                        Date selectedEndDate = listener.getEndDate();

                        // Thirteen rows: the current partial month plus the next twelve full
                        // months, each labelled with the month-year format of its start.
                        for (int i = 0; i < 13; ++i) {
                            String label = DateListFragment.this.getDateFormat().format(startDate);
                            // A month is checked only when the selected type is ac_date and both
                            // its start and end fall inside the selected range. A selection of 1
                            // April 00:00 to 30 June 23:59:59.999 checks the April, May and June
                            // rows but not March or July.
                            boolean selected = "ac_date".equalsIgnoreCase(selectedType) &&
                                    selectedStartDate != null && selectedEndDate != null &&
                                    startDate.compareTo(selectedStartDate) >= 0 &&
                                    startDate.compareTo(selectedEndDate) <= 0 &&
                                    endDate.compareTo(selectedEndDate) <= 0 &&
                                    endDate.compareTo(selectedStartDate) >= 0;
                            // Every month row takes the count and sort direction of the cursor row
                            // that started this block.
                            res.add(new DateItem("ac_date", label,
                                    count, selected, startDate, endDate,
                                    crs.getInt(crs.getColumnIndex("ZSORTKEYCONFITEM_ZASCEND")) == 1));
                            // Adding a month can clamp the day, so 31 January plus one month gives
                            // the last day of February. The day is then set to 1 and the time to
                            // its minimum, so every later start is midnight on the first.
                            cal.add(Calendar.MONTH, 1);
                            cal.set(Calendar.DATE, 1);
                            cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
                            cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
                            cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
                            cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
                            startDate = cal.getTime();
                            // The end is set to the month's last day, so for a 31-day
                            // month it ends on the 31st at 23:59:59.999.
                            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                            cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
                            cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
                            cal.set(Calendar.SECOND, cal.getActualMaximum(Calendar.SECOND));
                            cal.set(Calendar.MILLISECOND, cal.getActualMaximum(Calendar.MILLISECOND));
                            endDate = cal.getTime();
                        }
                        // Ends the cursor loop, so later rows, including a second date-type row,
                        // are ignored.
                        break;
                    }
                } catch (Exception ex) {
                    // A failure keeps the rows already collected, and the cursor is closed either
                    // way.
                    AppUtils.logThrowable(ex, false);
                } finally {
                    AppUtils.closeCursor(crs);
                }

                return res;
            }
        };
    }

    /**
     * Overridable source of the sort-key rows; SubjectListFragment replaces it with a query by
     * type.
     */
    protected Cursor loadCursor() {
        return SubjectItem.getSortKeys(TripDao.getInstance(this.getContext()), this.subjectId);
    }

    /**
     * Builds the formatter on first use and keeps it until onDestroy clears it. The loader calls
     * this from its background thread.
     */
    public final DateFormat getDateFormat() {
        if (this.dateFormat == null) {
            this.dateFormat = AppUtils.getMonthYearFormat(this.getContext());
        }

        return this.dateFormat;
    }

    public final class DateAdapter extends ArrayAdapter<DateListFragment.DateItem> {
        public DateAdapter(List<DateItem> list, Context context) {
            super(context, 0, 0, list);
        }

        public final long getItemId(int position) {
            DateListFragment.DateItem item = this.getItem(position);
            // Returns -1 when the position has no item.
            return item != null ? (long) item.id : (long) -1;
        }

        public final boolean isEnabled(int position) {
            return true;
        }

        public final boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * Uses the same recycling and check-mark scheme as the city list. The holder lives in the
         * view tag, selected rows show the toggle in the darker color, and other rows hide it.
         */
        public final View getView(int position, View convertView, ViewGroup container) {
            View res;
            DateListFragment.DateViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) container.getContext().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                res = inflater.inflate(R.layout.list_view_v3_item_checked_only, container, false);
                viewHolder = new DateViewHolder(res);
                res.setTag(viewHolder);
            } else {
                res = convertView;
                viewHolder = (DateListFragment.DateViewHolder) convertView.getTag();
            }

            DateListFragment.DateItem item = this.getItem(position);
            viewHolder.label.setText(item.label);
            viewHolder.checkBox.setChecked(item.selected);
            viewHolder.label.setTextColor(item.selected ? selectedColor : unselectedColor);
            viewHolder.checkBox.setVisibility(!item.selected ? View.INVISIBLE : View.VISIBLE);
            return res;
        }
    }

    public static final class DateViewHolder {
        public TextView label;
        private final ToggleButton checkBox;

        public DateViewHolder(View root) {
            this.label = (TextView) root.findViewById(R.id.itemBtn1);
            this.label.setTextColor(AppUtils.getColorValue(root.getContext(), R.color.darkGreyColor));
            this.checkBox = (ToggleButton) root.findViewById(R.id.checkVisiteIV);
        }
    }

    /**
     * getSelectedType, getStartDate and getEndDate decide the loader's check marks. onDateSelected
     * receives the tapped row's type, range and direction, with null dates for plain sort rows.
     */
    public interface DateSelectionListener {
        void onDateSelected(String type, Date startDate, Date endDate, boolean ascending);

        String getSelectedType();

        Date getStartDate();

        Date getEndDate();
    }

    /**
     * startDate and endDate are null for plain sort rows and set for trip and month rows.
     * ascending comes from the sort direction column.
     */
    public static final class DateItem extends ListItem {
        Date startDate;
        Date endDate;
        String type;
        boolean ascending;

        public DateItem(String type, String label, int id, boolean selected, Date startDate, Date endDate, boolean asc) {
            super("", label, id, selected);
            this.startDate = startDate;
            this.endDate = endDate;
            this.type = type;
            this.ascending = asc;
        }
    }
}
