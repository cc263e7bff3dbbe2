/*
 * Shows a list dialog of voyage menu items passed in through the fragment arguments, optionally
 * dropping the leading entries according to a tab index. When the dialog is locked, a tap on a
 * regular item shows a travelers-only message. Any other tap loads the main voyage in the
 * background, passes the item to MapLauncher.handleMenuItem, and dismisses the dialog.
 * onLocationResult reacts to location fixes for the menu item layout: it first checks for arrival
 * and otherwise loads points of interest at that location. show writes the arguments that onCreate
 * and loadItems read back.
 */
package com.velbevik.view.fragment.contact;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.VoyageImporter;
import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.travel.Voyage;
import com.velbevik.model.travel.VoyageMenuItem;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.ListDialogFragment;
import com.velbevik.view.datepicker.MapLauncher;
import com.velbevik.tools.FragmentUtils;
import com.velbevik.view.travel.TravelActions;

import java.util.ArrayList;

@SuppressLint("StaticFieldLeak")
public class VoyageMenuDialog extends ListDialogFragment<VoyageMenuItem> {

    /**
     * Set once in onCreate from the "isLock" argument and checked on each row tap.
     */
    private boolean isLocked;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected final RecyclerView.Adapter createAdapter(ArrayList<VoyageMenuItem> items) {
        return new VoyageMenuAdapter(items);
    }

    /**
     * Drops the first selectedTabIndex items, but only when the list is longer than that index.
     * Example: five items with index 2 show the last three. Three items with index 3 show all
     * three, and an index of 0 or less returns the list unchanged. A missing list yields an empty
     * one.
     */
    @Override
    public final ArrayList<VoyageMenuItem> loadItems() {

        final Bundle bundle = this.getArguments();
        final int selectedTabIndex = bundle.getInt("SELECTED_TAB_INDEX");
        final ArrayList<VoyageMenuItem> menuItems = bundle.getParcelableArrayList("KY_DATA");
        if (menuItems == null) {
            return new ArrayList<VoyageMenuItem>();
        }
        if (selectedTabIndex <= 0) {
            return menuItems;
        }

        // The removals work on a shallow copy, so the list held in the arguments bundle keeps all
        // its items when loadItems runs again.
        ArrayList<VoyageMenuItem> filteredMenuItems = (ArrayList<VoyageMenuItem>) menuItems.clone();

        if (filteredMenuItems == null) {
            return new ArrayList<VoyageMenuItem>();
        }
        int itemCount = menuItems.size();
        for (int i = 0; itemCount > selectedTabIndex && i < selectedTabIndex; i++) {
            filteredMenuItems.remove(0);
        }
        return filteredMenuItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key leave the dialog unlocked.
        this.isLocked = this.getArguments() != null && this.getArguments().getBoolean("isLock");
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.recycler_view_dialog_center;
    }

    @Override
    public final boolean canRegisterReceiver() {
        return true;
    }

    /**
     * Other layouts are ignored. After a lost state or a true result from checkArrival, the method
     * returns without loading points of interest at the fix's latitude and longitude.
     */
    @Override
    public final void onLocationResult(int index, int layoutId, Location location) {
        if (layoutId == R.layout.voyage_menu_item_layout) {
            if (this.isStateLost()) {
                return;
            }
            if (((BaseMtripActivity) this.getActivity()).checkArrival(location, TripDao.getInstance(getContext()), false)) {
                return;
            }
            MapLauncher.loadPoiFromLocation((BaseMtripActivity) this.getActivity(), TripDao.getInstance(this.getContext()), location.getLatitude(), location.getLongitude());
        }

    }

    /**
     * idx is the number of leading items to skip, as applied in loadItems. isLock makes regular
     * items show the travelers-only message instead of acting.
     */
    public static void show(FragmentManager fmgr, int idx, ArrayList<VoyageMenuItem> days, boolean isLock) {
        FragmentUtils.dismissTag(fmgr, VoyageMenuDialog.class.toString());
        final VoyageMenuDialog cmd = new VoyageMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("KY_DATA", days);
        bundle.putInt("SELECTED_TAB_INDEX", idx);
        bundle.putBoolean("isLock", isLock);
        cmd.setArguments(bundle);
        cmd.show(fmgr, VoyageMenuDialog.class.toString());

    }

