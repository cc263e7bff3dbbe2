/*
 * Dialog fragment that lists map subjects the user can toggle, plus a favorite switch that greys
 * out and disables every row while it is checked. Rows come from an AsyncTaskLoader that reads
 * SubjectItem menu items through TripDao, and onLoadFinished wraps them in OptionsAdapter. A row
 * tap flips the item's selected flag, persists it with SubjectItem.setShowOnMap and calls the
 * options listener. Switch changes go through FavoriteSwitchListener, which shares favoriteSwitch,
 * handler and refreshRunnable with this class. onDestroyView nulls these fields so late callbacks
 * stop early.
 */
package com.velbevik.view.fragment.dialog;

import com.velbevik.tools.FragmentUtils;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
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

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectItem;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.data.ListItem;

import java.util.ArrayList;
import java.util.List;

public class RoutingOptionsFragment extends LocationPermissionFragment implements LoaderManager.LoaderCallbacks<ArrayList<ListItem>>, AdapterView.OnItemClickListener{
    
    private ListView listView;
    
    /**
     * Package-visible so FavoriteSwitchListener can disable it. It is null before onViewCreated
     * and after onDestroyView.
     */
    SwitchButton favoriteSwitch;
    
    private OptionsAdapter adapter;
    
    // Re-enables the favorite switch and notifies the listener of the stored setting.
    Runnable refreshRunnable = new Runnable(){
        @Override
        public void run(){
            // The runnable can fire up to 200 ms after a switch change, by which time the view or
            // activity may be gone.
            if(RoutingOptionsFragment.this.isActivityUnavailable() || RoutingOptionsFragment.this.favoriteSwitch == null){
                return;
            }
            RoutingOptionsFragment.this.favoriteSwitch.setEnabled(true);
            // The value is read back from preferences, so the listener gets what
            // FavoriteSwitchListener last stored.
            RoutingOptionsFragment.this.getOptionsListener().onFavoriteChanged(((BaseMtripActivity) RoutingOptionsFragment.this.getActivity()).getAppPreferences().getBoolean("SHOW_FAVORITE", false));
        }
    };
    /**
     * Bound to the looper of the thread that constructs the fragment, so refreshRunnable runs on
     * that thread.
     */
    Handler handler = new Handler();

    /**
     * Caches a row's two text views, so recycled rows skip findViewById.
     */
    private static final class ViewHolder {
        public TextView iconView;
        public TextView itemButton;
        public ViewHolder(View view) {
            this.iconView = (TextView) view.findViewById(R.id.iconITV);
            this.itemButton = (TextView) view.findViewById(R.id.itemBtn1);
        }
    }
    
    public final class OptionsAdapter extends ArrayAdapter<ListItem>{
        
        /**
         * Resolved once per adapter from the context it was built with.
         */
        private final int selectedTextColor;
        private final int disabledColor;
        
        public OptionsAdapter(List<ListItem> objects, Context context){
            super(context, 0, 0, objects);
            this.selectedTextColor = AppUtils.getColor(context, R.color.darkGreyColor);
            this.disabledColor = AppUtils.getColor(context, R.color.ultraultraLightGreyColor_pressed);
        }
        
        @Override
        public long getItemId(int position){
            // Row ids are the items' own ids; onItemClick passes them on as the subject id.
            return getItem(position).id;
        }
        @Override
        public boolean isEnabled(int position){
            // Every row gets the same answer: enabled only while the switch exists and is
            // unchecked. Checking favorites therefore blocks taps on all rows.
            return favoriteSwitch != null && !favoriteSwitch.isChecked();
        }
        
        @Override
        public boolean areAllItemsEnabled(){
            // Returning false makes ListView consult isEnabled for each position.
            return false;
        }
 
        @Override
        public int getItemViewType(int position){
            return 1;
        }
 
