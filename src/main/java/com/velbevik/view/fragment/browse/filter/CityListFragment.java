/*
 * Shows a dialog list of municipalities for one subject and reports the chosen city filter, or the
 * "All cities" row, to a parent fragment or activity that implements CitySelectionListener.
 * showCityList stores the subject id in the arguments. Once the activity exists, a background
 * loader asks the listener for the current city, queries the municipalities and builds CityItem
 * rows, which onLoadFinished wraps in a CityAdapter. A tap finds the listener the same way, hands
 * it the chosen key and closes the dialog. The loader is created under id 0 and destroyed under
 * that same id in onDestroy.
 */
package com.velbevik.view.fragment.browse.filter;

import android.content.Context;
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

import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.data.ListItem;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;

import java.util.ArrayList;
import java.util.List;

public class CityListFragment extends LocationPermissionFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    /**
     * Text colors set in onViewCreated and read by CityAdapter.getView: selectedColor for checked
     * rows and unselectedColor for the rest.
     */
    int selectedColor;
    int unselectedColor;
    private ArrayAdapter<CityItem> adapter;
    private ListView listView;

    public CityListFragment() {
    }

    /**
     * Runs on the main thread with the loader's list. It is skipped when the list view is gone or
     * the activity is unavailable, so a late result never touches a torn-down view.
     */
    public void onLoadFinished(Loader loader, Object data) {
        java.util.ArrayList items = (ArrayList) data;
        if (this.listView != null && !this.isActivityUnavailable()) {
            this.adapter = new CityListFragment.CityAdapter(items, this.getActivity()
                    .getApplicationContext());
            this.listView.setAdapter(this.adapter);
        }

    }

    /**
     * Detaches the adapter when the loader's data is released, so the list stops pointing at the
     * old rows.
     */
    public void onLoaderReset(Loader loader) {
        if (this.listView != null && !this.isActivityUnavailable()) {
            this.listView.setAdapter(null);
            this.adapter = null;
        }
    }

    /**
     * Dismisses any dialog under the same class-name tag before showing a new one. The subject id
     * travels in the arguments, and the loader reads it when it queries municipalities.
     */
    public static void showCityList(FragmentManager fm, int subjectId) {
        BaseDialog.dismissTag(fm, CityListFragment.class.toString());
        CityListFragment fragment = new CityListFragment();
        Bundle args = new Bundle();
        args.putInt("KY_CURRENT_SUBJECT", subjectId);
        fragment.setArguments(args);
        fragment.show(fm, CityListFragment.class.toString());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.list_view_v3, container);
        return res;
    }

    /**
     * The list view is assigned here, before onActivityCreated starts the loader, so
     * onLoadFinished finds it set.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.selectedColor = AppUtils.getColorValue(this.getContext(), R.color.darkGreyColor);
        this.unselectedColor = AppUtils.getColorValue(this.getContext(), R.color.ultraLightGreyColor);
        this.listView = (ListView) view.findViewById(R.id.listView);
        this.listView.setOnItemClickListener(this);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 matches destroyLoader(0) in onDestroy, and the callbacks come back to this
        // fragment.
        this.getLoaderManager().initLoader(0, null, this);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Toggling the row's flag has no visible effect because the dialog closes below; the
        // listener receives only the key.
        CityListFragment.CityItem item = this.adapter.getItem(position);
        item.selected = !item.selected;
        // The "All cities" row has a blank key and reports an empty string, meaning no filter;
        // other rows report their raw municipality key.
        String city = !CommonUtils.isBlank(item.key) ? item.key : "";
        // The parent fragment is tried first, then the activity. If neither implements
        // CitySelectionListener, the choice goes nowhere but the dialog still closes.
        if (this.getParentFragment() instanceof CityListFragment.CitySelectionListener) {
            ((CityListFragment.CitySelectionListener) this.getParentFragment()).onCitySelected(city);
        } else if (this.getActivity() instanceof CityListFragment.CitySelectionListener) {
            ((CityListFragment.CitySelectionListener) this.getActivity()).onCitySelected(city);
        }
        this.dismiss();
    }

    public Loader<ArrayList<CityListFragment.CityItem>> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader(this.getActivity()) {
            protected final void onStartLoading() {
                super.onStartLoading();
                // forceLoad on every start makes each start re-query the database instead of
                // reusing an earlier result.
                this.forceLoad();
            }

            public final Object loadInBackground() {
                return this.loadCities();
            }

            private ArrayList<CityListFragment.CityItem> loadCities() {
                java.util.ArrayList res = new java.util.ArrayList();

                try {
                    // Same lookup order as onItemClick. If the activity is not a listener, the
                    // cast throws, and the outer catch logs the error and returns the empty list.
                    CitySelectionListener listener = CityListFragment.this.getParentFragment() instanceof
                            CitySelectionListener ? (CitySelectionListener) CityListFragment.this.getParentFragment()
                            : (CitySelectionListener) CityListFragment.this.getActivity();
                    // The selected key must be non-null, because hashCode and the comparisons
                    // below would throw. The inner catch would then log the error and leave the
                    // list empty.
                    String selected = listener.getSelectedCity();
                    Cursor cCity = null;

                    try {
                        // The first row has an empty key and is checked when the current selection
                        // is blank. Every row gets the selected key's hash as its id, which
                        // CityAdapter.getItemId returns.
                        res.add(new CityItem("", CityListFragment.this.getString(R.string.All_cities), selected.hashCode(),
                                CommonUtils.isBlank(selected)));
                        cCity = Poi.queryMunicipalities(TripDao.getInstance(CityListFragment.this.getContext()),
                                CityListFragment.this.getArguments().getInt("KY_CURRENT_SUBJECT"));

                        while (cCity != null && cCity.moveToNext()) {
                            String xCity = cCity.getString(0);
                            // The key keeps the raw column value. The label swaps any value that
                            // equals the _none_ string, ignoring case, for the Others text, so
                            // picking Others still reports the raw value. A row is checked when
                            // its key equals the selected city, ignoring case.
                            res.add(new CityItem(xCity, CityListFragment.this.getString(R.string._none_).
                                    equalsIgnoreCase(xCity) ? CityListFragment.this.getString(R.string.Others) : xCity,
                                    selected.hashCode(),
                                    xCity.equalsIgnoreCase(selected)));
                        }
                    } catch (Exception ex) {
                        AppUtils.logThrowable(ex, false);
                    } finally {
                        // The cursor is closed even when the query or a row read fails, and rows
                        // added before the failure are still returned.
                        AppUtils.closeCursor(cCity);
                    }

                    return res;
                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                    return res;
                }
            }
        };
    }

    public void onDestroy() {
        super.onDestroy();
        this.getLoaderManager().destroyLoader(0);
    }

    /**
     * Returns false; nothing in this class requests a location, and onLocationResult is left
     * empty.
     */
    public final boolean canRegisterReceiver() {
        return false;
    }

    public final void onLocationResult(int requestCode, int resultCode, Location result) {
    }

    public final class CityAdapter extends ArrayAdapter<CityListFragment.CityItem> {
        public CityAdapter(List<CityItem> list, Context context) {
            // The resource and text view ids are 0 because getView is overridden and inflates its
            // own row layout.
            super(context, 0, 0, list);
        }

        public final long getItemId(int position) {
            CityListFragment.CityItem item = this.getItem(position);
            return (long) item.id;
        }

        public final boolean isEnabled(int position) {
            return true;
        }

        public final boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * Reuses a recycled row when one is given and keeps its CityViewHolder in the view tag, so
         * findViewById runs once per row view. A checked row shows its toggle in selectedColor. An
         * unchecked row hides the toggle, keeping its space, and uses unselectedColor.
         */
        public final View getView(int position, View convertView, ViewGroup container) {
            View res;
            CityListFragment.CityViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) container.getContext().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                res = inflater.inflate(R.layout.list_view_v3_item_checked_only, container, false);
                viewHolder = new CityViewHolder(res);
                res.setTag(viewHolder);
            } else {
                res = convertView;
                viewHolder = (CityViewHolder) convertView.getTag();
            }

            CityItem item = this.getItem(position);
            if (item != null) {
                viewHolder.label.setText(item.label);
                viewHolder.checkBox.setChecked(item.selected);
                viewHolder.label.setTextColor(item.selected ? selectedColor : unselectedColor);
                viewHolder.checkBox.setVisibility(!item.selected ? View.INVISIBLE : View.VISIBLE);
            }

            return res;
        }
    }

    public static final class CityViewHolder {
        public TextView label;
        private final ToggleButton checkBox;

        public CityViewHolder(View root) {
            this.label = (TextView) root.findViewById(R.id.itemBtn1);
            // getView overwrites this starting color on every bind.
            this.label.setTextColor(AppUtils.getColorValue(root.getContext(), R.color.darkGreyColor));
            this.checkBox = (ToggleButton) root.findViewById(R.id.checkVisiteIV);
        }
    }

    /**
     * key is the value reported on tap, and an empty key marks the All cities row.
     */
    public static final class CityItem extends ListItem {
        String key;

        public CityItem(String key, String label, int id, boolean selected) {
            super("", label, id, selected);
            this.key = key;
        }
    }

    /**
     * Implemented by the parent fragment or the activity. getSelectedCity supplies the current
     * choice that decides the check marks, and onCitySelected receives the tapped key.
     */
    public interface CitySelectionListener {
        void onCitySelected(String city);

        String getSelectedCity();
    }
}
