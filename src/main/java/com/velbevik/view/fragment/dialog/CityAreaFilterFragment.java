/*
 * Lists city areas from BoundingBox.listBoxes in a dialog and applies the tapped one to the map
 * settings. Loader 0 starts in onActivityCreated and loads on a background thread. Whether
 * unpurchased areas are included is decided by the host's isDismissable. onLoadFinished builds a
 * fresh CityAreaAdapter from the list; it shows each title bold or regular, with a check mark for
 * selected items. A click either opens a store page for one of two fixed item ids, or runs
 * MapSettingsWriter.configureMapSettings in an AsyncTask. On success that path notifies the host,
 * sends the item title to the target fragment and dismisses.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.map.MapSettingsWriter;
import com.velbevik.view.datepicker.NameTextBinder.NameEditListener;
import com.velbevik.view.data.ListItem;

import org.mapsforge.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogo selector de paquete de datos
 */
public final class CityAreaFilterFragment extends LocationPermissionFragment implements LoaderManager.LoaderCallbacks<ArrayList<CityAreaFilterFragment.CityAreaItem>>, AdapterView.OnItemClickListener
{
    /**
     * Replaced on every load. It is null when the loader returned nothing or was reset.
     */
    private ArrayAdapter<CityAreaItem> adapter;

    protected ListView listView;
    /**
     * Read in onViewCreated and used by the adapter when it creates a row, so it is set before any
     * row is drawn.
     */
    protected int primaryColor;

    /**
     * Of the fields set here, the adapter reads only bold, plus the inherited title, selected and
     * id. onItemClick reads the title and passes the whole item to MapSettingsWriter.
     */
    public static final class CityAreaItem extends ListItem
    {
        public boolean bold;

        public boolean purchased;

        public boolean available;

        public int position;

        public GeoPoint coordinate;

        public int blocks;

        public CityAreaItem(boolean aBold, String aName, int aDataSize, int aPos, boolean aFree, boolean aPurchased,
                boolean isAvailable, GeoPoint aCordenada, int blocks)
        {
            super("", aName, aDataSize, aFree);
            bold = aBold;
            purchased = aPurchased;
            position = aPos;
            available = isAvailable;
            coordinate = aCordenada;
            this.blocks = blocks;
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.city_area_filter_list, container);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        primaryColor = AppUtils.getColorValue(getContext(), R.color.mainColor);

        listView = (ListView) view.findViewById(R.id.listView);
        // The adapter is attached later, when the loader delivers its list.
        listView.setOnItemClickListener(this);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Starting the loader here, after onViewCreated, means onLoadFinished normally finds
        // listView set. The loader's constructor also needs getActivity().
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // The loader is destroyed in onDestroy, not in onDestroyView, so it can outlive the view.
        // The listView != null guards cover that gap.
        getLoaderManager().destroyLoader(0);
    }

    public final class CityAreaAdapter extends ArrayAdapter<CityAreaItem>
    {
        public CityAreaAdapter(List<CityAreaItem> objects, Context context)
        {
            super(context, 0, 0, objects);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            CheckedViewHolder holder;
            // The holder and the title colour are set up once per new row view. Recycled views get
            // their holder back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getApplicationContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_view_v3_item_checked_only, parent, false);
                holder = new CheckedViewHolder(convertView);
                holder.titleView.setTextColor(primaryColor);
                convertView.setTag(holder);
            } else {
                holder = (CheckedViewHolder) convertView.getTag();
            }

            CityAreaItem airDataItem = getItem(position);

            // The typeface is set on every bind, because a recycled view may have last shown an
            // item with the other weight.
            holder.titleView.setTypeface(airDataItem.bold ?
                    FontManager.getRobotoCondensedBold(CityAreaFilterFragment.this.getContext()) :
                    FontManager.getRobotoCondensedRegular(CityAreaFilterFragment.this.getContext()));

            holder.titleView.setText(airDataItem.title);
            holder.checkBox.setChecked(airDataItem.selected);
            // INVISIBLE rather than GONE keeps the toggle's space, so titles line up whether or
            // not they are checked.
            holder.checkBox.setVisibility(airDataItem.selected ? View.VISIBLE : View.INVISIBLE);

            return convertView;
        }

        @Override
        public final long getItemId(int position)
        {
            CityAreaItem item = getItem(position);
            // This id is the value onItemClick receives and compares against its two fixed ids. A
            // null item gives 0.
            return item != null ? item.id : 0;
        }

        @Override
        public final boolean areAllItemsEnabled()
        {
            return true;
        }

        @Override
        public final boolean isEnabled(int position)
        {
            return true;
        }

