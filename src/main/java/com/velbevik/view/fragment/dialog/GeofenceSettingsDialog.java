/*
 * Shows a full-screen settings screen where the user turns geofence tracking on or off per
 * subject, sets a tracking radius and then activates geofencing. A loader reads the subjects from
 * the trip database on a background thread and hands them to a grid adapter; each row's switch
 * writes its new state back to the database. Background tasks then re-check whether the save
 * button may be enabled. The save button calls enableGeofence, which checks the location
 * permission, stores the activation flags, starts LocationService, notifies a GeofenceListener
 * (parent fragment first, then activity) and dismisses. The view fields are shared with these
 * callbacks, which skip their work once onDestroy has set the fields to null.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.LocationService;
import com.velbevik.model.SubjectItem;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.SwitchButtonSmall;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;

import java.util.ArrayList;

/**
 * Dialog to display Geofencing configuration.
 */
public class GeofenceSettingsDialog extends BaseDialog implements LoaderManager.LoaderCallbacks {

    /**
     * Listener to Geofencing settings.
     */
    public interface GeofenceListener {
        /**
         * Called when geofencing has been activated.
         */
        void onGeofenceActivated();
    }

    /**
     * Show Geofencing settings.
     */
    public static void open(FragmentManager fm) {
        // The same class-name tag is passed to show below, so this targets a dialog opened earlier
        // by this method before a new one is shown.
        dismissTag(fm, GeofenceSettingsDialog.class.toString());
        final GeofenceSettingsDialog dialog = new GeofenceSettingsDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        final Bundle arguments = new Bundle();
        // The bundle is empty; nothing in this class reads arguments back.
        dialog.setArguments(arguments);
        dialog.show(fm, GeofenceSettingsDialog.class.toString());
    }