        @Override
        public int getViewTypeCount(){
            return 3;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View v = convertView;
            ViewHolder holder;
            int viewType = getItemViewType(position);
            // getItemViewType returns 1 for every position, so new rows use the subject layout.
            // Recycled rows reuse the ViewHolder stored in their tag.
            if(v == null){
                LayoutInflater vi = (LayoutInflater) parent.getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                switch(viewType){
                    case 0:
                        v = vi.inflate(R.layout.list_view_v3_item, parent, false);
                        break;
                    case 1:
                        v = vi.inflate(R.layout.list_view_v3_item_subject, parent, false);
                        break;
                    case 3:
                        v = vi.inflate(R.layout.list_view_v3_item_navigation, parent, false);
                        break;
                }
                holder =  new ViewHolder(v);
                v.setTag(holder);
            } else{
                holder = (ViewHolder) convertView.getTag();
            }
            final ListItem item = getItem(position);
            holder.iconView.setText(item.icon);
            holder.itemButton.setText(item.name);
            holder.iconView.setTextColor(item.iconColor);
            // An enabled row shows its own background and dark text only when selected. Unselected
            // or disabled rows use the light grey for both.
            if(isEnabled(position)){
                holder.iconView.setBackgroundColor(item.selected ? item.backgroundColor : disabledColor);
                holder.itemButton.setTextColor(item.selected ? selectedTextColor : disabledColor);
            } else{
                holder.iconView.setBackgroundColor(disabledColor);
                holder.itemButton.setTextColor(disabledColor);
            }
            return v;
        }
    }
    
    public static void showRoutingOptions(FragmentManager fm){
        // The same class-name tag is passed to dismissTag and to show.
        FragmentUtils.dismissTag(fm, RoutingOptionsFragment.class.getName());
        RoutingOptionsFragment fragment = new RoutingOptionsFragment();
        fragment.show(fm, RoutingOptionsFragment.class.getName());
    }
    
    /** The parent fragment's listener, else the activity's. */
    private OptionsListener getOptionsListener(){
        return getParentFragment() instanceof OptionsListener ? (OptionsListener) getParentFragment() : (OptionsListener) getActivity();
    }

    /**
     * Implemented by the parent fragment or the host activity. If neither implements it, the cast
     * in getOptionsListener throws ClassCastException.
     */
    public interface OptionsListener{
        
        void onOptionsChanged();
        
        void onFavoriteChanged(boolean isFavorite);
    }

    @Override
    public boolean canRegisterReceiver(){
        return false;
    }

    @Override
    public void onLocationResult(int updated, int unavailable, Location location){
        // Not needed.
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.map_view_activity_routing_options, container);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        favoriteSwitch = (SwitchButton) view.findViewById(R.id.favoriteSB);
        favoriteSwitch.setChecked(AppPreferences.getInstance(getContext()).getBoolean("SHOW_FAVORITE", false));
        // The listener is attached only after setChecked, so restoring the stored value is not
        // handled as a user change.
        favoriteSwitch.setOnCheckedChangeListener(new FavoriteSwitchListener(this));
    }
    
    /**
     * Does nothing until the loader has delivered data, and again after onDestroyView, while
     * adapter is null.
     */
    final void refreshAdapter(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Uses loader id 0 with no arguments. initLoader reuses an existing loader with that id,
        // whose result is delivered to onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        AnalyticsLogger.logActivityView("Show map subject");
    }
    
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        favoriteSwitch = null;
        adapter = null;
        // With these fields null, FavoriteSwitchListener skips scheduling and refreshRunnable can
        // no longer be posted.
        handler = null;
        refreshRunnable = null;
        listView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // The item's selected flag is flipped in place, and the row id is narrowed to int for
        // setShowOnMap.
        final boolean newStatus = !adapter.getItem(position).selected;
        adapter.getItem(position).selected = newStatus;
        refreshAdapter();
        SubjectItem.setShowOnMap(TripDao.getInstance(getContext()), (int) id, newStatus);
        getOptionsListener().onOptionsChanged();
    }

    @Override
    public Loader<ArrayList<ListItem>> onCreateLoader(int id, Bundle args){
        return new AsyncTaskLoader<ArrayList<ListItem>>(getActivity()){
            @Override
            protected void onStartLoading(){
                super.onStartLoading();
                // AsyncTaskLoader does not load by itself, so each start forces a fresh background
                // read.
                forceLoad();
            }
            @Override
            public ArrayList<ListItem> loadInBackground(){
                return SubjectItem.getSubjectMenuItems(TripDao.getInstance(RoutingOptionsFragment.this.getContext()));
            }
        };
    }
    
    @Override
    public void onLoaderReset(Loader<ArrayList<ListItem>> cursor){
        // Ignores callbacks that arrive after onDestroyView or once the activity is unavailable.
        if(listView == null || isActivityUnavailable()){
            return;
        }
        listView.setAdapter(null);
        adapter = null;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<ListItem>> loader, ArrayList<ListItem> data){
        if(listView == null || isActivityUnavailable()){
            return;
        }
        // A new adapter is built for each delivered list and replaces the previous one on the
        // ListView.
        adapter = new OptionsAdapter(data, getContext());
        listView.setAdapter(adapter);
    }

}