        @Override
        public final int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public final int getItemViewType(int position)
        {
            return 0;
        }

    }

    public static class TextViewHolder
    {
        public final TextView titleView;

        public TextViewHolder(View view)
        {
            titleView = (TextView) view.findViewById(R.id.itemBtn1);
        }
    }

    public static final class CheckedViewHolder extends TextViewHolder
    {
        private final ToggleButton checkBox;

        public CheckedViewHolder(View view)
        {
            super(view);
            checkBox = (ToggleButton) view.findViewById(R.id.checkVisiteIV);
        }

    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location)
    {
        // do nothing
    }

    @Override
    public final boolean canRegisterReceiver()
    {
        return false;
    }

    @Override
    public final void onLoadFinished(Loader<ArrayList<CityAreaItem>> loader, ArrayList<CityAreaItem> list)
    {
        if (listView != null && !isActivityUnavailable()) {
            // A null list means the load failed, so the old adapter is dropped and the list shows
            // nothing.
            if (list == null) {
                listView.setAdapter(null);
                adapter = null;
                return;
            }

            adapter = new CityAreaAdapter(list, getActivity().getApplicationContext());
            listView.setAdapter(adapter);
        }
    }

    @Override
    public final Loader<ArrayList<CityAreaItem>> onCreateLoader(int id, Bundle args)
    {
        return new AsyncTaskLoader<ArrayList<CityAreaFilterFragment.CityAreaItem>>(getActivity())
        {
            @Override
            public final ArrayList<CityAreaItem> loadInBackground()
            {
                return queryCityAreas();
            }

            private ArrayList<CityAreaItem> queryCityAreas()
            {
                try {

                    // Stays false when neither the parent fragment nor the activity implements
                    // NameEditListener.
                    boolean showUnpurchasedLayers = false;

                    // The parent fragment is asked before the activity, and the first one that
                    // implements the listener decides.
                    if (getParentFragment() instanceof NameEditListener) {
                        NameEditListener activity = (NameEditListener) getParentFragment();
                        showUnpurchasedLayers = activity.isDismissable();
                        activity.isEditable();
                    } else if (getActivity() instanceof NameEditListener) {
                        NameEditListener activity = (NameEditListener) getActivity();
                        showUnpurchasedLayers = activity.isDismissable();
                        activity.isEditable();
                    }

                    return BoundingBox.listBoxes(showUnpurchasedLayers,
                            TripDao.getInstance(CityAreaFilterFragment.this.getContext()));
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    // Returning null makes onLoadFinished clear the list.
                    return null;
                }
            }

            // funcion que carga el loader
            @Override
            protected final void onStartLoading()
            {
                super.onStartLoading();
                // AsyncTaskLoader does not start loading on its own, so each start forces a fresh
                // run of loadInBackground instead of reusing an earlier result.
                forceLoad();
            }
        };
    }

    @Override
    public final void onLoaderReset(Loader<ArrayList<CityAreaItem>> loader)
    {
        if (listView != null && !isActivityUnavailable()) {
            // Drops the adapter that holds the loader's old list.
            listView.setAdapter(null);
            adapter = null;
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        try {
            // Two fixed item ids lead to store pages instead of selecting an area, and the dialog
            // closes right after.
            if (id == 2131821638L) {
                AppNavigator.openStoreLink(
                        "com.example.guide.tripoli", (BaseMtripActivity) getActivity());
                dismiss();
                return;
            }

            if (id == 2131820655L) {
                AppNavigator.openStoreLink(
                        "com.example.guide.benghazi", (BaseMtripActivity) getActivity());
                dismiss();
                return;
            }

            // If no list was loaded, adapter is null here and the outer catch logs the error and
            // dismisses.
            final CityAreaItem item = adapter.getItem(position);

            if (item == null) {
                dismiss();
                return;
            }

            // The map settings are written off the main thread. The final item is captured for
            // both doInBackground and onPostExecute.
            new AsyncTask<Void, Void, Boolean>(){

                @Override
                protected final Boolean doInBackground(Void... params)
                {
                    return checkSelection();
                }

                @Override
                protected final void onPostExecute(Boolean result)
                {
                    super.onPostExecute(result);
                    // When the write fails or the activity has gone, nothing is reported and the
                    // dialog stays open.
                    if (!result || isActivityUnavailable()) return;

                    try {
                        // The host is notified before the target fragment receives the result.
                        if (getParentFragment() instanceof NameEditListener) {
                            NameEditListener activity = (NameEditListener) getParentFragment();
                            activity.onNameEdited();
                        } else if (getActivity() instanceof NameEditListener) {
                            NameEditListener activity = (NameEditListener) getActivity();
                            activity.onNameEdited();
                        }

                        Intent newIntent = new Intent();
                        // The target fragment gets the picked title under "title_key", with
                        // RESULT_OK and the request code set when the target was assigned.
                        newIntent.putExtra("title_key", item.title);
                        // A missing target fragment throws and is caught below.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, newIntent);

                        dismiss();
                    } catch (Exception e) {
                        // Any failure while reporting is logged and the dialog still closes.
                        AppUtils.logThrowable(e, false);
                        dismiss();
                    }
                }

                private Boolean checkSelection()
                {
                    try {
                        // Its boolean decides whether the selection is reported. An exception
                        // counts as false.
                        return MapSettingsWriter.configureMapSettings(item, TripDao.getInstance(getContext()));
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                        return false;
                    }
                }

            }.execute();
        } catch (Exception e) {
            // Covers only the synchronous part of the click. Errors inside the AsyncTask are
            // caught there.
            AppUtils.logThrowable(e, false);
            dismiss();
        }
    }

}