    private final class VoyageMenuAdapter extends RecyclerView.Adapter {
        private final ArrayList<VoyageMenuItem> items;

        private VoyageMenuAdapter(ArrayList<VoyageMenuItem> items) {
            super();
            this.items = items;
        }

        /**
         * Uses the item's order as its row id, or -1 for an out-of-range position.
         */
        @Override
        public final long getItemId(int position) {
            VoyageMenuItem item = this.getItem(position);
            if (item != null) {
                return item.order;
            } else {
                return -1;
            }
        }

        @Override
        public final int getItemCount() {
            // A null list is treated as empty.
            return items != null ? items.size() : 0;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = (LayoutInflater) VoyageMenuDialog.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new VoyageMenuViewHolder(inflater.inflate(R.layout.item_list_icon_text_row, parent, false));
        }

        /**
         * Bounds-checked lookup shared by binding, ids and clicks. It returns null instead of
         * throwing.
         */
        private VoyageMenuItem getItem(int position) {
            if (position < 0 || items == null || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VoyageMenuItem item = this.getItem(position);
            if (item == null) {
                return;
            }
            VoyageMenuViewHolder vh = (VoyageMenuViewHolder) holder;
            vh.position = position;
            // The title is translated into the language of the activity's preferences locale,
            // which requires the host to be a BaseMtripActivity.
            vh.titleView.setText(item.getTranslation(((BaseMtripActivity) VoyageMenuDialog.this.getActivity()).getPrefs().locale.getLanguage()));
            vh.iconView.setText(item.symbol);
        }

        /**
         * VOYAGE MENU VIEWHOLDER
         */
        final class VoyageMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final TextView titleView;
            public final TextView iconView;
            public int position;

            /**
             * Colors and the icon typeface are the same for every row, so they are set once here
             * and binding only changes the text.
             */
            public VoyageMenuViewHolder(View itemView) {
                super(itemView);
                this.titleView = (TextView) itemView.findViewById(R.id.itemBtn1);
                Context ctx = itemView.getContext();
                this.titleView.setTextColor(AppUtils.getColorValue(ctx, R.color.darkGreyColor));
                this.iconView = (TextView) itemView.findViewById(R.id.iconITV);
                this.iconView.setTypeface(FontManager.getMtripAncillariesFont(ctx));
                this.iconView.setTextColor(AppUtils.getColorValue(ctx, R.color.mainColor));
                itemView.setOnClickListener(this);
            }

            @Override
            public final void onClick(View view) {
                final VoyageMenuItem item = VoyageMenuAdapter.this.getItem(this.position);
                // The locked check happens before any background work, so a blocked tap neither
                // loads the voyage nor dismisses the dialog.
                if (isLocked && item != null && item.isRegular()) {
                    TravelActions.showTravelersOnlyMessage(VoyageMenuDialog.this.getActivity());
                    return;
                }

                // The main voyage is loaded off the UI thread, and the result is only passed to
                // super.
                new AsyncTask() {
                    @Override
                    protected final Object doInBackground(Object[] params) {
                        return VoyageQueries.getMainTravel(TripDao.getInstance(VoyageMenuDialog.this.getContext()));
                    }

                    @Override
                    protected final void onPostExecute(Object result) {
                        super.onPostExecute((Voyage) result);
                        if (!VoyageMenuDialog.this.isStateLost()) {
                            if (item != null) {
                                // Message-agency items call VoyageImporter.noOpStart first; a
                                // failure is logged and does not stop handleMenuItem.
                                if (item.isMessageAgency()) {
                                    try {
                                        VoyageMenuDialog.this.getActivity();
                                        VoyageImporter.noOpStart();
                                    } catch (Exception e) {
                                        AppUtils.logThrowable(e, false);
                                    }
                                }
                                MapLauncher.handleMenuItem((BaseMtripActivity) VoyageMenuDialog.this.getActivity(), item);
                            }
                            // Runs only when state is not lost, and also when the tapped position
                            // no longer maps to an item.
                            dismiss();
                        }
                    }

                }.execute(new Void[0]);
            }
        }
    }
}