    private View saveButton;
    private StickyListHeadersRecyclerGridView list;
    private SeekBar radiusSeekBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("Geofence setting");
        // Runs before the list loads, so the save button's state does not depend on the loader
        // finishing first.
        updateSaveButton();
        // Loader id 1 must match the destroyLoader(1) call in onDestroy; onCreateLoader ignores
        // the id and args.
        getLoaderManager().initLoader(1, null, this);
    }

    private void updateSaveButton() {
        // The database query runs in doInBackground, off the main thread, and the button is only
        // touched in onPostExecute on the main thread.
        new AsyncTask<Void, Void, Boolean>() {
            private Boolean hasNonEventSubjects() {
                try {
                    return SubjectItem.hasNonEventSubjects(TripDao.getInstance(getContext()));
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return Boolean.FALSE;
                }
            }

            @Override
            protected Boolean doInBackground(final Void... params) {
                return hasNonEventSubjects();
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                super.onPostExecute(result);
                // The task can finish after the dialog is gone; onDestroy nulls saveButton and
                // radiusSeekBar, so these checks make a late result a no-op.
                if (!isUnavailable() && saveButton != null) {
                    if (result != null && radiusSeekBar != null) {
                        // Both conditions are needed: for example, with non-event subjects present
                        // but the seek bar at 0, the button is disabled; at 250 it is enabled.
                        saveButton.setEnabled(result && radiusSeekBar.getProgress() > 0);
                    }
                }
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.geofence_notification_settings, container);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.backBtn)
                .setOnClickListener(new DismissClickListener(this));
        // SaveClickListener calls enableGeofence, which is where geofencing is actually switched
        // on.
        saveButton = view.findViewById(R.id.saveBtn);
        saveButton.setOnClickListener(new SaveClickListener(this));

        list = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.recyclerViewList);
        UtilsRecyclerView.setupList(list, getContext(), false, 2);

        view.findViewById(R.id.trackRangeLL)
                .setBackgroundColor(AppUtils.getColorValue(getContext(), R.color.ultraLightGreyBkgColor));

        radiusSeekBar = (SeekBar) view.findViewById(R.id.itemSB);
        final TextView itemName = (TextView) view.findViewById(R.id.itemName);
        // The stored value is a float, defaulting to 500, and is truncated to int; for example,
        // 734.9 becomes 734. It is read through the activity's getPrefs but written through
        // AppPreferences.getInstance in the seek bar listener.
        final int radius = (int) ((BaseMtripActivity) getActivity()).getPrefs().getFloatPref("GEOFENCE_RADIUS_KEY", 500f);
        // Read once, so the label keeps the unit that was set when the view was created.
        final boolean miles = AppPreferences.usesMilesUnit(getContext());
        itemName.setText(String.format("%s: %s", getString(R.string.Tracking_Radius),
                GeoUtils.formatDistance(getContext(), radius, miles)));
        // The max is set before the progress because SeekBar clamps progress to its max; a stored
        // radius of 1500 would show as 1000.
        radiusSeekBar.setMax(1000);
        radiusSeekBar.setProgress(radius);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(final SeekBar seekBar) {
                // Saved only when the finger is lifted, not on every drag step; the raw progress
                // is stored as the radius.
                AppPreferences.getInstance(getContext()).putFloat("GEOFENCE_RADIUS_KEY", seekBar.getProgress());
                itemName.setText(String.format("%s: %s", getString(R.string.Tracking_Radius),
                        GeoUtils.formatDistance(getContext(), seekBar.getProgress(), miles)));
                // The radius may have moved to or from 0, which changes whether saving is allowed.
                updateSaveButton();
            }

            @Override
            public final void onStartTrackingTouch(final SeekBar seekBar) {
                // nothing to do
            }

            @Override
            public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Only the label follows the drag; nothing is persisted here.
                itemName.setText(String.format("%s: %s", getString(R.string.Tracking_Radius),
                        GeoUtils.formatDistance(getContext(), seekBar.getProgress(), miles)));
            }
        });
    }

    /**
     * Checks the location permission state and, when the location is available, activates geofencing and
     * starts the location service.
     */
    final void enableGeofence() {

        // Request code 51 is the one handled in onRequestPermissionsResult, which calls this
        // method again once the permission is granted.
        switch (checkPermissionState(51)) {
            // A request is already pending; the permission result callback re-enters this method,
            // so nothing is done now.
            case STATE_PERMISSION_ON_GOING:
                break;
            case STATE_PERMISSION_REFUSED:
                // A refused permission gets a dialog offering Settings, shown on the activity's
                // fragment manager with request code 1445.
                AppNavigator.showDialogWithTitle(getActivity().getSupportFragmentManager(),
                        getString(R.string.Cancel),
                        getString(R.string.Settings),
                        getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)),
                        1445, null);
                break;
            default:
                // Even when the state is neither pending nor refused, the permission is checked
                // again; without it the GPS message is shown and activation stops before any flag
                // is written.
                if (!AppUtils.hasLocationPermission(getContext())) {
                    AppNavigator.showDialogWithTitle(getChildFragmentManager(),
                            getString(R.string.Cancel),
                            getString(R.string.Settings),
                            getString(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings),
                            R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings, null);
                    return;
                }
                // log analytics
                AnalyticsLogger.logUserAction("Actived geofence");
                final AppPreferences prefs = AppPreferences.getInstance(getContext());
                // Marks geofencing active and clears the issue flag in one pass, before the
                // service starts.
                prefs.putBoolean("IS_GEOFENCE_ACTIVED", true);
                prefs.putBoolean("IS_GEOFENCE_AS_ISSUE", false);
                // start service
                Intent serviceIntent = new Intent(getActivity(), LocationService.class);
                // The extras are passed as fixed values for LocationService to read.
                serviceIntent.putExtra("fbMode", 233342343);
                serviceIntent.putExtra("LOCATION_SERVICE_REQUEST_CODE", 399221);
                getActivity().startService(serviceIntent);

                // The parent fragment takes priority over the activity; if neither implements the
                // listener, the flags and service are still set up but no one is notified.
                if (getParentFragment() instanceof GeofenceListener) {
                    ((GeofenceListener) getParentFragment()).onGeofenceActivated();
                } else if (getActivity() instanceof GeofenceListener) {
                    ((GeofenceListener) getActivity()).onGeofenceActivated();
                }
                // Dismisses only on the success path; the refused and missing-permission paths
                // keep the dialog open.
                dismiss();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Code 51 matches the request made in enableGeofence; code 5151 is handled the same
            // way.
            case 51:
            case 5151:
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before reading the first entry.
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted
                    enableGeofence();
                } else {
                    // permission denied
                    ((BaseMtripActivity) getActivity()).showDialog(getString(R.string.Cancel), getString(R.string.Settings),
                            getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)),
                            1445);
                }
                break;
            default:
                // Codes not used by this dialog go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the loader id 1 used in onActivityCreated.
        getLoaderManager().destroyLoader(1);
        // Setting these to null tells in-flight tasks and loader callbacks to skip updating the
        // views.
        saveButton = null;
        radiusSeekBar = null;
        if (list != null) {
            list = null;
        }
    }

    @Override
    public Loader<ArrayList<GeofenceItem>> onCreateLoader(final int id, final Bundle args) {
        // The loader's lifetime follows the activity context, and its work runs in
        // loadInBackground.
        return new AsyncTaskLoader<ArrayList<GeofenceItem>>(getActivity()) {
            private ArrayList<GeofenceItem> loadGeofenceItems() {
                final ArrayList<GeofenceItem> rez = new ArrayList<>();
                Cursor cursor = null;
                try {
                    final TripDao dao = TripDao.getInstance(getContext());
                    // Each cursor row becomes a GeofenceItem; a null cursor results in an empty
                    // list.
                    cursor = SubjectItem.getAncillarySubjects(dao);
                    while (cursor != null && cursor.moveToNext()) {
                        // A failure on one row is logged and that row is skipped, so the remaining
                        // rows still load.
                        try {
                            final int subjectId = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
                            // Rows whose subject id is 900000 or more are left out of the list.
                            if (subjectId < 900000) {
                                GeofenceItem item = new GeofenceItem();
                                // Only a stored 1 counts as active; 0 or any other value reads as
                                // inactive.
                                item.active = cursor.getInt(cursor.getColumnIndex("ZAGEOFENCEACTIVE")) == 1;
                                // Position is the index this item takes in the loaded list.
                                item.position = rez.size();
                                item.subjectId = subjectId;
                                item.title = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                                rez.add(item);
                            }
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                } finally {
                    // Runs on every path, including when an exception is thrown while reading.
                    AppUtils.closeCursor(cursor);
                }
                // The method never returns null; on failure the list is simply shorter or empty.
                return rez;
            }

            @Override
            public final ArrayList<GeofenceItem> loadInBackground() {
                return loadGeofenceItems();
            }

            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                // forceLoad runs on every start, so the items are re-read from the database each
                // time the loader starts.
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        // The unchecked cast is needed because the class implements the raw LoaderCallbacks type.
        final ArrayList<GeofenceItem> items = (ArrayList<GeofenceItem>) data;
        if (!isUnavailable()) {
            if (items == null) {
                list.setAdapter(null);
            } else {
                // instance the adapter
                final GeofenceAdapter adapter = new GeofenceAdapter(items);
                list.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        if (isUnavailable()) {
            return;
        }
        // Clears the adapter so the list no longer shows the data of the reset loader.
        list.setAdapter(null);
    }

    /**
     * Adapter to build geofence settings list.
     */
    private final class GeofenceAdapter extends RecyclerView.Adapter {
        /**
         * Available items
         */
        private final ArrayList<GeofenceItem> items;

        /**
         * Builds a {@code GeofenceAdapter} with the given items
         *
         * @param pItems the items
         */
        private GeofenceAdapter(final ArrayList<GeofenceItem> pItems) {
            super();
            items = pItems;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because RecyclerView attaches the row view itself.
            return new GeofenceViewHolder(inflater.inflate(R.layout.geofence_notification_settings_item, parent, false));
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Out-of-range positions give null, and the holder is left as it is.
            final GeofenceItem item = getItem(position);
            if (null == item) {
                return;
            }
            ((GeofenceViewHolder) holder).bind(item);
        }

        @Override
        public final long getItemId(final int position) {
            final GeofenceItem item = getItem(position);
            // The subject id serves as the row id; -1 marks a position that has no item.
            return item != null ? item.subjectId : -1;
        }

        @Override
        public final int getItemCount() {
            return (null != items) ? items.size() : 0;
        }

        /**
         * Getter of the item at the given position
         *
         * @param position the position of the desired item in the local list
         * @return the desired item or null, if not available
         */
        private GeofenceItem getItem(final int position) {
            // For example, with 3 items, positions 0 to 2 return an item, while -1 and 3 return
            // null.
            if ((position >= 0) && (null != items) && (position < items.size())) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public final int getItemViewType(int position) {
            // Every row has the same view type, so a single holder type serves all rows.
            return 30;
        }

        /**
         * View holder for recycler view items list
         */
        final class GeofenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * Holder to the geofence item position
             */
            private int position;
            /**
             * Holder to the title view
             */
            private final TextView titleView;
            /**
             * Holder to the geofence active switch
             */
            private final SwitchButtonSmall activeSwitch;
            /**
             * Holder to the geofence subject id
             */
            private int subjectId;

            /**
             * Builds a view holder for the given view
             *
             * @param view the view that will be held
             */
            public GeofenceViewHolder(final View view) {
                super(view);
                // get the title component
                titleView = (TextView) view.findViewById(R.id.titleTV);
                activeSwitch = (SwitchButtonSmall) view.findViewById(R.id.activeSB);
                // The switch and the whole row both use the same toggle handler.
                activeSwitch.setOnClickListener(this);
                view.setOnClickListener(this);
            }

            /**
             * Updates the view holder with the information of the given geofence item
             *
             * @param item the item to be represented by the view
             */
            public final void bind(final GeofenceItem item) {
                getView().setEnabled(true);
                // The position and subject id are copied because the holder is recycled and
                // rebound; onClick uses these copies, not the view state.
                position = item.position;
                titleView.setText(item.title);
                subjectId = item.subjectId;
                activeSwitch.setChecked(item.active);
                // The title appears enabled or disabled to match the switch.
                titleView.setEnabled(item.active);
            }

            @Override
            public final void onClick(final View pView) {
                // Before bind, subjectId holds its int default of 0, and an item that was never
                // given an id carries -1; both are rejected here.
                if (subjectId <= 0) {
                    return;
                }
                // Looks up by the stored list position, not the adapter position.
                final GeofenceItem item = getItem(position);
                if (item == null) {
                    return;
                }
                // The in-memory item and the switch are flipped at once, before the database
                // write, so the UI does not wait for the background task.
                item.active = !item.active;
                activeSwitch.setChecked(item.active);
                // update database and also check if it must enable the save button
                new AsyncTask<Void, Void, Boolean>() {
                    private Boolean updateActiveAndCheck(final GeofenceItem item) {
                        try {
                            final TripDao dao = TripDao.getInstance(getContext());
                            // Writes 1 or 0 to the same column the loader reads; for example, an
                            // active item with id 42 produces "update zsubject set
                            // ZAGEOFENCEACTIVE=1 where zidmtrip =42".
                            dao.execSql("update zsubject set ZAGEOFENCEACTIVE=" +
                                    (item.active ? 1 : 0) +
                                    " where zidmtrip =" +
                                    item.subjectId);
                            // Checked after the write, so the answer includes the change just
                            // made.
                            return SubjectItem.hasNonEventSubjects(TripDao.getInstance(getContext()));
                        } catch (Exception e) {
                            // On failure the save button is disabled, while the in-memory toggle
                            // and the switch keep their flipped state.
                            AppUtils.logThrowable(e, false);
                            return Boolean.FALSE;
                        }
                    }

                    @Override
                    protected Boolean doInBackground(final Void... params) {
                        return updateActiveAndCheck(item);
                    }

                    @Override
                    protected void onPostExecute(final Boolean result) {
                        super.onPostExecute(result);
                        // Uses the same guards as updateSaveButton, because the dialog may be
                        // destroyed before the task finishes.
                        if (!isUnavailable() && saveButton != null) {
                            if (result != null && radiusSeekBar != null) {
                                saveButton.setEnabled(result && radiusSeekBar.getProgress() > 0);
                            }
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * position is the item's index in the loaded list, and subjectId stays -1 until a row is read
     * into it.
     */
    public static final class GeofenceItem {
        public int position;
        public boolean active;
        String title;
        public int subjectId = -1;
    }
}
